/*
 * Shows the receipt of a dropped-off ride, lets the driver adjust the basic fare, tip and tax, and
 * sends the chosen payment to the server. onViewCreated loads the Receipt from the local
 * DatabaseManager, or asks for it with a "ticketDetail" socket request whose answer comes back
 * through onSocketResponse. Once a receipt exists, bindReceipt fills in the fee rows and picks
 * which payment buttons to show. Text-change handlers on the three amount fields reformat what was
 * typed and write the value into the shared receipt, and updateTotals then recomputes the sub
 * total and total. Each payment button confirms, disables itself and sends a payload from
 * buildPaymentObject through callSocket; results arrive on the event bus in paymentComplete, which
 * on success clears the local booking and receipt and opens PaymentCompletedActivity.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import io.reactivex.Observable;
import com.google.gson.Gson;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEvent;
import unnamed.AppPreferences;
import unnamed.CardResponse;
import unnamed.DateFormatter;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.DriverStatus;
import unnamed.DropResponse;
import unnamed.ErrorCodes;
import unnamed.ErrorLogger;
import unnamed.LocaleUtils;
import unnamed.NumberFormatter;
import unnamed.PaymentMethod;
import unnamed.PaymentResponse;
import unnamed.PopDownMenu;
import unnamed.Receipt;
import unnamed.RefreshEvent;
import unnamed.RideBooking;
import unnamed.Service;
import unnamed.SocketFragment;
import unnamed.SocketMessage;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.ActionResult;

/**
 * Expects a "receipt" string argument holding the booking id; onViewCreated, bindReceipt and
 * handleTicketDetailResponse all read it from getArguments().
 */
public class PendingReceiptFragment extends SocketFragment {

    @BindView(R.id.btnPrePaid)
    Button btnPrePaid;
    @BindView(R.id.btnDirectBilling)
    Button btnDirectBilling;
    @BindView(R.id.btnApplePay)
    Button btnApplePay;
    @BindView(R.id.btnFleetCard)
    Button btnFleetCard;
    @BindView(R.id.editBasicFare)
    EditText editBasicFare;
    @BindView(R.id.editTip)
    EditText editTip;
    @BindView(R.id.tvTax)
    EditText edtTax;

    /**
     * Multiplier that turns the digits typed into the fare field into a fare amount. It stays 0
     * until onBasicFareTextChanged has run, and its current value is sent as "divider" in every
     * payment payload.
     */
    private double divider;
    /**
     * Additional services sent with a payment. It starts as the booking's list and is replaced
     * when onAdditionalServicesSaved runs. When it is null, getAddServicesActiveOnly falls back to
     * the booking's services.
     */
    private List<Service> services;
    private Receipt receipt;
    private String basicFareText, tipText, taxText;

    @BindView(R.id.imvEditTax)
    View imvEditTax;
    @BindView(R.id.viewBelowTF)
    View viewBelowTF;
    @BindView(R.id.viewBF)
    View viewBF;
    @BindView(R.id.viewTax)
    View viewTax;
    @BindView(R.id.viewTip)
    View viewTip;
    @BindView(R.id.imEdiTip)
    View imEdiTip;
    /**
     * The three editing flags make each text-change handler ignore the second callback caused by
     * its own setText. Each flag is false between user edits.
     */
    private boolean airportSurcharge, heavyTraffic, tipEditing, basicFareEditing, taxEditing;
    /**
     * Fee amounts passed to Receipt.getSubTotal in updateTotals and copied into the payment
     * payload. other and rushHour are also kept across recreation by onSaveInstanceState.
     */
    private double other, rushHour, tollFee, serviceFee;

    /**
     * 1 when updateTotals raised the sub total to the receipt minimum, otherwise 0. It is sent as
     * "isMinimum".
     */
    private int minimumApplied;

    @BindView(R.id.tvPickupDO)
    TextView tvPickupDO;
    @BindView(R.id.tvDestinationDO)
    TextView tvDestinationDO;
    @BindView(R.id.tvNoteDO)
    TextView tvNoteDO;
    @BindView(R.id.tvDurationDO)
    TextView tvDurationDO;
    @BindView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @BindView(R.id.tvTechFee)
    TextView tvTechFee;
    @BindView(R.id.tvBookingFee)
    TextView tvBookingFee;
    @BindView(R.id.tvTotalReceipt)
    TextView tvTotalReceipt;
    @BindView(R.id.tvPromotion)
    TextView tvPromotion;
    @BindView(R.id.llPaymentDetail)
    LinearLayout llPaymentDetail;
    @BindView(R.id.llBookDetail)
    LinearLayout llBookDetail;
    @BindView(R.id.llTwoButtonAbove)
    LinearLayout llTwoButtonAbove;
    @BindView(R.id.llTwoButtonBelow)
    LinearLayout llTwoButtonBelow;
    @BindView(R.id.rlTip)
    LinearLayout rlTip;
    @BindView(R.id.rlTechFee)
    LinearLayout rlTechFee;
    @BindView(R.id.rlBookingFee)
    LinearLayout rlBookingFee;
    @BindView(R.id.rlTax)
    LinearLayout rlTax;
    @BindView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;

