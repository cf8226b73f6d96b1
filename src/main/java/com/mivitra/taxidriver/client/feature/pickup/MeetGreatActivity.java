/*
 * Shows a person's full name under a title built from a status string; both are passed as intent
 * extras by the static getIntent helper. The edit action in the options menu opens a confirm
 * dialog whose EditText is prefilled with the current name. Confirming with non-empty text
 * replaces the displayed name, and the change lives only in the TextView, with nothing sent or
 * stored.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.SocketResponse;
import unnamed.DialogHelper;
import unnamed.StringUtils;

public class MeetGreatActivity extends BaseDriverActivity {

    @BindView(R.id.tvFullName)
    TextView tvFullName;

    /**
     * The keys "fullName" and "status" must match the ones read back in onCreate.
     */
    public static Intent getIntent(Context context, String fullName, String status) {
        final Intent intent = new Intent(context, MeetGreatActivity.class);
        intent.putExtra("fullName", fullName);
        intent.putExtra("status", status);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.meet_great_activity;
    }

    @Override
    public void onSocketResponse(String callbackId, SocketResponse socketResponse) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvFullName.setText(getIntent().getStringExtra("fullName"));
        // The title is the status extra passed through StringUtils.capitalize.
        setTitle(StringUtils.capitalize(getIntent().getStringExtra("status")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionEdit) {
            showEditNameDialog();
            return true;
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEditNameDialog() {
        final EditText content = new EditText(this);
        content.setText(tvFullName.getText());
        // Places the cursor after the last character so the user can keep typing at the end.
        content.setSelection(content.length());
        DialogHelper.showMessageConfirm(this, content, () -> {
            String message = content.getText().toString();
            // Empty input leaves the previous name untouched.
            if (!TextUtils.isEmpty(message)) {
                tvFullName.setText(message);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back only finishes this screen, the same as the home arrow in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
