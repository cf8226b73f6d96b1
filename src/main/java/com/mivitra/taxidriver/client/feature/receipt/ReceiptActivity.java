/*
 * Hosts the receipt screen: it supplies receipt_activity as its layout, puts a new ReceiptFragment
 * in receipt_frame and sets the title, and it ignores socket events. Because the fragment is added
 * with replace, a fragment restored after recreation is swapped for the new one.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.SocketResponse;

public class ReceiptActivity extends BaseDriverActivity {

    @Override
    public void onSocketResponse(String event, SocketResponse response) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.receipt_frame, new ReceiptFragment())
                .commit();
        setTitle(R.string.menuReceipts);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.receipt_activity;
    }
}
