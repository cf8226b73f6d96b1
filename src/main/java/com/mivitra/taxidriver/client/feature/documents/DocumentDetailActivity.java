package com.mivitra.taxidriver.client.feature.documents;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.SocketResponse;

/**
 * Shows one of the driver's documents listed by DocumentFragment: its name (extra "title") as the
 * screen title and its value (extra "detail"). It ignores socket replies.
 */
public class DocumentDetailActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        ((TextView) findById(R.id.tvDocumentTitle)).setText(title);
        ((TextView) findById(R.id.tvDocumentDetail)).setText(getIntent().getStringExtra("detail"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_document_detail;
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {

    }
}
