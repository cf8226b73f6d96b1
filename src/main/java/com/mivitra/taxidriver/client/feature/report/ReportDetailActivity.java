/*
 * Shows a driver's earnings report: the "model" intent extra is parsed into a first page of report
 * items plus a totals receipt, which fill a list adapter and a header of column totals. Later
 * pages come over the socket as "listTicketsReport" replies. onScroll asks for the next page only
 * when the last page came back full, and pull-to-refresh clears the adapter and starts again at
 * offset 0. The email menu action opens a dialog that sends a "sendMailApp" request. Both kinds of
 * reply arrive in onSocketResponse, which dispatches on the event name. The paging state is shared
 * through offset and loading, and the email address is kept in emailAddress until its reply
 * arrives.
 */
package com.mivitra.taxidriver.client.feature.report;

import com.google.gson.Gson;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.DatabaseManager;
import unnamed.EmailValidator;
import unnamed.ErrorLogger;
import unnamed.LocaleUtils;
import unnamed.NumberFormatter;
import unnamed.ReportItem;
import unnamed.ReportItemAdapter;
import unnamed.RideReceipt;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.TicketsResponse;
import unnamed.JsonRequestBuilder;

public class ReportDetailActivity extends BaseDriverActivity implements AbsListView.OnScrollListener {

    //list
    private int offset = 0;
    /**
     * pageSize and offset together mark the page window sent by requestReportPage. onScroll treats
     * "adapter count == offset + pageSize" as proof that the last page was full. For example,
     * after the first 20 items, 20 == 0 + 20, so offset becomes 20 and the next page is requested.
     */
    private int pageSize = 20;
    /**
     * Stays null while the initial JSON fails to parse or holds no items, until a list reply brings
     * items. The refresh listener and onScroll check for null before using it.
     */
    ReportItemAdapter adapter;

    @BindView(R.id.lvAllReport) ListView lvReport;
    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
    /**
     * Made visible by every list request, and hidden again on a failed reply or on any list
     * reply.
     */
    @BindView(R.id.pbReport) View mProgressBar;
    /**
     * Shown when any socket reply fails. Tapping it re-sends the list request for the current
     * offset through onRetryLoad.
     */
    @BindView(R.id.tvNoResultLM) TextView tvNoResultLM;

    // header
    @BindView(R.id.tvTotalNumberOfReceiptAll) TextView tvNumOfReceipt;
    /**
     * Header total views, filled only by bindReportTotals. Optional columns are hidden there when
     * their fee type is inactive.
     */
    @BindView(R.id.tvTotalMoneyFareAll) TextView tvTotalFare;
    @BindView(R.id.tvTotalMoneyBookFeeAll) TextView tvTotalBookingFee;
    @BindView(R.id.tvTotalMoneyMeetDriverAll) TextView tvTotalMoneyMeetDriverAll;
    @BindView(R.id.tvTotalRushHourAll) TextView tvTotalRushHour;
    @BindView(R.id.tvTotalHeavyTraficAll) TextView tvTotalHeavyTraffic;
    @BindView(R.id.tvTotalMoneyASurchargeAll) TextView tvTotalAirport;
    @BindView(R.id.tvTotalPromoAll) TextView tvTotalPromo;
    @BindView(R.id.tvTotalAll) TextView tvTotal;
    @BindView(R.id.tvTotalNetEarning) TextView tvTotalNetEarning;
    @BindView(R.id.tvTotalTipsAll) TextView tvTotalTip;
    @BindView(R.id.tvTotalSubtotalAll) TextView tvTotalSubtotalAll;
    @BindView(R.id.tvTotalTaxAll) TextView tvTotalTaxAll;
    @BindView(R.id.tvTotalOtherAll) TextView tvTotalOtherFeesAll;
    @BindView(R.id.tvTotalTechFeeAll) TextView tvTotalTechFeeAll;
    @BindView(R.id.tvTotalGrossEarning) TextView tvTotalGrossEarning;
    @BindView(R.id.tvTotalRidePay) TextView tvTotalRidePay;
    @BindView(R.id.tvTotalTransactionFee) TextView tvTotalTransactionFee;
    @BindView(R.id.tvTotalTollFeeAll) TextView tvTotalTollFeeAll;
    @BindView(R.id.tvTotalDeduc) TextView tvTotalDeduc;
    @BindView(R.id.tvTotalAddlAll) TextView tvTotalAddlAll;

