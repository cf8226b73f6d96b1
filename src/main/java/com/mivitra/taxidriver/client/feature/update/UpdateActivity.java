package com.mivitra.taxidriver.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

import unnamed.AppEvent;
import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.SocketResponse;

/**
 * Offers the app update in the store. With extra "from" (1 sign-in, 2 splash) the update is
 * optional: "Later" records that the driver was reminded (AppPreferences.isUpdateAppReminded) and
 * goes on where the caller, which has finished, would have gone: vehicle selection when no plate
 * is set, else the main screen with AppEvent(1). Without the extra (the server's forced update)
 * there is no way past it.
 */
public class UpdateActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int from = getIntent().getIntExtra("from", 0);
        boolean optional = from == 1 || from == 2;

        ((TextView) findById(R.id.tvUpdateMessage)).setText(optional ? R.string.update_available : R.string.update_required);
        findById(R.id.btnUpdateNow).setOnClickListener(v -> openStore());
        View btnLater = findById(R.id.btnUpdateLater);
        btnLater.setVisibility(optional ? View.VISIBLE : View.GONE);
        btnLater.setOnClickListener(v -> later());
    }

    private void openStore() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void later() {
        AppPreferences.getInstance(this).addUpdateAppReminded(true);
        if (TextUtils.isEmpty(DatabaseManager.getInstance(this).getPlateNumber())) {
            startActivityOf(SelectCarActivity.class);
            finish();
        } else {
            startActivityWithEvent(QUpMainActivity.class, new AppEvent(1));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_update;
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {

    }
}
