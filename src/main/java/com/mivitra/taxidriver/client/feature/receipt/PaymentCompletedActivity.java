/*
 * Final screen after a trip is paid. It reads the receipt from the receipt_payment extra, shows
 * how the driver was paid and the total, asks the server to email the receipt, and lets the driver
 * send a like or dislike with a comment, print the receipt or collect a traveller signature. The
 * fields set in onCreate (receiptJson, bookId, customerId, ratingEnabled) are what the click
 * handlers read later, so they hold useful values only if parsing succeeded. Leaving goes through
 * onDoneClick, which sends the rating when it is enabled and then opens QUpMainActivity with
 * AppEvent(1).
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.AppEvent;
import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.ErrorLogger;
import unnamed.JsonRequestBuilder;
import unnamed.NumberFormatter;
import unnamed.ReceiptPrinter;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class PaymentCompletedActivity  extends BaseDriverActivity {

    @Inject
    ActionBar actionBar;

    @BindView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;

    @BindView(R.id.tvTotal)
    TextView tvTotal;

    @BindView(R.id.btnPrint)
    Button btnPrint;

    @BindView(R.id.rgLike)
    RadioGroup mRadioGroup;

    @BindView(R.id.edtComment)
    EditText edtComment;

    @BindView(R.id.llRateDriver)
    LinearLayout llRateDriver;

    @BindView(R.id.btnTravelerSignature)
    Button btnTravelerSignature;

    /**
     * Holds the object that contains ticket, after any response wrapper has been stripped. This is
     * what the print button hands to ReceiptPrinter.
     */
    JSONObject receiptJson;

    String bookId;
    private String customerId;
    private boolean ratingEnabled;
    /**
     * Starts as rbLike, so a driver who never touches the radio group sends a like. The listener
     * set in onCreate keeps it in step with the checked button.
     */
    private int likeRadioId = R.id.rbLike;


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        actionBar.setTitle(getString(R.string.complete));
        actionBar.setDisplayHomeAsUpEnabled(false);
        Intent intent = getIntent();
        String receiptPayment = intent.getStringExtra("receipt_payment");
        // Any exception from here down, such as a missing ticket key or a wrong value type, is
        // caught below. That skips the remaining setup, but the radio listener is still installed.
        try {
            receiptJson = new JSONObject(receiptPayment);

            // The receipt may arrive wrapped, for example {"response":{"ticket":{...}}}.
            // Unwrapping lets both shapes reach ticket the same way.
            if (receiptJson.has("response")) {
                receiptJson = receiptJson.getJSONObject("response");
            }
            JSONObject ticket = receiptJson.getJSONObject("ticket");
            String type = ticket.getString("paidBy");
            // Several paidBy values share one message; for example, Fleet card, External card and
            // B2BTerminal all show the fleet card text. Any value not listed falls to the generic
            // paid-by-card wording.
            switch (type){
                case "Fleet card":
                case "External card":
                case "B2BTerminal":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_fleet_card);
                    break;
                case "mDispatcher card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_dispatcher_card));
                    break;
                case "Corporate card":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
                    break;
                case "Personal card":
                case "Credit":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
                    break;
                case "Prepaid":
                case "Corporate prepaid":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
                    break;
                case "Cash":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
                    break;
                case "QR Code":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_qr_code);
                    break;
                case "Direct invoicing":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
                    break;
                case "Apple pay":
                    tvPaymentMethod.setText(R.string.got_pay_apple);
                    break;
                default:
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
                    break;
            }


            ratingEnabled = ticket.getBoolean("rating");
            customerId = ticket.getString("customerId");

            int pricingType = ticket.getInt("pricingType");

            boolean travellerSignature = ticket.getBoolean("travellerSignature");

            // The total and the rating panel appear only when prices are not hidden and
            // pricingType is not 1. For example, pricingType 1 hides both even when rating is
            // true, while ratingEnabled keeps its ticket value for onDoneClick.
            if (!DatabaseManager.getInstance(this).isHidePrice() && pricingType != 1) {
                tvTotal.setText(NumberFormatter.roundNumber(ticket.getString("currencyISO"), ticket.getDouble("total")));
                llRateDriver.setVisibility(ratingEnabled ? View.VISIBLE : View.GONE);

            } else {
                tvTotal.setVisibility(View.GONE);
                llRateDriver.setVisibility(View.GONE);
            }

            btnTravelerSignature.setVisibility(travellerSignature ? View.VISIBLE : View.GONE);


            // With completeFrom true, Apple pay shows pax_completed and every other type shows
            // cc_completed. With completeFrom false or absent, payment_completed is shown.
            if (intent.getBooleanExtra("completeFrom", false)) {
                if (type.equals("Apple pay"))
                    DialogHelper.showToast(this, getString(R.string.pax_completed), true);
                else DialogHelper.showToast(this, getString(R.string.cc_completed), true);
            } else {
                DialogHelper.showToast(this, getString(R.string.payment_completed), true);
            }

            String recipientEmail = ticket.getString("psgEmail");
            bookId = ticket.getString("bookId");
            // Tracking and messages stored for this booking are cleared before the email request
            // is sent. The same bookId is kept in the field for the click handlers.
            DatabaseManager.getInstance(this).cleanTrackingAndMessage(bookId);
            JSONObject jSendReceipt = JsonRequestBuilder.getJSONSendReceipt(recipientEmail, bookId, false);
            // The sendMailApp reply needs no handling here, and onSocketResponse is empty.
            callSocket(new SocketRequest(jSendReceipt, "sendMailApp", this));
            // The print button is shown only when the hardware meter setting is required.
            btnPrint.setVisibility(!DatabaseManager.getInstance(this).isRequireHardwareMeter() ? View.GONE : View.VISIBLE);
        } catch (Throwable e) {
            ErrorLogger.printStackTrace(e);
        }


        // Installed outside the try, so the chosen button is tracked even when parsing failed.
        mRadioGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) (radioGroup, id) -> likeRadioId = id);

    }

    @Override
    public void onBackPressed() {
        // The done logic runs first; this screen is only finished when the done logic did not
        // stop on a missing dislike comment.
        boolean blocked = ratingEnabled && likeRadioId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText());
        onDoneClick();
        if (!blocked) {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btnDone)
    protected void onDoneClick(){
        // With rating on, a dislike needs a comment; if the comment is empty, a toast shows and
        // the method returns without sending or leaving. Otherwise the like flag is true only for
        // rbLike, and the request is sent in mode 1. With rating off, only the navigation below
        // happens.
        if(ratingEnabled) {
            if (likeRadioId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
                DialogHelper.showToast(this, R.string.error_input_feed_back, true);
                return;
            }
            JSONObject likeJson = JsonRequestBuilder.getJSONLike(bookId, likeRadioId == R.id.rbLike, edtComment.getText().toString(), customerId);
            SocketRequest socketRequest = new SocketRequest(likeJson, "rating", this);
            socketRequest.setMode(1);
            callSocket(socketRequest);
        }

        startActivityWithEvent(QUpMainActivity.class, new AppEvent(1));
    }

    @OnClick(R.id.btnTravelerSignature)
    protected void onSignatureClick(){
        // The extra key is spelled bookID, unlike the bookId field.
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("bookID", bookId);
        startActivity(intent);
    }

    @OnClick(R.id.btnPrint)
    protected void onPrintClick(){
        // The printer gets the unwrapped receipt, a null third argument and the base class's bus.
        // The instance is not kept; this line only constructs it.
        new ReceiptPrinter(this, receiptJson, null, bus);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.payment_completed_activity;
    }

    @Override
    public void onSocketResponse(String eventName, SocketResponse socketResponse) {

    }
}
