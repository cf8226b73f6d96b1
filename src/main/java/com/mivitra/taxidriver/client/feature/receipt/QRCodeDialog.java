/*
 * Builds a non-cancelable alert dialog that shows the receipt's QR name and QR image for a
 * PendingReceiptFragment. Confirming shows a progress indicator and calls submitPayment with the
 * value 9. Cancelling asks the fragment to reset its QR button. The layout is inflated and bound
 * before the receipt is read, so the bound fields are already set when they are filled.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.rider.driver.R;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.Receipt;

public class QRCodeDialog extends AlertDialog.Builder {

    @BindView(R.id.tvQrName)
    TextView tvQrName;

    @BindView(R.id.imvQRcode)
    ImageView imvQRcode;

    @BindView(R.id.prg)
    View prg;

    private Activity activity;

    public QRCodeDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        activity = fragment.getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.qrcode_dialog, null, false);
        // Binding and injection require the host activity to be a BaseDriverActivity; any other
        // host fails the cast on the next line.
        ButterKnife.bind(this, view);
        ((BaseDriverActivity) activity).inject(this);
        setView(view);

        Receipt receipt = fragment.getReceipt();
        // String concatenation turns a null name into the text "null" inside the brackets.
        tvQrName.setText("[" + receipt.getQrName() + "]");
        setPositiveButton(R.string.text_complete, (dialog, which) ->
        {
            DialogHelper.showProgress(activity);
            fragment.submitPayment(9);
        });

        setNegativeButton(R.string.cancel, (dialog, which) -> {
            fragment.resetQRCodeButton();
        });
        // Back presses and outside taps are disabled, so the dialog closes only through its two
        // buttons and the fragment always gets one of the two outcomes.
        setCancelable(false);

        String qrImage = receipt.getQrImage();
        // With no image URL, prg is hidden; otherwise prg keeps its layout visibility while the
        // image loads.
        if (!TextUtils.isEmpty(qrImage)) Glide.with(activity).load(qrImage).into(imvQRcode);
        else {
            prg.setVisibility(View.GONE);
        }
    }
}
