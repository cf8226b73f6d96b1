/*
 * Shows one closed receipt read-only, taking the Receipt object from the intent or, failing that,
 * from the local database by booking id. onCreate resolves the receipt first and fills the summary
 * views only when one is found; otherwise the screen closes at once. The screen sends no socket
 * requests and ignores any socket answer.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.DateFormatter;
import unnamed.NumberFormatter;
import unnamed.Receipt;
import unnamed.SocketResponse;

/**
 * Shows the summary of a closed (paid) receipt, read-only: the receipt given as extra "receipt",
 * or the stored one of extra "bookId". Nothing in the app opens it yet.
 */
public class ClosedReceiptActivity extends BaseDriverActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.closed_receipt);

        // A receipt passed in the intent wins; the database is only consulted when it is absent
        // and a bookId is given.
        Receipt receipt = (Receipt) getIntent().getSerializableExtra("receipt");
        if (receipt == null && getIntent().getStringExtra("bookId") != null) {
            receipt = DatabaseManager.getInstance(this).getReceipt(getIntent().getStringExtra("bookId"));
        }
        if (receipt == null) {
            // With neither source yielding a receipt the activity closes before any view is
            // filled, so no empty screen is shown.
            finish();
            return;
        }

        ((TextView) findById(R.id.tvClosedBookId)).setText(receipt.getBookId());
        ((TextView) findById(R.id.tvClosedDate)).setText(receipt.getCompletedTime() != null
                ? DateFormatter.formatDateReport(receipt.getCompletedTime(), this) : "");
        ((TextView) findById(R.id.tvClosedPickup)).setText(receipt.getPickup());
        ((TextView) findById(R.id.tvClosedDestination)).setText(receipt.getDestination());
        ((TextView) findById(R.id.tvClosedPaidBy)).setText(receipt.getPaidBy());
        ((TextView) findById(R.id.tvClosedTotal)).setText(NumberFormatter.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen like Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_closed_receipt;
    }

    /**
     * This screen sends no socket requests, so there is nothing to handle.
     */
    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {

    }
}
