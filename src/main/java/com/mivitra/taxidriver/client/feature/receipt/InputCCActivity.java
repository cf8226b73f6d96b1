/*
 * Collects card details into a creditInfo JSON object and sends it either as a receipt payment or
 * as a balance top-up, decided once in onCreate from the "type" extra. submit validates the card
 * fields, merges creditInfo into the JSON the caller passed in and calls the socket. Top-up
 * answers return through onSocketResponse, while receipt payments return through the bus event
 * onCompleteResult or through onPaymentComplete, both of which end in handlePaymentResult. bookId
 * is the shared state that filters payment answers, and the swiper reader is created on the first
 * scan and then follows the activity's resume, pause and destroy.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionResult;
import unnamed.BaseDriverActivity;
import unnamed.CardData;
import unnamed.CardPaymentInfo;
import unnamed.CardReaderManager;
import unnamed.CardResponse;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.DriverStatus;
import unnamed.ErrorCodes;
import unnamed.ErrorLogger;
import unnamed.LocaleUtils;
import unnamed.NumberFormatter;
import unnamed.PaymentResponse;
import unnamed.ReturnStatus;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/**
 * The card-entry screen, for two jobs:
 * <ul>
 * <li>paying a receipt by a card typed in (payment type 2), opened by PendingReceiptFragment with
 * the payment object it would send itself. The card goes with it under "creditInfo" (and the
 * gateway when the fleet has several) as "complete" (or "payForHardWare" when the object carries
 * the meter's destination), in mode 1; the answer is the push "completeResult", which QUPService
 * hands here as ActionResult action 1 (or, for a 3-D Secure card, "completedPayInput3DS" through
 * onPaymentComplete). On success the booking and its receipt are dropped and ActionResult action 3
 * tells PendingReceiptFragment to open the payment result; an error is shown here so the card can
 * be corrected.</li>
 * <li>topping up the driver's balance with a new card (type 1), opened for a result by
 * TopUpActivity: "topupDriverBalance" with TopUpActivity's parameters and the card under
 * "creditInfo" (and the gateway when the fleet has several); returnCode 200 ends with RESULT_OK.</li>
 * </ul>
 * The card can also be read with the audio-jack swiper (btnScanCard).
 */
public class InputCCActivity extends BaseDriverActivity implements CardReaderManager.CardReaderCallback {

    public static final int TYPE_TOP_UP = 1;
    public static final int TYPE_RECEIPT = 2;

    CardHolderEditText mHolderEt;
    CardEditText mCardEt;
    MonthYearEditText mMonthYearEt;
    CvvEditText mCvvEt;
    EditText mZipEt;
    View mContainZipCode;
    EditText mAddressEt;
    EditText mCityEt;
    EditText mStateEt;
    AutoCompleteTextView mCountrySpin;
    TextView tvStatus;
    Spinner spnCreditType;
    /**
     * Visible only while the type spinner is on its second entry (UnionPay).
     */
    LinearLayout llForUnion;
    /**
     * Sent as "creditCode" only when the spinner is on position 1.
     */
    EditText edtCreditCode;

    /**
     * TYPE_TOP_UP or TYPE_RECEIPT; a missing extra counts as TYPE_RECEIPT.
     */
    private int type;
    /**
     * Null for a top-up. For receipts, payment answers carrying another booking id are ignored.
     */
    private String bookId;
    /**
     * Null until the first scan and again after onDestroy.
     */
    private CardReaderManager cardReader;