    /**
     * Set by ReportDetailActivity$$InjectAdapter.injectMembers. setTitleForType writes the screen
     * title into it.
     */
    @Inject ActionBar actionBar;
    /**
     * True from the moment onScroll requests a page until handleTicketsResponse or a failed reply
     * clears it. This blocks repeat requests while scroll events keep arriving.
     */
    private boolean loading;
    /**
     * Holds the address from the dialog's confirm step, so the success toast for the later
     * "sendMailApp" reply can name it.
     */
    private String emailAddress;
    /**
     * Totals receipt parsed from the intent, given to an adapter created from a later list reply.
     */
    private RideReceipt reportTotal;

    @Override
    public int getLayoutResId() {
        return R.layout.report_details_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm;
        Configuration conf;
        Resources resources = getResources();
        dm = resources.getDisplayMetrics();
        conf = resources.getConfiguration();
        // Forces the locale from LocaleUtils onto both the activity's resources and the base
        // context's resources. This happens before any getString call or label text below, so
        // titles, header labels and column titles all use that locale.
        conf.locale =  LocaleUtils.getSupportLocale(this);
        resources.updateConfiguration(conf, dm);
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());
        List<ReportItem> listReport;
        RideReceipt total;
        try{
            // The extra must be a JSON object string with "ticket" and "total" keys. A
            // JSONException at any step skips the adapter, currency and totals setup, but the rest
            // of onCreate still runs.
            JSONObject object = new JSONObject(getIntent().getStringExtra("model"));
            listReport = ReportItem.get(object.get("ticket"));
            Gson converter = new Gson();
            total = converter.fromJson(object.getString("total"), RideReceipt.class);
            reportTotal = total;
            // Here only a non-empty first page creates the adapter and attaches the scroll listener.
            // With no items there is no paging until a reply brings items, and the currency labels
            // keep their layout text.
            if (listReport != null && !listReport.isEmpty()) {
                String currency = getIntent().getStringExtra("currency");
                String mCurrency = NumberFormatter.getCurrency(currency).getSymbol();
                // Wraps the currency symbol in brackets, so a symbol "$" becomes "($)" on every
                // currency label.
                String tvCurrency = "(" + mCurrency + ")";
                setCurrencySymbol(tvCurrency);
                adapter = new ReportItemAdapter(this, listReport);
                // The adapter also receives the totals receipt, alongside the item list.
                adapter.setReportModel(total);
                lvReport.setAdapter(adapter);
                lvReport.setOnScrollListener(this);
                // The converter may yield null, and in that case the header totals stay as the
                // layout left them.
                if(total != null) {
                    bindReportTotals(currency, total);
                }
            }
        }catch(JSONException e){
            ErrorLogger.printStackTrace(e);
        }

