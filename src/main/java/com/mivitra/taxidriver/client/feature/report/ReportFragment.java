/*
 * Shows a driver's earnings totals for one currency and date range, and opens the booking details,
 * receipt and settlement screens. When the view is created, flags from DatabaseManager decide
 * which sections show, the currency spinner is filled and the range starts as this week. A
 * currency choice, a pull to refresh or a confirmed calendar choice each send a "reportSettlement"
 * socket request built from dateRange and currencyIso. onSocketResponse routes replies by that
 * message name, filling the totals or opening settlement history. dateRange, currencyIso and
 * useCustomRange are shared state read by the request paths and the calendar dialog.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Currency;
import unnamed.CurrencySpinnerAdapter;
import unnamed.DialogHelper;
import unnamed.DatabaseManager;
import unnamed.ErrorLogger;
import unnamed.JsonRequestBuilder;
import unnamed.NumberFormatter;
import unnamed.PaymentMethod;
import unnamed.SettlementResponse;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class ReportFragment extends SocketFragment {

    @BindView(R.id.viewAboveSettlement)
    View viewAboveSettlement;

    @BindView(R.id.tvSettlement)
    TextView tvSettlement;

    @BindView(R.id.spnCurrencies)
    Spinner spnCurrencies;

    @BindView(R.id.tvWhatDate)
    TextView tvWhatDate;

    @BindView(R.id.tvTotalNetEarnings)
    TextView tvTotalNetEarnings;

    @BindView(R.id.tvNetEarningsBottom)
    TextView tvNetEarningsBottom;

    @BindView(R.id.tvTotalRides)
    TextView tvTotalRides;

    @BindView(R.id.tvTotalTips)
    TextView tvTotalTips;

    @BindView(R.id.tvTransactionFee)
    TextView tvTransactionFee;

    @BindView(R.id.tvTotalRidesPayment)
    TextView tvTotalRidesPayment;

    @BindView(R.id.tvGrossEarnings)
    TextView tvGrossEarnings;

    @BindView(R.id.tvCashReceived)
    TextView tvCashReceived;

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.llTransactionFee)
    LinearLayout llTransactionFee;
    @BindView(R.id.llHidePrice)
    LinearLayout llHidePrice;
    @BindView(R.id.llCashReceive)
    LinearLayout llCashReceive;

    @BindView(R.id.llDriverDeduc)
    LinearLayout llDriverDeduc;
    @BindView(R.id.tvDriverDeduc)
    TextView tvDriverDeduc;

    /**
     * Holds two strings, start then end, in "yyyy-MM-dd HH:mm:ss" form. The spinner and refresh
     * paths resend it, so they repeat the last chosen range.
     */
    private String[] dateRange;
    /**
     * Null until the spinner first reports a selection. It is read at send time by the report,
     * settlement and booking-details paths.
     */
    private String currencyIso;
    /**
     * True only while the calendar dialog is in custom mode after Custom is pressed. Cancel or
     * applying a custom range sets it back to false.
     */
    private boolean useCustomRange;

    @Override
    public int getLayoutId() {
        return R.layout.report_new_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.menuReport);

        Activity activity = getActivity();

        // The settlement link and its divider line are shown or hidden together.
        if (DatabaseManager.getInstance(activity).isShowSettlementHistory()) {
            viewAboveSettlement.setVisibility(View.VISIBLE);
            tvSettlement.setVisibility(View.VISIBLE);
        } else {
            viewAboveSettlement.setVisibility(View.GONE);
            tvSettlement.setVisibility(View.GONE);
        }
        if (DatabaseManager.getInstance(activity).isShowTransactionFee())
            llTransactionFee.setVisibility(View.VISIBLE);
        else
            llTransactionFee.setVisibility(View.GONE);

        updateCashVisibility();

        // hide price
        if (!DatabaseManager.getInstance(getActivity()).isHidePrice())
            llHidePrice.setVisibility(View.VISIBLE);
        else
            llHidePrice.setVisibility(View.GONE);

        // The adapter keeps the currencies in the order returned, so a spinner position maps
        // straight back to its Currency in the listener.
        List<Currency> currencies = DatabaseManager.getInstance(activity).getCurrencies();
        CurrencySpinnerAdapter adapter = new CurrencySpinnerAdapter(activity, R.layout.item_spinner_currency);
        adapter.addAll(currencies);
        spnCurrencies.setAdapter(adapter);

        // Set before the listener is attached, because the spinner also reports its initial
        // selection, and that first callback needs a range to request.
        dateRange = getThisWeekRange();

        spnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new selection reloads the current dateRange in the new currency rather than
                // resetting the range.
                currencyIso = ((Currency) adapter.getItem(position)).getIso();
                requestReport(dateRange[0], dateRange[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The refresh indicator is stopped later, in onSocketResponse on failure or in
        // handleReportResponse on success.
        swipe_refresh_list.setOnRefreshListener(() -> {
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            requestReport(dateRange[0], dateRange[1]);
        });
    }

    private void updateCashVisibility() {
        // The cash row is hidden when no "cash" payment method is stored or the stored one is
        // inactive.
        PaymentMethod cash = DatabaseManager.getInstance(getActivity()).getPaymentMethods("cash");
        llCashReceive.setVisibility(cash == null || !cash.isActive() ? View.GONE : View.VISIBLE);
    }

    // Return array of date as yyyy-mm-dd 00:00:00 to yyyy-mm-dd 23:59:59
    private String[] getTodayRange() {
        // The calendar takes the vi-VN locale's week rules, while the text uses the device locale.
        // Only the date is formatted, and the time of day is fixed text, so "today" spans midnight
        // to 23:59:59.
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String start = String.format("%s %s", dateFormat.format(calendar.getTime()), "00:00:00");
        String end = String.format("%s %s", dateFormat.format(calendar.getTime()), "23:59:59");
        return new String[] {start, end};
    }

    // Return array of date as yyyy-mm-dd 00:00:00 to yyyy-mm-dd 23:59:59
    private String[] getThisWeekRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String end = String.format("%s %s", dateFormat.format(calendar.getTime()), "23:59:59");
        // The end is formatted before this move. Setting the weekday moves within the current
        // calendar week, so on a Thursday the range runs from that week's Monday 00:00:00 to
        // Thursday 23:59:59.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String start = String.format("%s %s", dateFormat.format(calendar.getTime()), "00:00:00");
        return new String[] {start, end};
    }

    // Return array of date as yyyy-mm-dd 00:00:00 to yyyy-mm-dd 23:59:59
    private String[] getLastWeekRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // go to this week monday

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // From this Monday, back one day gives Sunday as the end, then six more days gives the
        // previous Monday as the start: a full seven-day week.
        calendar.add(Calendar.DAY_OF_YEAR, -1); // go to last sunday
        String end = String.format("%s %s", dateFormat.format(calendar.getTime()), "23:59:59");
        calendar.add(Calendar.DAY_OF_YEAR, -6); // go to last monday
        String start = String.format("%s %s", dateFormat.format(calendar.getTime()), "00:00:00");

        return new String[] {start, end};
    }

    // Return array of date as yyyy-mm-dd 00:00:00 to yyyy-mm-dd 23:59:59
    private String[] getThisMonthRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        // Digits and colons are not pattern letters, so "23:59:59" is copied literally and the
        // current time of day is ignored.
        String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault()).format(calendar.getTime());
        // The end was already taken from today; moving to day 1 gives the start of the current
        // month.
        calendar.set(Calendar.DATE, 1);
        String start = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(calendar.getTime());
        return new String[] {start, end};
    }

    // Return array of date as yyyy-mm-dd 00:00:00 to yyyy-mm-dd 23:59:59
    private String[] getLastMonthRange() {
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        // The month is stepped back before the day is set. If today is the 31st, the step clamps
        // to the last day of the previous month, and setting day 1 keeps the same month.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        String start = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault()).format(calendar.getTime());
        // getActualMaximum gives that month's own length, so in March the range ends on February
        // 28 or 29.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault()).format(calendar.getTime());
        return new String[] {start, end};
    }

    /**
     * The reply arrives in onSocketResponse under "reportSettlement"; currencyIso is read now, at
     * send time.
     */
    private void requestReport(String fromDate, String toDate) {
        JSONObject jsonRequest = JsonRequestBuilder.getJSONGetReport(fromDate, toDate, currencyIso);
        callSocket(new SocketRequest(jsonRequest, "reportSettlement", this));
    }

    @OnClick(R.id.btnBookingDetails)
    void onBookingDetailsClick() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        // With CLEAR_TOP, an existing ReportActivity in the task is brought forward and the
        // activities above it are closed, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("currency", currencyIso);
        startActivity(intent);
    }

    @OnClick(R.id.btnReceipt)
    void onReceiptClick() {
        openActivity(ReceiptActivity.class);
    }

    /**
     * The progress dialog is closed in showSettlementResult on a successful socket response, or
     * in onSocketResponse when the response fails.
     */
    @OnClick(R.id.btnSettlement)
    void onSettlementClick() {
        DialogHelper.showProgress(getActivity());
        // Asks for the first page of settlement history: offset 0, up to 20 entries.
        getListSettlement(0, 20);
    }

    /**
     * Parameter order is (start, num), and it is passed through unchanged to the request builder.
     */
    public void getListSettlement(int start, int num) {
        JSONObject jsonRequest = JsonRequestBuilder.getJSONGetListSettlement(start, num, currencyIso);
        // The "settlementHistory" name is what onSocketResponse switches on to send the reply to
        // showSettlementResult.
        callSocket(new SocketRequest(jsonRequest, "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String message, SocketResponse response) {
        // Failed responses stop the refresh spinner and close the progress dialog; SocketFragment
        // shows the error toast.
        if (!response.isSuccess()) {
            // Both are reset whatever the message was, since either a refresh or the settlement
            // dialog may be waiting.
            swipe_refresh_list.setRefreshing(false);
            DialogHelper.closeMessage();
            return;
        }
        // Replies under any other message name are ignored.
        switch (message) {
            case "reportSettlement":
                handleReportResponse(response.getModel());
                break;
            case "settlementHistory":
                showSettlementResult(response.getModel());
                break;
            default:
                break;
        }
    }

    private void handleReportResponse(Object response) {
        swipe_refresh_list.setRefreshing(false);
        JSONObject json = (JSONObject) response;
        try {
            // The server's returnCode is checked on top of response.isSuccess. Any other code
            // shows a connection error. A missing key or a non-object "response" only logs the
            // JSONException and leaves the old totals on screen.
            if (200 == json.getInt("returnCode")) {
                JSONObject totals = json.getJSONObject("response");
                updateTotals(totals);
            } else {
                DialogHelper.showToast(getActivity(), getString(R.string.error_connection), false);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    private void updateTotals(JSONObject data) {
        try {
            // A missing key counts as zero, so a partial reply still fills every field. All values
            // are read before any text is set, so a present but non-numeric value throws and
            // leaves every field unchanged.
            double netEarnings              = !data.has("netEarning")          ? 0.0 : data.getDouble("netEarning");
            int totalRides                  = !data.has("totalRides")          ? 0 : data.getInt("totalRides");
            double totalRidesPayment        = !data.has("ridePayments")        ? 0.0 : data.getDouble("ridePayments");
            double totalTips                = !data.has("tip")                 ? 0.0 : data.getDouble("tip");
            double totalIncome              = !data.has("grossEarning")        ? 0.0 : data.getDouble("grossEarning");
            double cashReceipt              = !data.has("totalCash")           ? 0.0 : data.getDouble("totalCash");
            double totalTransFee            = !data.has("transactionFee")      ? 0.0 : data.getDouble("transactionFee");
            double totalDriverDeduc         = !data.has("driverDeduction")     ? 0.0 : data.getDouble("driverDeduction");
            tvTotalNetEarnings.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, netEarnings)));
            tvTotalRides.setText(String.valueOf(totalRides));
            tvTotalRidesPayment.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, totalRidesPayment)));
            tvTotalTips.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, totalTips)));
            tvGrossEarnings.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, totalIncome)));
            tvCashReceived.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, cashReceipt)));
            tvTransactionFee.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, totalTransFee)));
            // Net earnings go into both the top and the bottom field, each rounded by
            // NumberFormatter for the current currency.
            tvNetEarningsBottom.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, netEarnings)));

            // add driver deductions
            if (DatabaseManager.getInstance(getActivity()).isShowDriverDeduc() && totalDriverDeduc > 0){
                llDriverDeduc.setVisibility(View.VISIBLE);
                tvDriverDeduc.setText(String.valueOf(NumberFormatter.roundNumber(currencyIso, totalDriverDeduc)));
            }
            else
                llDriverDeduc.setVisibility(View.GONE);
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    private void showSettlementResult(Object responseObj) {
        // Closed before the result is checked, so every branch below ends with the progress dialog
        // from onSettlementClick gone.
        DialogHelper.closeMessage();
        SettlementResponse response = SettlementResponse.get(responseObj);
        switch (response.getReturnCode()) {
            case 200:
                // A 200 reply with a null or empty ticket is handled like 405, with a no-result
                // toast.
                if (response.getTicket() != null && !response.getTicket().isEmpty()) {
                    Intent intent = new Intent(getActivity(), SettlementActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("model", response);
                    intent.putExtra("currency", currencyIso);
                    startActivity(intent);
                } else {
                    DialogHelper.showToast(getActivity(), getString(R.string.no_result_found), false);
                }
                break;
            case 405:
                DialogHelper.showToast(getActivity(), getString(R.string.no_result_found), false);
                break;
            default:
                DialogHelper.showToast(getActivity(), getString(R.string.error_connection), false);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionCalendar) {
            showCalendar();
        }
        // Returns true for every item, so each menu selection counts as handled here, including
        // ids other than actionCalendar.
        return true;
    }

    public void showCalendar() {
        Activity activity = getActivity();
        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_calendar_picker, null, false);
        builder.setView(dialogView);

        final NumberPicker modePicker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
        final DatePicker p1 = (DatePicker) dialogView.findViewById(R.id.from_date_picker);
        final DatePicker p2 = (DatePicker) dialogView.findViewById(R.id.to_date_picker);

        String today = getResources().getString(R.string.today);
        String thisWeek = getResources().getString(R.string.this_week);
        String lastWeek = getResources().getString(R.string.last_week);
        String thisMonth = getResources().getString(R.string.this_month);
        String lastMonth = getResources().getString(R.string.last_month);

        // The picker's index 0 to 4 matches this array and the switch cases in the positive
        // handler, so the labels, min/max and cases must change together.
        String[] TIME = { today, thisWeek, lastWeek, thisMonth, lastMonth };
        modePicker.setMinValue(0);
        modePicker.setMaxValue(4);
        // 60*24*30*6 is 259200 minutes; times 60000 ms that is 180 days back. Only the from-picker
        // gets this lower limit.
        p1.setMinDate(new Date().getTime() - 60 * 24 * 30 * 6 * 60000l);

        // Without wrapping, scrolling stops at Today and at Last month.
        modePicker.setWrapSelectorWheel(false);
        modePicker.setDisplayedValues(TIME);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            useCustomRange = false;
            dialog.dismiss();
        });
        // The empty listeners only make the buttons appear. The real handlers are attached after
        // show, which stops AlertDialog from closing itself, so a bad custom range can keep the
        // dialog open.
        builder.setPositiveButton(getString(R.string.set), (dialog, which) -> {

        });
        builder.setNeutralButton(getString(R.string.custom), (dialog, which) -> {

        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // getButton returns null until the dialog is shown, so the button handlers below must come
        // after this call.
        dialog.show();

        // Switches to custom mode: the preset picker is hidden, the date pickers are shown and
        // Custom is hidden so it cannot be pressed again.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
            useCustomRange = true;
            modePicker.setVisibility(View.GONE);
            dialogView.findViewById(R.id.llDatePicker).setVisibility(View.VISIBLE);
            // hide custom button
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The handlers below need getResources and getString, which require the fragment to
            // still be attached.
            if (getActivity() == null) return;
            if (useCustomRange) {
                // Only year, month and day are set, and only the date part is formatted, so the
                // current time of day has no effect.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // fromDate
                calendar.set(p1.getYear(), p1.getMonth(), p1.getDayOfMonth());
                String start = String.format("%s %s", dateFormat.format(calendar.getTime()), "00:00:00");
                String fromDate = displayFormat.format(calendar.getTime());
                // endDate
                calendar.set(p2.getYear(), p2.getMonth(), p2.getDayOfMonth());
                String toDate = displayFormat.format(calendar.getTime());
                String end = String.format("%s %s", dateFormat.format(calendar.getTime()), "23:59:59");
                try {
                    // The date-only pattern parses just the leading date, so the check compares
                    // whole days. The same day for both ends passes; an end before the start shows
                    // an error and keeps the dialog open in custom mode.
                    Date d1 = dateFormat.parse(start);
                    Date d2 = dateFormat.parse(end);

                    if (d1.after(d2))
                    {
                        DialogHelper.showMessage(getActivity(), R.string.error_choose_end_date);
                        return;
                    } else {
                        dialog.cancel();
                    }

                } catch (ParseException e) {
                    ErrorLogger.printStackTrace(e);
                }

                // The label uses the short "MMM dd" form for both ends in the device locale.
                String displayRange = String.format("%s - %s", fromDate, toDate);
                tvWhatDate.setText(displayRange);
                useCustomRange = false;
                // update date range
                dateRange = new String[] {start, end};
                requestReport(start, end);
            } else {
                // With min 0 and max 4 the default case cannot occur; if it did, dateRange would
                // stay as before.
                switch (modePicker.getValue()) {
                    case 0:
                        dateRange = getTodayRange();
                        tvWhatDate.setText(getResources().getString(R.string.today));
                        break;
                    case 1:
                        dateRange = getThisWeekRange();
                        tvWhatDate.setText(getResources().getString(R.string.this_week));
                        break;
                    case 2:
                        dateRange = getLastWeekRange();
                        tvWhatDate.setText(getResources().getString(R.string.last_week));
                        break;
                    case 3:
                        dateRange = getThisMonthRange();
                        tvWhatDate.setText(getResources().getString(R.string.this_month));
                        break;
                    case 4:
                        dateRange = getLastMonthRange();
                        tvWhatDate.setText(getResources().getString(R.string.last_month));
                        break;
                    default:
                        break;
                }
                // Sent after dateRange is replaced, so the request and the label always describe
                // the same preset.
                requestReport(dateRange[0], dateRange[1]);
                dialog.cancel();
            }
        });
    }
}