    @BindView(R.id.btnQRcode)
    Button mButtonQRCode;
    @BindView(R.id.btnCustomerPay)
    Button mButtonCustomerPay;
    @BindView(R.id.btnCash)
    Button mButtonPayCash;
    @BindView(R.id.btnInput)
    Button mButtonPayInput;
    @BindView(R.id.btnB2B)
    Button mButtonB2BTerminal;



    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    private boolean isAirportSurcharge() {
        return airportSurcharge;
    }

    private void setAirportSurcharge(boolean airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    boolean isHeavyTraffic() {
        return heavyTraffic;
    }

    private void setHeavyTraffic(boolean heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    @Override
    public int getLayoutId() {
        return R.layout.receipt_pending_activity;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String receiptId;
        // After recreation, the locally edited flags and fees come from the saved state. The
        // booking id comes from the saved state when present, otherwise from the arguments.
        if (savedInstanceState != null) {
            // The second argument is the fallback, so a bundle saved while receipt was null still
            // finds the id in the arguments.
            receiptId = savedInstanceState.getString("receipt", getArguments().getString("receipt"));
            airportSurcharge = savedInstanceState.getBoolean("isAirportSurcharge");
            heavyTraffic = savedInstanceState.getBoolean("isHeavyTraffic");
            other = savedInstanceState.getDouble("other", 0);
            rushHour = savedInstanceState.getDouble("rushHour", 0);
        } else {
            receiptId = getArguments().getString("receipt");
        }
        // A null id skips the database lookup. receipt then stays null and the server is asked for
        // the ticket detail.
        if (receiptId != null) {
            receipt = DatabaseManager.getInstance(getActivity()).getReceipt(receiptId);
        }

        if (receipt != null) {
            bindReceipt();
        } else {
            // Receipt not cached locally: fetch the ticket detail from the server
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("bookId", receiptId);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
            DialogHelper.showProgress(getActivity());
            // The progress dialog shown here is closed in onSocketResponse under the
            // "ticketDetail" case.
            callSocket(new SocketRequest(jsonData, "ticketDetail", this));
        }
    }

    /**
     * Binds the loaded receipt to the screen in order: service fee, fee rows, fare or booking
     * detail panel, then payment buttons. A null receipt instead deletes the local booking named
     * in the arguments and posts AppEvent(1). Failures there are swallowed so the fragment does
     * not crash.
     */
    private void bindReceipt() {
        if (receipt == null) {
            try {
                String receiptId = getArguments().getString("receipt");
                DatabaseManager.getInstance(getActivity()).deleteBook(receiptId);
                postEvent(new AppEvent(1));
            } catch (Throwable ignored) {
            }

            return;
        }

        bus.post(new RefreshEvent());
        FragmentActivity activity = getActivity();
        RideBooking booking;
        // The booking is assumed to exist locally; its services and pricing type are read without
        // a null check.
        booking = DatabaseManager.getInstance(activity).getBooking(receipt.getBookId());
        // Only active services count toward the fee. For example, active fees of 2.5 and 1.0 and
        // an inactive 3.0 give a serviceFee of 3.5. When the booking has no service list,
        // serviceFee keeps its previous value.
        if(booking.getServices() != null){
            double sum = 0;
            for(Service service: booking.getServices()){
                if(service.isActive()){
                     sum += service.getFee();
                }
            }
            setServiceFee(sum);
        }
        services = booking.getServices();

        setAirportSurcharge(receipt.isAirportActive());
        // Runs after setAirportSurcharge so the flags and fees are in place before any totals are
        // computed.
        applyReceiptFees();

        // Prices are hidden when the database setting says so or when the booking's pricing type
        // is 1. In that case the pickup, destination, note and duration panel replaces the fare
        // breakdown.
        boolean hideFares = DatabaseManager.getInstance(activity).isHidePrice() || booking.getPricingType() == 1;
        if (!hideFares) {
            llPaymentDetail.setVisibility(View.VISIBLE);
            llBookDetail.setVisibility(View.GONE);
        } else {
            llBookDetail.setVisibility(View.VISIBLE);
            llPaymentDetail.setVisibility(View.GONE);

            bindBookDetail(booking);
        }

        // All buttons are hidden first, so each branch below only has to turn on the ones it
        // allows.
        hidePaymentButtons();
        try {
            int paymentType = receipt.getPaymentType();
            switch (paymentType) {
                // Payment type 5 offers only direct billing and type 7 only prepaid. Every other
                // type falls to the default branch.
                case 5:
                    btnDirectBilling.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    btnPrePaid.setVisibility(View.VISIBLE);
                    break;


                default:
                    // With pricing type 1, the card buttons are shown without consulting the
                    // payment method list. Customer pay needs a stored token, so it is hidden
                    // again when the token is empty.
                    if (receipt.getPricingType() == 1) {
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        mButtonPayInput.setVisibility(View.VISIBLE);

                        if(TextUtils.isEmpty(receipt.getToken())) {
                            mButtonCustomerPay.setVisibility(View.GONE);
                        }
                    } else {
                        showPaymentMethods();
                    }
                    break;
            }

            // A switch setting of 1 shows the GPS-measured tour distance in a message dialog.
            if (AppPreferences.getInstance(activity).getSwitchStt() == 1) {
                DialogHelper.showMessage(activity, "Distance by GPS: " + receipt.getDistanceTour());
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    private void bindBookDetail(RideBooking booking) {
        tvPickupDO.setText(booking.getPickup().getAddress());
        tvDestinationDO.setText(booking.getDestination().getAddress());

        // A missing note still prints the label followed by an empty value.
        String note = !TextUtils.isEmpty(booking.getNote()) ? booking.getNote() : "";
        tvNoteDO.setText(getString(R.string.notes) + ": " + note);
        tvDurationDO.setText(DateFormatter.getMin(DatabaseManager.getInstance(getActivity()).getDuration(booking.getBookId())));
    }


    private PopDownMenu noShowPopup;

    /**
     * Anchors a popup under the actionNoShow view. Its listener dismisses the popup and opens
     * NavigationActivity for this receipt's booking with the flag true. The popup is kept in a
     * field so onDestroyView can dismiss it.
     */
    public void onNoShowMenuClick() {
        View target = findView(R.id.actionNoShow);
        noShowPopup = new PopDownMenu(target);
        Activity activity = getActivity();
        TrackLogView contentView = new TrackLogView(activity);

        contentView.setListener(() -> {
            noShowPopup.dismiss();
            // The activity is captured when the menu opens. A null value just closes the popup
            // without navigating.
            if (activity != null)
                startActivity(NavigationActivity.getIntent(activity, receipt.getBookId(), true));
        });
        noShowPopup.setContentView(contentView);
        noShowPopup.showLikePopDownMenu();
    }

    private void hidePaymentButtons() {
        mButtonQRCode.setVisibility(View.GONE);
        btnApplePay.setVisibility(View.GONE);
        mButtonPayCash.setVisibility(View.GONE);
        mButtonCustomerPay.setVisibility(View.GONE);
        mButtonPayInput.setVisibility(View.GONE);
        btnFleetCard.setVisibility(View.GONE);
        btnDirectBilling.setVisibility(View.GONE);
        mButtonB2BTerminal.setVisibility(View.GONE);
        btnPrePaid.setVisibility(View.GONE);

    }

    /**
     * Shows one button per payment method type stored in the database. Unknown types show nothing.
     * The card-entry button also needs getConfigEnterCard, and btnApplePay also needs payment type
     * 9.
     */
    private void showPaymentMethods() {
        List<PaymentMethod> paymentMethods = DatabaseManager.getInstance(getActivity()).getListPaymentMethod();
        int listSize = 0;

        if (paymentMethods != null) {
            // listSize counts every stored method, including ones whose button stays hidden, and
            // is used only to choose the row orientation.
            listSize = paymentMethods.size();
            for (PaymentMethod method : paymentMethods) {
                switch (method.getType()) {
                    case "credit":
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        if (DatabaseManager.getInstance(getActivity()).getConfigEnterCard()) {
                            mButtonPayInput.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "cash":
                        mButtonPayCash.setVisibility(View.VISIBLE);
                        break;
                    case "fleetCard":
                        btnFleetCard.setVisibility(View.VISIBLE);
                        break;
                    case "B2BTerminal":
                        mButtonB2BTerminal.setVisibility(View.VISIBLE);
                        break;
                    case "QRCode":
                        mButtonQRCode.setVisibility(View.VISIBLE);
                        break;
                    case "ApplePay":
                        if (receipt.getPaymentType()  == 9) {
                            btnApplePay.setVisibility(View.VISIBLE);
                        }
                }
            }
        }

        // Without a stored token, customer pay is removed and one fewer option is counted. For
        // example, credit, cash and fleetCard with an empty token give 3 - 1 = 2, so the rows keep
        // their layout orientation.
        if (TextUtils.isEmpty(receipt.getToken())) {
            listSize--;
            mButtonCustomerPay.setVisibility(View.GONE);
        }

        // With three or more payment options the button rows are laid out horizontally
        if (listSize >= 3) {
            llTwoButtonAbove.setOrientation(LinearLayout.HORIZONTAL);
            llTwoButtonBelow.setOrientation(LinearLayout.HORIZONTAL);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The id is saved only when a receipt exists. Otherwise a restore falls back to the id
        // in the fragment arguments.
        if (receipt != null)
            savedInstanceState.putString("receipt", receipt.getBookId());

        // tollFee and serviceFee are not written here. After recreation, bindReceipt sets
        // serviceFee again from the booking.
        savedInstanceState.putBoolean("isAirportSurcharge", airportSurcharge);
        savedInstanceState.putBoolean("isHeavyTraffic", heavyTraffic);
        savedInstanceState.putDouble("other", other);
        savedInstanceState.putDouble("rushHour", rushHour);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Copies the receipt's fees into the fields and shows or hides each fee row. It also locks the
     * amount fields the receipt does not allow editing. Any exception is logged and the remaining
     * rows are left as they are.
     */
    private void applyReceiptFees() {
        try {
            setRushHour(receipt.getRushHour());
            // Other and toll fees are copied only when active. Otherwise the fields keep their
            // current values, which are 0 on a fresh fragment.
            if (receipt.isOtherFeeActive())
                setOther(receipt.getOtherFees());

            if (receipt.isTollFeeActive())
                setTollFee(receipt.getTollFee());

            String currency = receipt.getCurrencyISO();
            // The booking fee row stays visible if the fee is active or the booking came from
            // "Partner" or "mDispatcher". A null bookFrom matches neither.
            if (receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom())
                    || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
                tvBookingFee.setText(NumberFormatter.roundNumber(currency, receipt.getCommissionValue()));
            } else {
                rlBookingFee.setVisibility(View.GONE);
                viewBF.setVisibility(View.GONE);
            }

            if (receipt.isTechFeeActive()) {
                tvTechFee.setText(NumberFormatter.roundNumber(currency, receipt.getTechFeeValue()));
            } else {
                rlTechFee.setVisibility(View.GONE);
                viewBelowTF.setVisibility(View.GONE);
            }

            editBasicFare.setText(NumberFormatter.roundNumber(currency, receipt.getFare()));
            // A non-editable fare field cannot take focus. An editable one takes focus at once so
            // the driver can type into it.
            if (!receipt.isEditBasicFare()) {
                editBasicFare.clearFocus();
                editBasicFare.setFocusable(false);
                editBasicFare.setFocusableInTouchMode(false);
            }else{
                editBasicFare.requestFocus();
            }

            // Tip and tax editing is turned off the same way, and their edit icons and field
            // backgrounds are hidden as well.
            if (!receipt.isEditTip()) {
                imEdiTip.setVisibility(View.GONE);
                editTip.clearFocus();
                editTip.setFocusable(false);
                editTip.setBackgroundColor(Color.TRANSPARENT);
                editTip.setFocusableInTouchMode(false);
            }

            if (!receipt.isTipActive()) {
                rlTip.setVisibility(View.GONE);
                viewTip.setVisibility(View.GONE);
            }

            if (!receipt.isEditTax()) {
                imvEditTax.setVisibility(View.GONE);
                edtTax.clearFocus();
                edtTax.setFocusable(false);
                edtTax.setBackgroundColor(Color.TRANSPARENT);
                edtTax.setFocusableInTouchMode(false);
            }

            if (!receipt.isTaxActive()) {
                rlTax.setVisibility(View.GONE);
                viewTax.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Stores edited fee values, each rounded to 2 decimals. Rush hour goes into the receipt's edit
     * value rather than the rushHour field. Setting the basic fare text afterwards goes through
     * onBasicFareTextChanged like a user edit, and that handler recomputes the totals with the new
     * fees.
     */
    void applyEditedFares(boolean heavyTraffic, double basicFare, double other, double tollFee, double serviceFee,
                          double rushHour) {
        String currencyISO = receipt.getCurrencyISO();

        setHeavyTraffic(heavyTraffic);
        setOther(NumberFormatter.round(other, 2));
        setTollFee(NumberFormatter.round(tollFee, 2));
        setServiceFee(NumberFormatter.round(serviceFee, 2));
        receipt.setRushHourEdit(NumberFormatter.round(rushHour, 2));

        editBasicFare.setText(NumberFormatter.roundNumber(currencyISO, basicFare));
    }
    /**
     * Free text sent as "otherFeesDetails" in every payment payload; empty unless set through
     * setOtherFeesDetails.
     */
    private String otherFeesDetails = "";
    String getOtherFeesDetails() {
        return otherFeesDetails;
    }

    void setOtherFeesDetails(String otherFeesDetails) {
        this.otherFeesDetails = otherFeesDetails;
    }

    @OnTextChanged(R.id.editBasicFare)
    void onBasicFareTextChanged(CharSequence s) {
        // Skip the callback triggered by our own setText below
        if (!basicFareEditing) {
            basicFareEditing = true;
        } else {
            basicFareEditing = false;
            return;
        }

        // Only digits are kept, so separators and currency symbols are dropped and the digits are
        // read as minor units. For example, typing "12.34" leaves raw "1234". With 2 default
        // fraction digits the divider is 100 and the fare becomes 12.34; with 0 fraction digits it
        // would be 1234.
        String res = NumberFormatter.replaceSaudi(s.toString());
        String currencyISO = receipt.getCurrencyISO();

        String raw = res.replaceAll("[^0-9]", "");
        String formatted;
        try {
            formatted = NumberFormatter.formatText(raw, currencyISO);
        }catch (IllegalArgumentException e){
            // If formatting rejects the digits, the last good text is shown again.
            formatted = basicFareText;
        }

        editBasicFare.setText(formatted);
        basicFareText = formatted;

        // The cursor goes to the end of the text unless the formatted text starts with a digit. In
        // that case it is placed at NumberFormatter.indexOfDigit(formatted).
        int sel = editBasicFare.getText().length();
        if (!TextUtils.isEmpty(formatted) && Character.isDigit(formatted.charAt(0))) {
            sel = NumberFormatter.indexOfDigit(formatted);
        }
        editBasicFare.setSelection(sel);

        divider = (int) Math.pow(10, NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale()).getCurrency().getDefaultFractionDigits());
        // Clearing the field gives "0" instead of a parse failure, so the fare becomes 0.
        raw = TextUtils.isEmpty(raw) ? "0" : raw;
        receipt.setFare(Double.parseDouble(raw) / divider);
        updateTotals();

        // Tip and tax depend on the new fare, so both are rewritten. Their flags are set first so
        // the setText calls below skip their own handlers instead of treating the new values as
        // user edits.
        tipEditing = true;
        taxEditing = true;
        editTip.setText(NumberFormatter.roundNumber(currencyISO, receipt.getTipValue()));
        tvTechFee.setText(NumberFormatter.roundNumber(currencyISO, receipt.getTechFeeValue()));
        tvBookingFee.setText(NumberFormatter.roundNumber(currencyISO, receipt.getCommissionValue()));
        edtTax.setText(NumberFormatter.roundNumber(currencyISO, receipt.getTaxValueBaseOnSubTotal()));
        tvPromotion.setText(NumberFormatter.roundNumber(currencyISO, receipt.getPromoValueBaseOnSubTotal()));
    }

    /**
     * Handles the tip field the same way as the basic fare, but writes the value with setTipEdit.
     * Only the totals are refreshed, not the other fee rows.
     */
    @OnTextChanged(R.id.editTip)
    void onTipTextChanged(CharSequence s) {
        if (!tipEditing) {
            tipEditing = true;
        } else {
            tipEditing = false;
            return;
        }

        String res = NumberFormatter.replaceSaudi(s.toString());
        String currencyISO = receipt.getCurrencyISO();

        String raw = res.replaceAll("[^0-9]", "");

        String formatted;
        try {
            formatted = NumberFormatter.formatText(raw, currencyISO);
        }catch (IllegalArgumentException e){
            formatted = tipText;
        }

        editTip.setText(formatted);
        tipText = formatted;

        int sel = editTip.getText().length();
        if (!TextUtils.isEmpty(formatted) && Character.isDigit(formatted.charAt(0))) {
            sel = NumberFormatter.indexOfDigit(formatted);
        }
        editTip.setSelection(sel);

        // A local divider is used here, so the divider field sent in payments still comes only
        // from the fare handler.
        double divider = (int) Math.pow(10, NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale()).getCurrency().getDefaultFractionDigits());
        raw = TextUtils.isEmpty(raw) ? "0" : raw;
        receipt.setTipEdit(Double.parseDouble(raw) / divider);
        updateTotals();
    }
    /**
     * Handles the tax field the same way as the tip, storing the parsed amount with setTaxEdit.
     */
    @OnTextChanged(R.id.tvTax)
    void onTaxTextChanged(CharSequence s) {
        if (!taxEditing) {
            taxEditing = true;
        } else {
            taxEditing = false;
            return;
        }

        String res = NumberFormatter.replaceSaudi(s.toString());
        String currencyISO = receipt.getCurrencyISO();

        String raw = res.replaceAll("[^0-9]", "");

        String formatted;
        try {
            formatted = NumberFormatter.formatText(raw, currencyISO);
        }catch (IllegalArgumentException e){
            formatted = taxText;
        }

        edtTax.setText(formatted);
        taxText = formatted;

        int sel = edtTax.getText().length();
        if (!TextUtils.isEmpty(formatted) && Character.isDigit(formatted.charAt(0))) {
            sel = NumberFormatter.indexOfDigit(formatted);
        }
        edtTax.setSelection(sel);

        double divider = (int) Math.pow(10, NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale()).getCurrency().getDefaultFractionDigits());
        raw = TextUtils.isEmpty(raw) ? "0" : raw;
        receipt.setTaxEdit(Double.parseDouble(raw) / divider);
        updateTotals();
    }

    /**
     * Computes the sub total from the current flags and fees, stores it on the receipt, and shows
     * both it and the receipt total. buildPaymentObject later reads the stored sub total.
     */
    private void updateTotals() {
        double total = receipt.getSubTotal(isAirportSurcharge(), isHeavyTraffic(), other ,tollFee, serviceFee);
        // The sub total never goes below the receipt's minimum
        if(total <= receipt.getMinimum()) {
            total = NumberFormatter.round(receipt.getMinimum(), 2);
            tvSubTotalMinimum.setVisibility(View.VISIBLE);
            minimumApplied = 1;
        }else{
            total = NumberFormatter.round(total, 2);
            tvSubTotalMinimum.setVisibility(View.GONE);
            minimumApplied = 0;
        }

        tvSubTotal.setText(NumberFormatter.roundNumber(receipt.getCurrencyISO(), total));
        receipt.setSubTotal(total);
        double totalReceipt = receipt.getTotal(total);

        tvTotalReceipt.setText(NumberFormatter.roundNumber(receipt.getCurrencyISO(), totalReceipt));
    }

    /**
     * The button stays unclickable until resetQRCodeButton or resetButtonsClickable runs.
     */
    @OnClick(R.id.btnQRcode)
    void onQRCodeClick() {
        mButtonQRCode.setClickable(false);
        new QRCodeDialog(this).show();
    }

    @OnClick(R.id.btnApplePay)
    void onApplePayClick() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_apple_pay, () -> {
            btnApplePay.setClickable(false);
            submitApplePay();
        });
    }

    /**
     * Sends payment type 10 to "passengerPay" in mode 1 and makes the button clickable again right
     * after the request is sent. A JSON failure is only logged.
     */
    private void submitApplePay() {
        try{
            JSONObject jsonData = buildPaymentObject(10);
            SocketRequest request = new SocketRequest(jsonData, "passengerPay", this);
            request.setMode(1);
            callSocket(request);
            btnApplePay.setClickable(true);
        }catch (JSONException e){
            ErrorLogger.printStackTrace(e);
        }
    }

    protected void resetQRCodeButton() {
        mButtonQRCode.setClickable(true);
    }

    /**
     * Customer pay, direct billing, fleet card, cash, B2B terminal and prepaid each confirm first,
     * then show progress, disable their own button and call submitPayment. They send codes 1, 6,
     * 3, 0, 7 and 8 respectively.
     */
    @OnClick(R.id.btnCustomerPay)
    void onCustomerPay() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_store_card, () -> {
            DialogHelper.showProgress(getActivity());
            mButtonCustomerPay.setClickable(false);
            submitPayment(1);
        });
    }

    @OnClick(R.id.btnDirectBilling)
    void onDirectBillingPay() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_direct, () -> {
            DialogHelper.showProgress(getActivity());
            btnDirectBilling.setClickable(false);
            submitPayment(6);
        });
    }

    @OnClick(R.id.btnFleetCard)
    void onFleetCardPay() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_fleet_card, () -> {
            DialogHelper.showProgress(getActivity());
            btnFleetCard.setClickable(false);
            submitPayment(3);
        });
    }

    @OnClick(R.id.btnCash)
    void onCashClick() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_cash, () -> {
            DialogHelper.showProgress(getActivity());
            mButtonPayCash.setClickable(false);
            submitPayment(0);
        });
    }

    /**
     * The card entry screen gets the payload built with payment type 2. With multiple gateways the
     * server is asked for the gateway first, and the screen opens from handleGatewayResponse with
     * the returned card data. Otherwise it opens at once with no card data.
     */
    @OnClick(R.id.btnInput)
    void onInputClick() {
        FragmentActivity activity = getActivity();

        boolean isMultiGateway = DatabaseManager.getInstance(activity).isMultiGateway();
        if (isMultiGateway) {
            // Ask the server which card gateway applies at the pickup location
            try {
                RideBooking booking;
                booking = DatabaseManager.getInstance(activity).getBooking(receipt.getBookId());
                String fleetId = AppPreferences.getInstance(activity).getFleetId();
                JSONArray geo = new JSONArray();
                    // The pickup geo array is read at indexes 0 and 1, so it must hold at least
                    // two values.
                    geo.put(booking.getPickup().getGeo()[0]);
                    geo.put(booking.getPickup().getGeo()[1]);
                JSONObject jsonData = new JSONObject();
                jsonData.put("fleetId", fleetId);
                jsonData.put("geo", geo);
                DialogHelper.showProgress(activity);
                callSocket(new SocketRequest(jsonData, "getGateway", this));
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        } else {
            try {
                // The flag passed after the booking id is true for every pricing type except 1.
                startActivity(InputCCActivity.getIntent(getActivity(), receipt.getBookId(),
                        receipt.getPricingType() == 1 ? false : true, receipt.getPricingType(),
                        receipt.getCustomerName(), receipt.getPsgEmail(), buildPaymentObject(2).toString(),
                        null));
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    @OnClick(R.id.btnB2B)
    void onB2BClick() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_b2b_terminal, () -> {
            DialogHelper.showProgress(getActivity(), R.string.process_terminal);
            mButtonB2BTerminal.setClickable(false);
            submitPayment(7);
        });
    }

    @OnClick(R.id.btnPrePaid)
    void onPrePaidClick() {
        DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_pre_paid, () -> {
            DialogHelper.showProgress(getActivity());
            btnPrePaid.setClickable(false);
            submitPayment(8);
        });
    }




    /**
     * The soft keyboard is requested for the tax field when it has focus, otherwise for editTip.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edtTax.hasFocus() ? edtTax : editTip, 0);
            }
        }
    };

    private void focusAndShowKeyboard(View editText) {
        editText.requestFocus();
        editText.post(showKeyboardRunnable);
    }

    @OnClick(R.id.imEdiTip)
    void onEditTipClick() {
        editTip.requestFocus();
        editTip.setSelection(editTip.length());
        focusAndShowKeyboard(editTip);
    }


    @OnClick(R.id.imvEditTax)
    void onEditTaxClick() {
        edtTax.requestFocus();
        edtTax.setSelection(edtTax.length());
        focusAndShowKeyboard(edtTax);
    }



    @OnClick(2131296476)
    void onSubTotalClick() {
        // The dialog is kept in a field because the additional services callbacks below show and
        // dismiss it. It must be created here before showAdditionalServicesDialog runs.
        receiptPendingDialog = new ReceiptPendingDialog(this);
        receiptPendingDialog.show();
    }

    private ReceiptPendingDialog receiptPendingDialog;
    private AdditionalServicesFeeDialog additionalServicesFeeDialog;

    /**
     * Swaps the pending receipt dialog for the services fee dialog. The dialog gets the passed
     * list and the fragment's current list.
     */
    protected void showAdditionalServicesDialog(List<Service> services) {
        additionalServicesFeeDialog = new AdditionalServicesFeeDialog(this, services, this.services, receipt.getCurrencyISO());
        additionalServicesFeeDialog.show();
        receiptPendingDialog.dismissDialog();
    }

    /**
     * Replaces the list that getAddServicesActiveOnly sends and hands the new fee back to the
     * pending receipt dialog, which is shown again.
     */
    protected void onAdditionalServicesSaved(double serviceFee, List<Service> services) {
        this.services = new ArrayList<>();
        this.services = services;
        receiptPendingDialog.show();
        receiptPendingDialog.onServicesOK(serviceFee);
        additionalServicesFeeDialog.dismissDialog();
    }

    protected void onAdditionalServicesCancelled() {
        additionalServicesFeeDialog.dismissDialog();
        receiptPendingDialog.show();
        // When the dialog is cancelled, the previously saved list is kept.
    }

    /**
     * A payload with a "destination" key, which buildPaymentObject adds only for a booking with
     * status 6, goes to "payForHardWare"; all others go to "complete". A NumberFormatException
     * re-enables the buttons and asks for a correct fare; a JSON failure is only logged.
     */
    protected void submitPayment(int paymentType) {
        try {
            DialogHelper.showProgress(getActivity());
            JSONObject jsonData = buildPaymentObject(paymentType);
            String path;
            // A payload carrying a destination is paid through the hardware endpoint
            if(jsonData.has("destination")){
                path = "payForHardWare";
            }else{
                path = "complete";
            }
            SocketRequest request = new SocketRequest(jsonData, path, this);
            // Mode 1 requests get their payment result through paymentComplete, not
            // onSocketResponse.
            request.setMode(1);
            callSocket(request);
        } catch (NumberFormatException e) {
            DialogHelper.showToast(getActivity(), getString(R.string.input_correct_fare), false);
            resetButtonsClickable();
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * The card-entry button is not included because its handler never disables it.
     */
    private void resetButtonsClickable() {
        mButtonCustomerPay.setClickable(true);
        mButtonQRCode.setClickable(true);
        btnApplePay.setClickable(true);
        btnDirectBilling.setClickable(true);
        mButtonPayCash.setClickable(true);
        mButtonB2BTerminal.setClickable(true);
        btnFleetCard.setClickable(true);
        btnPrePaid.setClickable(true);
    }

    /**
     * Returns an empty object when there is no receipt. Otherwise most amounts are rounded to 2
     * decimals. heavyTraffic is 0 unless the local flag is set, and tax is 0 when inactive.
     * otherFees, tollFee and serviceFee are sent unrounded from the fields.
     */
    private JSONObject buildPaymentObject(int paymentType) throws JSONException {
        JSONObject object = new JSONObject();
        if (receipt != null) {
            // The total comes from the sub total stored by the last updateTotals call, not from a
            // fresh computation.
            double total = receipt.getTotal(receipt.getSubTotal());
            total = NumberFormatter.round(total, 2);

            object.put("paymentType", paymentType);
            object.put("total", total);
            object.put("fare", receipt.getFare());
            try {
                object.put("divider", divider);
                object.put("fareText", editBasicFare.getText().toString());
            }catch (Exception e){
                ErrorLogger.printStackTrace(e);
            }
            object.put("heavyTraffic", heavyTraffic ? receipt.getHeavyTraffic() : 0);
            object.put("airportSurcharge", receipt.getAirportSurcharge());
            object.put("promoCode", receipt.getPromoCode());
            object.put("currencyISO", receipt.getCurrencyISO());
            object.put("promoAmount", NumberFormatter.round(receipt.getPromoValueBaseOnSubTotal(), 2));
            object.put("tip", NumberFormatter.round(receipt.getTipValue(), 2));
            object.put("techFee", NumberFormatter.round(receipt.getTechFeeValue(), 2));
            object.put("rushHour", NumberFormatter.round(receipt.getRushHourEditValue(), 2));
            object.put("partnerCommission", NumberFormatter.round(receipt.getCommissionValue(), 2));
            object.put("tax", receipt.isTaxActive() ? NumberFormatter.round(receipt.getTaxValueBaseOnSubTotal(), 2) : 0);
            object.put("otherFees", other);
            object.put("subTotal", NumberFormatter.round(receipt.getSubTotal(), 2));
            object.put("isMinimum", minimumApplied);
            object.put("otherFeesDetails", otherFeesDetails);
            object.put("tollFee", tollFee);
            object.put("serviceFee", serviceFee);
            object.put("services", getAddServicesActiveOnly());
            object.put("pricingType", receipt.getPricingType());

            // The booking used for payment is looked up separately from the receipt. When its
            // status is 6, its destination is serialized with Gson and its own id replaces the
            // receipt's book id.
            RideBooking book = DatabaseManager.getInstance(getActivity()).getBookingForPayment();
            if(book.getStatus() != 6) {
                object.put("bookId", receipt.getBookId());
            }else{
                Gson jsonMapper = new Gson();
                object.put("destination", new JSONObject(jsonMapper.toJson(book.getDestination())));
                object.put("bookId", book.getBookId());
            }
        }

        return object;
    }

    /**
     * Serializes each active service with Gson into a JSONObject. Observable.fromIterable with
     * forEach runs on the calling thread, so the array is full before it is returned.
     */
    public JSONArray getAddServicesActiveOnly(){
        RideBooking booking;
        booking = DatabaseManager.getInstance(getActivity()).getBooking(receipt.getBookId());
        List<Service> servs;
        if(this.services != null) {
             servs = new ArrayList<>(this.services);
        }else {
            servs = booking.getServices() != null ? new ArrayList<>(booking.getServices()) : new ArrayList<>();
        }
        JSONArray addServices = new JSONArray();
        Observable.fromIterable(servs)
                .filter((Service addService) -> addService.isActive())
                .forEach(addService -> {
                    addServices.put(new JSONObject(new Gson().toJson(addService)));
                });
        return addServices;
    }

    @Subscribe
    public void onSocket(SocketMessage message) {
        // A disconnect matters only while a dialog is showing. It is passed on as an error
        // response, and a "cancel" request with the value 17 is sent.
        switch (message.status) {
            case "disconnect":
                if(DialogHelper.isShowing()){
                    onSocketAbstractResponse(null, SocketResponse.error("disconnect", null));
                    SocketRequest request = new SocketRequest("cancel", 17, null);
                    callSocket(request);
                }
                break;
        }
    }

    @Override
    public void onSocketResponse(String path, SocketResponse response) {
        // Every socket answer re-enables the payment buttons before it is routed by path.
        resetButtonsClickable();
        switch (path) {
            case "ticketDetail":
                DialogHelper.closeMessage();
                handleTicketDetailResponse(response.getModel());
                break;
            case "getGateway":
                DialogHelper.closeMessage();
                handleGatewayResponse(response.getModel());
                break;
            case "complete":
            case "payForHardWare":
                // Mode 1 answers here only when the request timed out.
                DialogHelper.closeMessage();
                break;
            default:
                break;
        }
    }

    /**
     * A return code of 1 opens card entry with the gateway data and the type 2 payment payload.
     * Any other code only shows a toast.
     */
    private void handleGatewayResponse(Object model) {
        try {
            CardResponse card = CardResponse.get(model);
            if (1 == card.getReturnCode()) {
                startActivity(InputCCActivity.getIntent(getActivity(), receipt.getBookId(),
                        receipt.getPricingType() == 1 ? false : true, receipt.getPricingType(),
                        receipt.getCustomerName(), receipt.getPsgEmail(), buildPaymentObject(2).toString(), card));
            } else {
                DialogHelper.showToast(getActivity(), R.string.stripe_add_card_error, false);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Code 200 caches the receipt and binds it. Codes 404 and 500 drop the local booking and post
     * AppEvent(1). Other codes leave the screen as it is, with the progress dialog already closed.
     */
    private void handleTicketDetailResponse(Object model) {
        DropResponse response = DropResponse.get(model);
        switch (response.getReturnCode()) {
            case 200:
                receipt = response.getResponse();
                DatabaseManager.getInstance(getActivity()).addReceipt(receipt);
                bindReceipt();
                break;
            case 404:
            case 500:
                try {
                    String receiptId = getArguments().getString("receipt");
                    DatabaseManager.getInstance(getActivity()).deleteBook(receiptId);
                    postEvent(new AppEvent(1));
                } catch (Throwable ignored) {
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void paymentComplete(ActionResult result) {
        // Action 3 opens the completed screen without inspecting the result. Action 2 carries a
        // payment response to check first.
        switch (result.getAction()) {
            case 3:
                openPaymentCompleted(result.getObject());
                break;
            case 2:
                DialogHelper.closeMessage();
                PaymentResponse response = PaymentResponse.get((JSONObject) result.getObject());
                // A result for another booking is not this receipt's.
                if (!TextUtils.isEmpty(response.getBookId()) && !response.getBookId().equals(receipt.getBookId())) return;
                int returnCode = response.getReturnCode();
                String msg = null;

                switch (returnCode) {
                    case 200:
                    case 425:
                    	if (!receipt.getBookId().equals(response.getBookId())) return;

                        FragmentActivity activity = getActivity();
                        // A driver reported as off shift is set to status 2 locally and on the
                        // bus. The booking and receipt are then removed before the completed
                        // screen opens.
                        if (!response.isOnShift()) {
                            DatabaseManager.getInstance(activity).updateStatusDriver(2);
                            bus.post(new DriverStatus(2));
                        }
                        DatabaseManager.getInstance(activity).deleteBook(receipt.getBookId());
                        DatabaseManager.getInstance(activity).deleteReceipt(receipt.getBookId());
                        openPaymentCompleted(result.getObject());
                        break;
                    // Code 450 falls back to direct billing only, and 451 falls back to the stored
                    // payment method list. Both ask for confirmation first.
                    case 450:
                        showNotEnoughPrePaid(true);
                        break;
                    case 451:
                        showNotEnoughPrePaid(false);
                        break;
                    default:
                        // Any other code maps to a string through ErrorCodes. The server message
                        // is appended in parentheses when present, for example "msg (detail)", and
                        // the buttons are re-enabled first.
                        msg = getString(ErrorCodes.getErrorCode(returnCode));
                        break;
                }
                if (!TextUtils.isEmpty(msg)) {
                    resetButtonsClickable();
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        msg = String.format(Locale.getDefault(), "%s (%s)", msg, response.getMessage());
                    }
                    DialogHelper.showMessage(getActivity(), msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After confirmation, only the fallback buttons remain visible.
     */
    private void showNotEnoughPrePaid(boolean isDirectBilling) {
        DialogHelper.showMessageConfirm(getActivity(), R.string.pre_paid_not_enough, () -> {
            hidePaymentButtons();
            if (isDirectBilling) {
                btnDirectBilling.setVisibility(View.VISIBLE);
            } else {
                showPaymentMethods();
            }
        });
    }

    private void openPaymentCompleted(Object object) {
        Intent intent = new Intent(getActivity(), PaymentCompletedActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP lets the completed screen replace an existing instance in the
        // task. The result is passed as its string form under "receipt_payment".
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receipt_payment", object.toString());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed here so it does not outlive the view it is anchored to.
        if (noShowPopup != null) {
            noShowPopup.dismiss();
        }
        super.onDestroyView();
    }

    public String getTitle() {
        return getString(R.string.dropped_off);
    }
}