        // Clears the shown items and resets offset to 0 so that requestReportPage fetches the
        // first page again. Without the reset, the request would skip pages, and onScroll's count
        // check would no longer match offset + pageSize.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            offset = 0;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            requestReportPage();
        });
        // A missing extra defaults to 0, which gives the "all" title. The same code is sent as the
        // payment type in the list and email requests.
        int type = getIntent().getIntExtra("type", 0);
        setTitleForType(type);

        //header title
        ((TextView)findById(R.id.tvBID)).setText(R.string.bookID);
        ((TextView)findById(R.id.tvBC)).setText(R.string.bFee);
        ((TextView)findById(R.id.tvSTax)).setText(R.string.sale_tax);
        ((TextView)findById(R.id.tvTp)).setText(R.string.tips_amt);
        ((TextView)findById(R.id.tvBBFF)).setText(R.string.bFare);
        ((TextView)findById(R.id.ttDate)).setText(R.string.text_Date);
        ((TextView)findById(R.id.ttAFee)).setText(R.string.airport_surcharge);
        ((TextView)findById(R.id.ttMeetDriver)).setText(R.string.meet_driver);
        ((TextView)findById(R.id.ttRushHour)).setText(R.string.rhour);
        ((TextView)findById(R.id.ttTrafic)).setText(R.string.htraffic);
        ((TextView)findById(R.id.ttOtherFee)).setText(R.string.other_fee);
        ((TextView)findById(R.id.ttSubtotal)).setText(R.string.sub_total);
        ((TextView)findById(R.id.ttTechFee)).setText(R.string.tech_fe);
        ((TextView)findById(R.id.ttPromo)).setText(R.string.pro_code);
        ((TextView)findById(R.id.ttTotalAmount)).setText(R.string.total_amt);
        ((TextView)findById(R.id.ttNet)).setText(R.string.net_earning);

        ((TextView)findById(R.id.ttPaidBy)).setText(R.string.paidBy);
        ((TextView)findById(R.id.ttRidePay)).setText(R.string.ride_pay);
        ((TextView)findById(R.id.ttGrossEarning)).setText(R.string.gross);
        ((TextView)findById(R.id.ttTransactionFee)).setText(R.string.transaction_fee);
        ((TextView)findById(R.id.ttTollFee)).setText(R.string.toll_fee);
        ((TextView)findById(R.id.ttDeduc)).setText(R.string.driver_deduc);
        ((TextView)findById(R.id.ttAddlFee)).setText(R.string.addl_services);
    }

    /**
     * Writes the same bracketed symbol into every column's currency label. It is called only when
     * the first page is non-empty.
     */
    private void setCurrencySymbol(String currencyTv) {
        ((TextView) findById(R.id.tvCurFare)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurAirport)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurRush)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTraffic)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurBFee)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTip)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurPromo)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTotal)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurOther)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurSubtotal)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTechfee)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTax)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurMeetDriver)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurNetEarning)).setText(currencyTv);

        ((TextView) findById(R.id.tvCurRidePay)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurGrossEarning)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTransactionFee)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurTollFee)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurDeduc)).setText(currencyTv);
        ((TextView) findById(R.id.tvCurAddl)).setText(currencyTv);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a payment-type code from 0 to 12 to its title, so code 2 shows the cash title. Any
     * other code leaves the action bar title unchanged.
     */
    private void setTitleForType(int type) {
        switch (type) {
            case 0:
                actionBar.setTitle(getString(R.string.all));
                break;
            case 1:
                actionBar.setTitle(getString(R.string.personal_card));
                break;
            case 2:
                actionBar.setTitle(getString(R.string.text_cash));
                break;
            case 3:
                actionBar.setTitle(getString(R.string.canceled));
                break;
            case 4:
                actionBar.setTitle(getString(R.string.noshow));
                break;
            case 5:
                actionBar.setTitle(getString(R.string.incident));
                break;
            case 6:
                actionBar.setTitle(getString(R.string.fleet_card));
                break;
            case 7:
                actionBar.setTitle(getString(R.string.mDispatcher_card));
                break;
            case 8:
                actionBar.setTitle(getString(R.string.corporate_card));
                break;
            case 9:
                actionBar.setTitle(getString(R.string.direct_billing));
                break;
            case 10:
                actionBar.setTitle(getString(R.string.corporate_prepaid));
                break;
            case 11:
                actionBar.setTitle(getString(R.string.qr_payment));
                break;
            case 12:
                actionBar.setTitle(getString(R.string.apple_pay));
                break;
        }
    }

    /**
     * Always writes the receipt count and the main money totals, each formatted with the intent's
     * currency through NumberFormatter.roundNumberNoISO. Every optional column is either filled or
     * has its value, title and divider views set to GONE, which keeps the header free of blank
     * columns.
     */
    private void bindReportTotals(String currency, RideReceipt total) {
        tvNumOfReceipt.setText(String.valueOf(total.getTotalReceipts()));
        tvTotalFare.setText(NumberFormatter.roundNumberNoISO(currency, total.getFare()));
        tvTotalBookingFee.setText(NumberFormatter.roundNumberNoISO(currency, total.getPartnerCommission()));
        tvTotalPromo.setText(NumberFormatter.roundNumberNoISO(currency, total.getPromoAmount()));
        tvTotal.setText(NumberFormatter.roundNumberNoISO(currency, total.getTotal()));
        tvTotalSubtotalAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getSubTotal()));
        tvTotalNetEarning.setText(NumberFormatter.roundNumberNoISO(currency, total.getNetEarning()));
        tvTotalGrossEarning.setText(NumberFormatter.roundNumberNoISO(currency, total.getGrossEarning()));
        tvTotalRidePay.setText(NumberFormatter.roundNumberNoISO(currency, total.getRidePayment()));

        // Transaction Fee:
        if(DatabaseManager.getInstance(this).isShowTransactionFee()){
            // The transaction fee and driver deduction columns depend on flags held by
            // DatabaseManager, not on the receipt.
            tvTotalTransactionFee.setText(NumberFormatter.roundNumberNoISO(currency, total.getTransactionFee()));
        }else{
            // Hides all four views that make up this column. Hiding only the value would leave its
            // title and dividers showing.
            tvTotalTransactionFee.setVisibility(View.GONE);
            findById(R.id.viewTSF).setVisibility(View.GONE);
            findById(R.id.llTTTransaction).setVisibility(View.GONE);
            findById(R.id.btTSF).setVisibility(View.GONE);
        }

        // Driver Deduction
        if(DatabaseManager.getInstance(this).isShowDriverDeduc()){
            tvTotalDeduc.setText(NumberFormatter.roundNumberNoISO(currency, total.getDriveDeduction()));
        }else{
            tvTotalDeduc.setVisibility(View.GONE);
            findById(R.id.viewDeduc).setVisibility(View.GONE);
            findById(R.id.rltDriverDeduc).setVisibility(View.GONE);
            findById(R.id.btDeduc).setVisibility(View.GONE);
        }
        // From here on, each column's visibility comes from an "active" flag on the totals receipt
        // itself.
        if(total.getTechFeeActive()){
            tvTotalTechFeeAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getTechFee()));
        }else{
            findById(R.id.viewTF).setVisibility(View.GONE);
            findById(R.id.rlTitleTechFee).setVisibility(View.GONE);
            findById(R.id.viewTF2).setVisibility(View.GONE);
            tvTotalTechFeeAll.setVisibility(View.GONE);
        }

        if(total.isRushHourActive()){
            tvTotalRushHour.setText(NumberFormatter.roundNumberNoISO(currency, total.getRushHour()));
        }else{
            tvTotalRushHour.setVisibility(View.GONE);
            findById(R.id.vRH).setVisibility(View.GONE);
            findById(R.id.vRH2).setVisibility(View.GONE);
            findById(R.id.rlTitleRH).setVisibility(View.GONE);
        }

        if(total.isOtherFeeActive()){
            tvTotalOtherFeesAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getOtherFees()));
        }else{
            tvTotalOtherFeesAll.setVisibility(View.GONE);
            findById(R.id.rlTitleOT).setVisibility(View.GONE);
            findById(R.id.vOT).setVisibility(View.GONE);
            findById(R.id.vOT2).setVisibility(View.GONE);
        }

        if(total.isHeavyTrafficActive()){
            tvTotalHeavyTraffic.setText(NumberFormatter.roundNumberNoISO(currency, total.getHeavyTraffic()));
        }else{
            tvTotalHeavyTraffic.setVisibility(View.GONE);
            findById(R.id.rlTitleHeavy).setVisibility(View.GONE);
            findById(R.id.vHV).setVisibility(View.GONE);
            findById(R.id.vHV2).setVisibility(View.GONE);
        }

        if(total.isTaxActive() ){
            tvTotalTaxAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getTax()));
        }else{
            tvTotalTaxAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTax).setVisibility(View.GONE);
            findById(R.id.vTA).setVisibility(View.GONE);
            findById(R.id.vTA2).setVisibility(View.GONE);
        }

        if(total.isAirportActive()) {
            tvTotalAirport.setText(NumberFormatter.roundNumberNoISO(currency, total.getAirportSurcharge()));
        }else{
            tvTotalAirport.setVisibility(View.GONE);
            findById(R.id.rlTitleSurcharge).setVisibility(View.GONE);
            findById(R.id.vSC).setVisibility(View.GONE);
            findById(R.id.vSC2).setVisibility(View.GONE);
        }

        if(total.isMeetDriverActive()) {
            tvTotalMoneyMeetDriverAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getMeetDriverFee()));
        }else{
            tvTotalMoneyMeetDriverAll.setVisibility(View.GONE);
            findById(R.id.rlTitleMeetDriver).setVisibility(View.GONE);
            findById(R.id.vMD).setVisibility(View.GONE);
            findById(R.id.vMD2).setVisibility(View.GONE);
        }

        if(total.isTipActive()){
            tvTotalTip.setText(NumberFormatter.roundNumberNoISO(currency, total.getTip()));
        }else{
            tvTotalTip.setVisibility(View.GONE);
            findById(R.id.rlTip).setVisibility(View.GONE);
            findById(R.id.vTP).setVisibility(View.GONE);
            findById(R.id.vTP2).setVisibility(View.GONE);
        }

        if(total.isTollFeeActive()){
            tvTotalTollFeeAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getTollFee()));
        }else{
            tvTotalTollFeeAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee2).setVisibility(View.GONE);
        }

        if(total.isServiceActive()){
            tvTotalAddlAll.setText(NumberFormatter.roundNumberNoISO(currency, total.getServiceFee()));
        }else{
            tvTotalAddlAll.setVisibility(View.GONE);
            findById(R.id.rlTitleAddl).setVisibility(View.GONE);
            findById(R.id.vAddl).setVisibility(View.GONE);
            findById(R.id.vAddl2).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu that holds the email action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.action_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the email action, such as the home button, closes the screen. The
        // method always returns true, so the event counts as handled.
        if (item.getItemId() == R.id.action_email) {
            showSendEmailDialog();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of calling the superclass handler.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Scroll state is ignored, because paging and refresh gating are both driven from onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Builds the send-email dialog. On confirm, the address is trimmed and then checked first for
     * emptiness and then with EmailValidator, each failure showing its own toast. Only a valid
     * address shows progress and sends the request, and its reply is handled under "sendMailApp"
     * in onSocketResponse.
     */
    private void showSendEmailDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);

        DialogHelper.showMessageConfirm(this, view, R.string.cancel, R.string.send, () -> {
            emailAddress = edtEmailTo.getText().toString().trim();
            if (!TextUtils.isEmpty(emailAddress)) {
                if (EmailValidator.validate(emailAddress)) {
                    DialogHelper.showProgress(this);
                    int type = getIntent().getIntExtra("type", 0);
                    String currency = getIntent().getStringExtra("currency");
                    // The request reuses the date range, payment type and currency from the intent
                    // that opened this screen.
                    JSONObject object = JsonRequestBuilder.getJSONSendReport(emailAddress, getIntent().getStringExtra("startDate"), getIntent().getStringExtra("endDate"), type, currency);
                    callSocket(new SocketRequest(object, "sendMailApp", this));
                } else {
                    DialogHelper.showToast(this, getString(R.string.invalidate_email), false);
                }
            } else {
                DialogHelper.showToast(this, getString(R.string.null_email), false);
            }
        });
    }

    @Override
    public void onSocketResponse(String eventName, SocketResponse response) {
        // A failed reply, whatever its event name, stops the refresh spinner, clears loading, hides
        // the progress bar and shows the retry text. A failed email reply also closes its dialog.
        if (!response.isSuccess()) {
            if ("sendMailApp".equals(eventName)) {
                DialogHelper.closeMessage();
            }
            swipe_refresh_list.setRefreshing(false);
            loading = false;
            mProgressBar.setVisibility(View.GONE);
            tvNoResultLM.setVisibility(View.VISIBLE);
        } else {
            switch (eventName) {
                case "listTicketsReport":
                    handleTicketsResponse(response.getModel());
                    break;
                case "sendMailApp":
                    // Closes the DialogHelper message before the result toast appears.
                    DialogHelper.closeMessage();
                    JSONObject jSend = (JSONObject) response.getModel();
                    try {
                        // returnCode is compared as the string "200", and any other value shows
                        // the error toast. A missing key throws a JSONException, which is logged,
                        // and then no toast appears.
                        if ("200".equals(jSend.getString("returnCode"))) {
                            DialogHelper.showToast(this, getString(R.string.send_report_ok, emailAddress), true);
                        } else {
                            DialogHelper.showToast(this, getString(R.string.send_report_error), true);
                        }
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                    break;
            }
        }
    }

    /**
     * Retries the list request with the current offset, which is the page that just failed.
     */
    @OnClick(R.id.tvNoResultLM) void onRetryLoad() {
        requestReportPage();
    }

    /**
     * Stops the refresh spinner, hides the progress bar and clears loading before reading the
     * return code, so a later scroll can request again whatever the outcome. Code 200 appends the
     * page, 405 reports no results, and every other code shows a connection error.
     */
    private void handleTicketsResponse(Object obj) {
        swipe_refresh_list.setRefreshing(false);
        loading = false;
        mProgressBar.setVisibility(View.GONE);

        TicketsResponse ticketsResponse = TicketsResponse.get(obj);
        int returnCode = ticketsResponse.getReturnCode();
        switch (returnCode) {
            case 200:
                List<ReportItem> listReport = ticketsResponse.getTicket();
                if (listReport == null || listReport.isEmpty())
                    break;
                // Appending grows the adapter count. A full page, such as 20 items at offset 20,
                // makes the count 40 == 20 + 20, so paging continues. A short page of 7 makes it
                // 27, and paging stops.
                if (adapter == null) {
                    adapter = new ReportItemAdapter(this, listReport);
                    adapter.setReportModel(reportTotal);
                    lvReport.setAdapter(adapter);
                    lvReport.setOnScrollListener(this);
                } else {
                    adapter.addAll(listReport);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 405:
                DialogHelper.showToast(this, getString(R.string.no_result_found), false);
                break;
            default:
                DialogHelper.showToast(this, getString(R.string.error_connection), false);
        }
    }

    /**
     * Sends one list request for the page at the current offset with pageSize items. The user and
     * fleet ids come from DatabaseManager, and the dates, type and currency come from the
     * intent.
     */
    private void requestReportPage() {
        mProgressBar.setVisibility(View.VISIBLE);
        tvNoResultLM.setVisibility(View.GONE);
        String startDate  = getIntent().getStringExtra("startDate");
        String endDate = getIntent().getStringExtra("endDate");
        String currency = getIntent().getStringExtra("currency");
        int paymentType  = getIntent().getIntExtra("type",0);
        HashMap<String, String> ids = DatabaseManager.getInstance(this).getUserIdAndFleetId();
        // offset is read when the request is built, so callers must update it before calling this
        // method, as the refresh listener and onScroll do.
        JSONObject object = JsonRequestBuilder.getJSONGetListReport(ids.get("userId"), ids.get("fleetId"), startDate, endDate,paymentType,offset, pageSize, currency);
        callSocket(new SocketRequest(object,"listTicketsReport", this));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests the next page only when three things hold: the last row is visible, the last
        // page was full, and no request is in flight. For example, with 20 rows, first visible 12
        // and 8 visible, 12 + 8 == 20 and the count 20 == 0 + 20.
        if (adapter != null && visibleItemCount + firstVisibleItem == totalItemCount && adapter.getCount() == offset + pageSize && !loading) {
            offset += pageSize;
            loading = true;
            requestReportPage();
        }

        // Allows pull-to-refresh only when the list is at its very top. A downward swipe elsewhere
        // in the list scrolls it instead of refreshing.
        if (firstVisibleItem == 0 && isListAtTop()) {
            swipe_refresh_list.setEnabled(true);
        } else {
            swipe_refresh_list.setEnabled(false);
        }
    }

    /**
     * Returns true when the list has no children or its first child's top sits exactly at 0.
     * Checking firstVisibleItem == 0 alone would also accept a first row that is partly scrolled
     * off.
     */
    private boolean isListAtTop() {
        boolean fixPosition = true;
        if (lvReport.getChildCount() == 0) {
            fixPosition = true;
        } else if (lvReport.getChildAt(0).getTop() != 0) {
            fixPosition = false;
        }
        return fixPosition;
    }
}
