/*
 * Lets a driver pick a payment-type filter and a start and end date-time, then requests a ticket
 * report over a socket and opens a detail screen with the result. onCreate fills the spinner and
 * presets today's 00:00 to 23:59 range into the two date text views, which then hold the chosen
 * dates as "yyyy/MM/dd HH:mm" text that the picker dialog reads from and writes back to.
 * onViewClick converts that text, checks the order of the two dates, shows progress and sends a
 * "listTicketsReport" request. onSocketResponse then closes the progress on failure or passes the
 * model to showReport. Each date view disables its own clicks while its dialog is open; the
 * cancel, now and back-cancel paths and saveDateTime re-enable both.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.DateFormatter;
import unnamed.DateSetListener;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.ErrorLogger;
import unnamed.JsonRequestBuilder;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.StringSpinnerAdapter;

public class ReportActivity extends BaseDriverActivity {

    @BindView(R.id.spnPaymentType)
    Spinner spnPaymentType;

    @BindView(R.id.tvStartDate)
    TextView tvStartDate;

    @BindView(R.id.tvEndDate)
    TextView tvEndDate;

    /**
     * Set by onViewClick to the "yyyy-MM-dd HH:mm:ss" strings it sends and reused by showReport as
     * extras, so they hold the last submitted range, not what the text views show now.
     */
    String startDate;
    String endDate;

    /**
     * Read from the launching intent's "currency" extra in onCreate and passed both into the
     * report request and on to the detail screen; null when the extra is absent.
     */
    private String currency;
    @Override
    public int getLayoutResId() {
        return R.layout.report_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected position, not the label text, is what onViewClick and showReport send, so
        // the order of this array decides the type value in the request and in the detail extras.
        String[] stringList = {getResources().getString(R.string.all),
                getResources().getString(R.string.personal_card),
                getResources().getString(R.string.text_cash2),
                getResources().getString(R.string.canceled),
                getResources().getString(R.string.noshow),
                getResources().getString(R.string.incident),
                getResources().getString(R.string.fleet_card),
                getResources().getString(R.string.mDispatcher_card),
                getResources().getString(R.string.corporate_card),
                getResources().getString(R.string.direct_billing),
                getResources().getString(R.string.corporate_prepaid),
                getResources().getString(R.string.qr_payment),
                getResources().getString(R.string.apple_pay)
        };
        ArrayAdapter<String> adapter  = new StringSpinnerAdapter(this, R.layout.item_spinner_cab, stringList);
        adapter.setDropDownViewResource(R.layout.item_spinner_cab);
        spnPaymentType.getLayoutParams();
        spnPaymentType.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Action 0 fills both views with today from 00:00 to 23:59, so a report can be requested
        // without opening a picker.
        presetDates(0);
        Intent intent = getIntent();
        currency = intent.getStringExtra("currency");
    }

    /* action
     * 0: full day: 0:0 -> 23:59
     * 1: set StartDate by current time
     * 2: set EndDate by current time
     */
    private void presetDates(int action) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding one gives the month number used in the text;
        // index 2 becomes 3 and is padded to "03" below.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH) ;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int minute = calendar.get(Calendar.MINUTE) ;
        // Padding to two digits makes the built string match the MM, dd, HH and mm fields of the
        // pattern: 9 becomes "09" and 12 stays "12".
        String sHour = (hour < 10) ? "0" + hour : String.valueOf(hour);
        String sMinute = (minute < 10) ? "0" + minute : String.valueOf(minute);
        String sMonth = (month < 10) ? "0" + month : String.valueOf(month);
        String sDay = (day < 10) ? "0" + day : String.valueOf(day);
        // The built text is parsed and formatted again with this same pattern, so the views always
        // end up in the exact form showCalendar parses back.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
        // Any action other than 0, 1 or 2 leaves both views unchanged.
        if(action == 0){
            Date startDate;
            Date endDate;
            try {
                startDate = dateFormatter.parse((year + "/" + sMonth + "/" + sDay + " " + "00:00"));
                endDate = dateFormatter.parse((year + "/" + sMonth + "/" + sDay + " " + "23:59"));
                setStartDate(dateFormatter.format(startDate));
                setEndDate(dateFormatter.format(endDate));
            } catch (ParseException e) {
                ErrorLogger.printStackTrace(e);
            }
        }else if(action == 1){
            Date date;
            try {
                // Only the start view changes here; the end view keeps its value, so the start can
                // end up later than the end, which onViewClick then rejects with a toast.
                date = dateFormatter.parse((year + "/" + sMonth + "/" + sDay + " " + sHour + ":" + sMinute));
                setStartDate(dateFormatter.format(date));
            } catch (ParseException e) {
                ErrorLogger.printStackTrace(e);
            }
        }else if(action == 2){
            Date date;
            try {
                date = dateFormatter.parse((year + "/" + sMonth + "/" + sDay + " " + sHour + ":" + sMinute));
                setEndDate(dateFormatter.format(date));
            } catch (ParseException e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Builds a date-and-time dialog seeded from the current text of the chosen view, with Set
     * handled by DateSetListener, Now by presetDates and Cancel by just closing.
     */
    public void showCalendar(final boolean isStartDate) {
        AlertDialog.Builder alertDialog = DialogHelper.getBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null, false);
        alertDialog.setView(dialogView);
        DatePicker datePicker = dialogView.findViewById(R.id.dialog_datepicker);
        TimePicker timePicker = dialogView.findViewById(R.id.dialog_timepicker);
        // Only the display follows the stored 24-hour preference; getCurrentHour still yields 0 to
        // 23 for saveDateTime either way.
        timePicker.setIs24HourView(DatabaseManager.getInstance(this).is24h());
        // This Calendar is handed to DateSetListener; saveDateTime overwrites only year through
        // minute, so seconds and milliseconds left in it carry over but don't show in the
        // minute-level text.
        final Calendar calendar = Calendar.getInstance();
        int year    = calendar.get(Calendar.YEAR);
        int month   = calendar.get(Calendar.MONTH);
        int day     = calendar.get(Calendar.DAY_OF_MONTH);
        int hour    = calendar.get(Calendar.HOUR_OF_DAY);
        int minute  = calendar.get(Calendar.MINUTE);

        // If the view's text doesn't parse, the exception is logged, setTime is never reached, and
        // the pickers start from the current moment instead.
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
            Date date;

            if(isStartDate){
                date = dateFormatter.parse(tvStartDate.getText().toString());
            }else{
                date = dateFormatter.parse(tvEndDate.getText().toString());
            }
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            hour = calendar.get(Calendar.HOUR_OF_DAY);

            minute = calendar.get(Calendar.MINUTE);

        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }


        alertDialog.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                    tvEndDate.setClickable(true);
                    tvStartDate.setClickable(true);
                }).setPositiveButton(getString(R.string.set), new DateSetListener(this, calendar, datePicker, timePicker, isStartDate))
                .setNeutralButton(getString(R.string.now_picker),
                        (dialog, which) -> {
                            // Now fills only the side being edited, through presetDates 1 or 2,
                            // and ignores whatever the pickers show.
                            if (isStartDate) {
                                presetDates(1);
                            } else {
                                presetDates(2);
                            }
                            dialog.dismiss();
                            tvEndDate.setClickable(true);
                            tvStartDate.setClickable(true);
                        });
        AlertDialog dialog = alertDialog.create();
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // The dialog is created before this so the listener can reach its positive button and
        // enable it whenever the date changes.
        datePicker.init(year, month, day, (view, year1, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();
            newDate.set(year1, monthOfYear, dayOfMonth);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        });
        // Turning off touch-outside dismissal keeps the dialog from closing without running a
        // handler that restores clickability. Back-button cancellation goes through the cancel
        // listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> {
            tvEndDate.setClickable(true);
            tvStartDate.setClickable(true);
        });
        dialog.show();
    }

    /**
     * newDate is the caller's Calendar, not a copy, so the picked year, month, day, hour and
     * minute are written into it in place before it is formatted.
     */
    public final void saveDateTime(Calendar calendar, DatePicker datePicker, TimePicker timePicker, boolean isStartDate, DialogInterface dialog, int which) {
        Calendar newDate = calendar;
        newDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
        // Using the default time zone, the same one the pickers and the text parsing use, keeps
        // the written text equal to the picked wall-clock time.
        dateFormatter.setTimeZone(TimeZone.getDefault());
        if (isStartDate){
            setStartDate(dateFormatter.format(newDate.getTime()));
        }else {
            setEndDate(dateFormatter.format(newDate.getTime()));
        }
        // Closing the dialog and re-enabling both views here mirrors the cancel and now handlers,
        // so the date views don't stay unclickable after a Set.
        dialog.dismiss();
        tvEndDate.setClickable(true);
        tvStartDate.setClickable(true);
    }


    private void setStartDate(String dateString){
        tvStartDate.setText(dateString);
    }

    private void setEndDate(String dateString){
        tvEndDate.setText(dateString);
    }

    @OnClick(R.id.tvStartDate)
    protected void onStartDateClick() {
        // Disabling the view before opening the dialog stops a second tap from opening another
        // dialog until one of the dialog's exits re-enables it.
        tvStartDate.setClickable(false);
        showCalendar(true);
    }

    @OnClick(R.id.tvEndDate)
    protected void onEndDateClick() { tvEndDate.setClickable(false); showCalendar(false); }

    @OnClick(R.id.btnViewReport)
    protected void onViewClick() {
        // pareDateReport must yield "yyyy-MM-dd HH:mm:ss" text, since the parse below throws
        // otherwise, and that ParseException is only logged, so the tap then has no visible
        // effect.
        startDate = DateFormatter.pareDateReport(tvStartDate.getText().toString());
        endDate = DateFormatter.pareDateReport(tvEndDate.getText().toString());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        Date sDate;
        Date eDate;
        try {
            sDate = dateFormatter.parse(startDate);
            eDate = dateFormatter.parse(endDate);
            // Equal times pass, so a zero-length range is sent; start 10:00 with end 10:00 is
            // accepted, while start 10:01 with end 10:00 shows the end-date error.
            if(sDate.before(eDate) || sDate.equals(eDate)) {
                startDate = dateFormatter.format(sDate);
                endDate = dateFormatter.format(eDate);
                // This progress is closed by onSocketResponse on a failed response, or by
                // showReport otherwise.
                DialogHelper.showProgress(this);
                HashMap<String, String> userIDAndFleetID = DatabaseManager.getInstance(this).getUserIdAndFleetId();
                JSONObject jsonObject = JsonRequestBuilder.getJSONGetListReport(userIDAndFleetID.get("userId"),
                        userIDAndFleetID.get("fleetId"), startDate,
                        endDate, spnPaymentType.getSelectedItemPosition(), 0, 20, currency);
                SocketRequest request = new SocketRequest(jsonObject, "listTicketsReport", this);
                callSocket(request);
            } else {
                DialogHelper.showToast(this, getString(R.string.error_choose_end_date), false);
            }
        } catch (ParseException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {
        // A failed response closes the progress shown in onViewClick and returns.
        if(!response.isSuccess()){
            DialogHelper.closeMessage();
            return;
        }
        // Only "listTicketsReport" is handled; any other successful action is left without effect
        // here.
        switch (action) {
            case "listTicketsReport": {
                showReport(response.getModel());
                break;
            }
        }
    }

    private void showReport(Object response){
        try {
            // Closing progress first means it is gone in every outcome, including a JSONException
            // thrown further down.
            DialogHelper.closeMessage();
            JSONObject jsonObject = new JSONObject(response.toString());
            // A missing returnCode counts as 500 and falls to the default branch, which shows the
            // connection error.
            String returnCode = jsonObject.has("returnCode") ? jsonObject.getString("returnCode") : "500";

            // 200 with a non-empty "ticket" array opens the detail screen; 200 with an empty array
            // and 405 both show the no-result toast.
            switch(Integer.parseInt(returnCode))
            {
                case 200:
                {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                    JSONArray jsonArray = jsonObject1.getJSONArray("ticket");
                    if (jsonArray.length() != 0) {
                        Intent intent = new Intent(this, ReportDetailActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing detail screen in the task is
                        // brought back with everything above it closed, instead of another copy
                        // being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The whole "response" object is passed as text, not just the ticket array
                        // checked above.
                        intent.putExtra("model", jsonObject.getJSONObject("response").toString());
                        intent.putExtra("type", spnPaymentType.getSelectedItemPosition());
                        intent.putExtra("startDate", startDate);
                        intent.putExtra("endDate", endDate);
                        intent.putExtra("timezone", endDate);
                        intent.putExtra("currency", currency);
                        startActivity(intent);
                    } else {
                        DialogHelper.showToast(this, getString(R.string.no_result_found), false);
                    }
                    break;
                }

                case 405:
                {
                    DialogHelper.showToast(this, getString(R.string.no_result_found), false);
                    break;
                }

                default:
                {
                    DialogHelper.showToast(this, getString(R.string.error_connection), false);
                    break;
                }
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }
}