    /**
     * Paying the receipt of bookId by card; paymentJson is PendingReceiptFragment's payment object
     * (payment type 2) and gateway the "getGateway" answer of a multi-gateway fleet (else null).
     */
    public static Intent getIntent(Context context, String bookId, boolean notAffiliate, int pricingType,
                                   String customerName, String psgEmail, String paymentJson, CardResponse gateway) {
        Intent intent = new Intent(context, InputCCActivity.class);
        // The type is fixed to receipt payment here; gateway may be null for a fleet with one
        // gateway.
        intent.putExtra("type", TYPE_RECEIPT);
        intent.putExtra("bookId", bookId);
        intent.putExtra("notAffiliate", notAffiliate);
        intent.putExtra("pricingType", pricingType);
        intent.putExtra("customerName", customerName);
        intent.putExtra("psgEmail", psgEmail);
        intent.putExtra("payment", paymentJson);
        intent.putExtra("gateway", gateway);
        return intent;
    }

    /**
     * Topping up (type 1) with a new card; paramsJson is {amount, currentAmount, currencyISO,
     * zoneId?} and info the gateway of a multi-gateway fleet (else null).
     */
    public static Intent getIntent(Context context, int type, String paramsJson, CardPaymentInfo info) {
        Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("params", paramsJson);
        intent.putExtra("paymentInfo", info);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a "type" extra the screen behaves as a receipt payment.
        type = intent.getIntExtra("type", TYPE_RECEIPT);
        bookId = intent.getStringExtra("bookId");
        setTitle(type == TYPE_TOP_UP ? R.string.top_up : R.string.credit_card);

        // The position of the chosen entry is sent as creditType: 0 for credit card, 1 for
        // UnionPay.
        spnCreditType.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                Arrays.asList(getString(R.string.credit_card), getString(R.string.union_pay))));
        spnCreditType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                llForUnion.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Hidden from the start, so the UnionPay field does not show before the listener first
        // fires.
        llForUnion.setVisibility(View.GONE);
        mCountrySpin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, LocaleUtils.getCountries()));
        // The security code takes 4 digits for American Express, 3 otherwise.
        mCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCvvEt.setCardType(mCardEt.getCardType());
            }
        });

        try {
            // The amount comes from "amount" in the top-up parameters or from "total" in the
            // payment object, with 0 when missing. Example: {"total":25.5,"currencyISO":"USD"}
            // shows pay_amount with roundNumber("USD", 25.5).
            JSONObject amount = new JSONObject(type == TYPE_TOP_UP ? intent.getStringExtra("params") : intent.getStringExtra("payment"));
            double value = type == TYPE_TOP_UP ? amount.optDouble("amount", 0) : amount.optDouble("total", 0);
            tvStatus.setText(getString(R.string.pay_amount, NumberFormatter.roundNumber(amount.optString("currencyISO"), value)));
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        // The holder name is prefilled only for receipts and stays editable.
        if (type == TYPE_RECEIPT && !TextUtils.isEmpty(intent.getStringExtra("customerName"))) {
            mHolderEt.setText(intent.getStringExtra("customerName"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single action item reads "top up" or "pay" after the type, and pressing it calls
        // submit.
        MenuItem item = menu.add(Menu.NONE, R.id.action_pay_card, Menu.NONE, type == TYPE_TOP_UP ? R.string.top_up : R.string.pay);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pay_card:
                submit();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The reader is built on the first scan and given onCreate and onResume at once, because the
     * activity's own onResume has already run by then.
     */
    void onScanCardClick() {
        if (cardReader == null) {
            cardReader = CardReaderManager.with(this);
            cardReader.setCallbacks(this);
            cardReader.onCreate();
            cardReader.onResume();
        }
        cardReader.beginSwipe();
    }

    private void submit() {
        // The security code's card type is refreshed before validation, so its length rule matches
        // the number now typed.
        mCvvEt.setCardType(mCardEt.getCardType());
        // If any of the four card fields is invalid, only a toast is shown and nothing is sent.
        if (!mHolderEt.isValid() || !mCardEt.isValid() || !mMonthYearEt.isValid() || !mCvvEt.isValid()) {
            DialogHelper.showToast(this, R.string.error_card_info, false);
            return;
        }
        try {
            JSONObject creditInfo = buildCreditInfo();
            if (type == TYPE_TOP_UP) {
                // The parameters are parsed again from the extra on each submit, so a retry
                // replaces creditInfo instead of piling up values.
                JSONObject params = new JSONObject(getIntent().getStringExtra("params"));
                params.put("creditInfo", creditInfo);
                CardPaymentInfo info = (CardPaymentInfo) getIntent().getSerializableExtra("paymentInfo");
                if (info != null) {
                    params.put("gateway", info.getGateway());
                    // A non-empty zone id from the gateway info overrides any zoneId already in
                    // the parameters.
                    if (!TextUtils.isEmpty(info.getZoneId())) {
                        params.put("zoneId", info.getZoneId());
                    }
                }
                DialogHelper.showProgress(this);
                callSocket(new SocketRequest(params, "topupDriverBalance", this));
            } else {
                JSONObject payment = new JSONObject(getIntent().getStringExtra("payment"));
                payment.put("creditInfo", creditInfo);
                CardResponse gateway = (CardResponse) getIntent().getSerializableExtra("gateway");
                if (gateway != null) {
                    payment.put("gateway", gateway.getGateway());
                }
                // Paid the way PendingReceiptFragment pays: the meter's trip goes to its own event.
                String path = payment.has("destination") ? "payForHardWare" : "complete";
                // Every JSON step comes before this, so a JSONException never leaves the dialog
                // open; the dialog closes in handlePaymentResult or in onSocketResponse on a
                // timeout.
                DialogHelper.showProgress(this, R.string.pending);
                SocketRequest request = new SocketRequest(payment, path, this);
                request.setMode(1);
                callSocket(request);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    private JSONObject buildCreditInfo() throws JSONException {
        JSONObject card = new JSONObject();
        card.put("cardHolder", mHolderEt.getCardHolder());
        card.put("cardNumber", mCardEt.getCardNumber());
        card.put("cardType", mCardEt.getCardType());
        // The month gets two digits and the year is written as stored. Example: month 3 and year
        // 27 give "03/27".
        card.put("expiredDate", String.format(Locale.US, "%02d/%d", mMonthYearEt.getMonth(), mMonthYearEt.getYear()));
        card.put("cvv", mCvvEt.getCvv());
        card.put("postalCode", mZipEt.getText().toString().trim());
        card.put("address", mAddressEt.getText().toString().trim());
        card.put("city", mCityEt.getText().toString().trim());
        card.put("state", mStateEt.getText().toString().trim());
        card.put("country", mCountrySpin.getText().toString().trim());
        card.put("creditType", spnCreditType.getSelectedItemPosition());
        if (spnCreditType.getSelectedItemPosition() == 1) {
            card.put("creditCode", edtCreditCode.getText().toString().trim());
        }
        return card;
    }

    /**
     * "completeResult" while this screen is on top.
     */
    @Subscribe
    public void onCompleteResult(ActionResult result) {
        // Only action 1 is handled here; the action 3 this class posts on success also reaches
        // this method and is ignored.
        if (result.getAction() == 1) {
            handlePaymentResult(result.getObject());
        }
    }

    /**
     * "completedPayInput3DS": called by QUPService from its socket thread.
     */
    public void onPaymentComplete(ActionResult result) {
        // handlePaymentResult touches dialogs and views, so it has to run on the UI thread.
        runOnUiThread(() -> handlePaymentResult(result.getObject()));
    }

    private void handlePaymentResult(Object object) {
        DialogHelper.closeMessage();
        // The object is cast to JSONObject, so both entry points must carry the payment JSON.
        PaymentResponse response = PaymentResponse.get((JSONObject) object);
        int returnCode = response.getReturnCode();
        // Codes 200 and 425 both count as a completed payment.
        if (returnCode == 200 || returnCode == 425) {
            // The answer for another booking's payment is not this one's.
            if (bookId == null || !bookId.equals(response.getBookId())) {
                return;
            }
            DatabaseManager databaseManager = DatabaseManager.getInstance(this);
            // When the answer says the driver is off shift, status 2 is stored locally and posted
            // so other screens follow.
            if (!response.isOnShift()) {
                databaseManager.updateStatusDriver(2);
                bus.post(new DriverStatus(2));
            }
            databaseManager.deleteBook(bookId);
            databaseManager.deleteReceipt(bookId);
            // Action 3 carries the original answer object, so PendingReceiptFragment builds the
            // result from the same data.
            bus.post(new ActionResult(object, 3));
            finish();
        } else {
            // An error naming another booking is ignored, while an error with no booking id is
            // shown. Example: bookId "B1" and answer "B2" are skipped.
            if (!TextUtils.isEmpty(response.getBookId()) && !response.getBookId().equals(bookId)) {
                return;
            }
            // The message is the localized error text, with the server's own message in brackets
            // when there is one, e.g. "Card declined (insufficient funds)".
            String msg = getString(ErrorCodes.getErrorCode(returnCode));
            if (!TextUtils.isEmpty(response.getMessage())) {
                msg = String.format(Locale.getDefault(), "%s (%s)", msg, response.getMessage());
            }
            DialogHelper.showMessage(this, msg);
        }
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {
        switch (methodName) {
            case "complete":
            case "payForHardWare":
                // Mode 1 answers here only when the request timed out; the error toast is shown.
                DialogHelper.closeMessage();
                break;
            case "topupDriverBalance":
                DialogHelper.closeMessage();
                // A failed socket call only closes the dialog; the top-up is not retried here.
                if (socketResponse.isSuccess()) {
                    ReturnStatus status = ReturnStatus.get(socketResponse.getModel());
                    if (status.getReturnCode() == 200) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String msg = getString(ErrorCodes.getErrorCode(status.getReturnCode()));
                        if (!TextUtils.isEmpty(status.getMessage())) {
                            msg = String.format(Locale.getDefault(), "%s (%s)", msg, status.getMessage());
                        }
                        DialogHelper.showMessage(this, msg);
                    }
                }
                break;
        }
    }

    // ---- the card swiper

    @Override
    public void onStatusChange(CardReaderManager.ReaderStatus status) {
        // The status ordinal indexes the card_reader_status array, so the array must list its
        // texts in the enum's order.
        runOnUiThread(() -> tvStatus.setText(getResources().getStringArray(R.array.card_reader_status)[status.ordinal()]));
    }

    @Override
    public void onTimeOut(String messageId) {
        runOnUiThread(() -> tvStatus.setText(messageId));
    }

    @Override
    public void onDownloading(int progress) {
    }

    /**
     * Fills the form from the swiped card; the stripe's expiry is YYMM.
     */
    @Override
    public void onCardData(CardData data) {
        runOnUiThread(() -> {
            if (data == null || !data.isValid()) {
                DialogHelper.showToast(this, R.string.error_card_info, false);
                return;
            }
            mCardEt.setText(data.getCardNumber());
            if (!TextUtils.isEmpty(data.getCardHolder())) {
                mHolderEt.setText(data.getCardHolder());
            }
            String expiry = data.getExpiry();
            if (expiry != null && expiry.length() == 4) {
                // The stripe gives YYMM, while the field expects MM/YY. Example: "2703" becomes
                // "03/27".
                mMonthYearEt.setText(expiry.substring(2, 4) + "/" + expiry.substring(0, 2));
            }
            // The swipe fills neither the security code nor the address, so focus moves to the
            // security code.
            mCvvEt.requestFocus();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader is resumed only when it exists, that is, after a scan has started it.
        if (cardReader != null) {
            cardReader.onResume();
        }
    }

    @Override
    public void onPause() {
        // The reader pauses before the activity does, mirroring onResume, where it resumes after.
        if (cardReader != null) {
            cardReader.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (cardReader != null) {
            // The reference is cleared, so a later scan builds and starts a fresh reader.
            cardReader.onDestroy();
            cardReader = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_input_cc;
    }
}
