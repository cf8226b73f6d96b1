/*
 * Shows an incoming job offer to the driver, counts down the time left to answer, and reports the
 * driver's choice to the server over the socket. onCreate reads the RideBooking from the "rq"
 * extra, fills the screen through showBook, starts the countdown and sends a "received" message.
 * The accept and decline buttons then send "accept", "acceptPre" or "deny". Replies arrive in
 * onSocketResponse, which routes them to handlers that update the local booking record through
 * DatabaseManager and then either return to QUpMainActivity or close. The accepted flag and
 * remainingSeconds are shared by the click handlers, the timer and the socket replies.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.BaseDriverActivity;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.DatabaseManager;
import unnamed.RideBooking;
import unnamed.ReturnResult;
import unnamed.SocketResponse;
import unnamed.NotificationHandler;
import unnamed.DateFormatter;
import unnamed.DialogHelper;
import unnamed.NumberFormatter;
import unnamed.AlertHelper;
import unnamed.BookEvent;

/**
 * @description responsible for handling book information
 */
public class RequestActivity extends BaseDriverActivity {

    @BindView(R.id.tvCountDown)
    TextView tvCountDown;

    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;

    @BindView(R.id.draw_affiliate)
    ImageView draw_affiliate;

    @BindView(R.id.draw_ride_sharing)
    ImageView draw_ride_sharing;

    @Inject
    ActionBar actionBar;

    /**
     * Seconds left to answer. onTick rewrites it every second, so a restarted countdown resumes
     * from where the last one stopped rather than from the full interval.
     */
    private long remainingSeconds;

    /**
     * Only one timer is kept; startCountDown cancels the current one before creating another.
     */
    private CountDownTimer countDownTimer;

    private RideBooking book;

    /**
     * Matched in onRequestPermissionsResult against the calendar permission request made after a
     * reservation is accepted.
     */
    private final int permissionRequestCode = 102;


    /**
     * True from the moment an accept is sent until its reply or a failed response arrives. While
     * it is true, onNoClick does nothing, so an offer cannot be declined while its accept is in
     * flight.
     */
    private boolean accepted = false;

    /**
     * Returns null when no booking has been read yet, for example before onCreate has run.
     */
    public String getBookId() {
        return book != null ? book.getBookId() : null;
    }

    public boolean isIsAccepted() {
        return accepted;
    }

    public void setIsAccepted(boolean accepted) {
        this.accepted = accepted;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.request_activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A relaunch from the recent-apps list would show an offer that may already be stale. An
        // unassigned booking is deleted locally and the driver is sent back to the main screen
        // instead; assigned jobs keep their record. CLEAR_TOP drops any activities above the main
        // one.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            book = (RideBooking) getIntent().getSerializableExtra("rq");
            if (book != null && !book.isAssignedJob()) {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
            }
            Intent intent = new Intent(this, QUpMainActivity.class);
            intent.putExtra("event", new AppEvent(1));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // Read again here because the branch above returns early; every later step assumes the
        // extra is present and non-null.
        book = (RideBooking) getIntent().getSerializableExtra("rq");

        showBook(book);

        //start countdown
        remainingSeconds = Integer.parseInt(book.getOfferInterval()) / 1000;
        // The offer interval is a millisecond string turned into whole seconds by the line above.
        // For "30000" the timer starts at 30 and counts down once per second.
        startCountDown();

        //start sound, vibrate
        AlertHelper.soundRequest(this);
        AlertHelper.vibrate(this);

        //send socket to show that client received job offer
        try {
            // Tells the server that the offer reached this device. A JSON failure is only logged,
            // and the offer screen still opens.
            JSONObject dataObj =
                    new JSONObject()
                            .put("bookId", book.getBookId())
                            .put("bookFrom", book.getBookFrom());
            SocketRequest socketRequest = new SocketRequest(dataObj, "received", null);
            socketRequest.setMode(3);
            callSocket(socketRequest);
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }

        // Assigned jobs cannot be accepted or declined here. Both buttons are hidden, and only the
        // Up arrow enabled below closes the screen.
        if (book.isAssignedJob()) {
            findById(R.id.btnNoThanksRequest).setVisibility(View.GONE);
            findById(R.id.btnAcceptJob).setVisibility(View.GONE);
        }

        actionBar.setDisplayHomeAsUpEnabled(book.isAssignedJob());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the offer can appear over the lock screen.
        wakeScreenIfOff();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void wakeScreenIfOff() {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The window flags are added only while the screen is off, letting the offer wake the
        // device and show over the keyguard.
        if (!powerManager.isScreenOn()) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    private void showBook(RideBooking book) {

        ((TextView) findById(R.id.tvCarType)).setText(book.getVehicleType());

        // A name of "--- ---" leaves the passenger field as the layout defines it. A rank of 1
        // adds a star icon to the right of the name.
        if (!"--- ---".equals(book.getPsgName())) {
            ((TextView) findById(R.id.tvPassRequest)).setText(book.getPsgName());
            if (book.getRank() == 1) {
                ((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablePadding(8);
                ((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
            }
        }

        ((TextView) findById(R.id.tvNote)).setText(book.getNote());
        ((TextView) findById(R.id.tvAddressFromRequest)).setText(book.getPickup().getAddress());

        // The label stays one-way unless typeMode is 1 to 4. Mode 3 takes the package rate name
        // from the booking instead of a string resource.
        String typeLabel = getString(R.string.one_way);
        // Pricing type 1 shows both affiliate icons; any other value hides them.
        if (book.getPricingType() == 1) {
            imvAffiliateBook.setVisibility(View.VISIBLE);
            draw_affiliate.setVisibility(View.VISIBLE);
        } else {
            imvAffiliateBook.setVisibility(View.GONE);
            draw_affiliate.setVisibility(View.GONE);
        }


        if (book.isDispatchRideSharing()) {
            draw_ride_sharing.setVisibility(View.VISIBLE);
        } else {
            draw_ride_sharing.setVisibility(View.GONE);
        }

        switch (book.getTypeMode()) {
            case 1:
                typeLabel = getString(R.string.from_air);
                break;
            case 2:
                typeLabel = getString(R.string.to_air);
                break;
            case 3:
                typeLabel = book.getPackageRateName();
                break;
            case 4:
                typeLabel = getString(R.string.round_trip);
                break;
        }

        boolean isDes;
        // A non-empty pickup time marks an in-advance booking: it gets the in_advance title, the
        // ETA block is hidden, and the pickup time is formatted in the pickup's timezone.
        // Otherwise the on-demand title is used. Each case reads its own hide-destination setting
        // for the vehicle type.
        if (!TextUtils.isEmpty(book.getPickUpTime())) {
            isDes = DatabaseManager.getInstance(this).isHideDesRV(book.getVehicleType());
            setTitle(getString(R.string.in_advance, typeLabel));
            findById(R.id.containETA).setVisibility(View.GONE);

            String timeRequest = DateFormatter.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), this);
            ((TextView) findById(R.id.tvTimeRequest)).setText(timeRequest);
        } else {
            isDes = DatabaseManager.getInstance(this).isHideDesOD(book.getVehicleType());
            setTitle(getString(R.string.on_demand_type, typeLabel));
        }

        // The estimate row is visible only when the vehicle type has the isEb setting and the fare
        // is positive. The text is filled in either way.
        final boolean isEb = DatabaseManager.getInstance(this).isEb(book.getVehicleType());
        findById(R.id.llEstimate).setVisibility(isEb && book.getFare() > 0.0 ? View.VISIBLE : View.GONE);
        ((TextView) findById(R.id.tvEstimate)).setText(NumberFormatter.roundNumber(book.getCurrencyISO(), book.getFare()));

        // Destination details appear only when the setting does not hide them. Of several extra
        // destinations, only the first address is shown.
        if (!isDes && book.getDestination() != null) {
            if (!TextUtils.isEmpty(book.getDestination().getAddress())){
                findById(R.id.containDes).setVisibility(View.VISIBLE);
                ((TextView) findById(R.id.tvAddressToRequest)).setText(book.getDestination().getAddress());
            }
            if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
                findViewById(R.id.imvExtraDestination).setVisibility(View.VISIBLE);
                findViewById(R.id.tvAddressExtraDestinationRequest).setVisibility(View.VISIBLE);
                ((TextView) findById(R.id.tvAddressExtraDestinationRequest)).setText(book.getExtraDestination().get(0).getAddress());
            }
        }

        if (book.getEstimate() > 0.0F) {
            // The estimate is cast to int before the division, so the minute count is truncated:
            // 150.9 becomes 150 and then "2".
            String eta = String.valueOf((int) book.getEstimate() / 60);
            ((TextView) findById(R.id.tvTimeFromCar)).setText(String.format("%s %s", eta, getString(R.string.minutes)));
        } else {
            ((TextView) findById(R.id.tvTimeFromCar)).setText("N/A");
        }

        String distance;
        // The distance is divided by 1609.344 for miles or by 1000 for kilometres, so it is
        // treated as metres. For example, 3218.688 becomes 2.0 miles, or 3.218688 km, before
        // rounding.
        if (book.getDistance() > 0.0) {
            String unit = DatabaseManager.getInstance(this).getUnitDistance();
            double dis = book.getDistance();
            if ("mi".equals(unit)) {
                dis = dis / 1609.344;
                distance = String.format("%s %s", NumberFormatter.roundNumber(dis), getString(R.string.mile));
            } else {
                dis = dis / 1000.0;
                distance = String.format("%s %s", NumberFormatter.roundNumber(dis), getString(R.string.km));
            }
        } else {
            distance = "N/A";
        }
        ((TextView) findById(R.id.tvDisFromCar)).setText(distance);
    }

    /**
     * Booking updates from the event bus refresh only the note, and only when isContinue() returns
     * 4.
     */
    @Subscribe
    public void updateBookEvent(BookEvent bookEvent) {
        if (bookEvent.isContinue() == 4) {
            ((TextView) findById(R.id.tvNote)).setText(bookEvent.getBook().getNote());
        }
    }

    /**
     * Sound, vibration and the timer are stopped so that none of them outlive the screen. A
     * "queue" request carrying the whole booking is then sent on every destroy, whatever the
     * outcome.
     */
    @Override
    public void onDestroy() {
        AlertHelper.stopSound();
        AlertHelper.stopVibrate();

        cancelCountDown();

        sendQueueRequest();
        super.onDestroy();


    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Cancels any running timer first so that two timers never tick at once. The new timer is
     * built on the UI thread and runs for remainingSeconds; with 12 seconds left it shows 12, 11
     * and so on, once per second.
     */
    private void startCountDown() {
        cancelCountDown();
        runOnUiThread(() -> {
            countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    remainingSeconds = millisUntilFinished / 1000;
                    tvCountDown.setText(String.valueOf(remainingSeconds));
                }

                @Override
                public void onFinish() {
                    // On timeout an unassigned offer is removed locally, while assigned jobs keep
                    // their record. The screen then closes.
                    if (!book.isAssignedJob()) {
                        DatabaseManager.getInstance(RequestActivity.this).deleteBook(book.getBookId());
                    }
                    finish();
                }
            };
            countDownTimer.start();
        });
    }

    private void sendQueueRequest() {
        SocketRequest socketRequest = new SocketRequest(book, "queue", this);
        socketRequest.setMode(12);
        callSocket(socketRequest);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnAcceptJob)
    void onAcceptClick() {
        // Both branches send only the booking id. Reservations use "acceptPre" and all others use
        // "accept"; onSocketResponse routes the reply by that name.
        SocketRequest socketRequest = null;
        try {

            if (!book.isReservation()) {
                JSONObject dataObj = new JSONObject().put("bookId", book.getBookId());
                socketRequest = new SocketRequest(dataObj, "accept", this);
            } else {
                JSONObject dataObj = new JSONObject().put("bookId", book.getBookId());
                socketRequest = new SocketRequest(dataObj, "acceptPre", this);
            }

        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        // If the JSON could not be built, nothing is sent and the countdown keeps running.
        if (socketRequest == null) {
            return;
        }
        // The countdown stops and accepted is set before sending, so the offer can neither time
        // out nor be declined while the reply is awaited. A progress dialog covers the screen in
        // the meantime.
        cancelCountDown();
        accepted = true;
        DialogHelper.showProgress(this);
        callSocket(socketRequest);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnNoThanksRequest)
    void onNoClick() {
        // Declining removes the local booking before telling the server. The screen closes even if
        // the "deny" message could not be built.
        if (!accepted) {
            DatabaseManager.getInstance(this).deleteBook(book.getBookId());
            try {
                JSONObject dataObj = new JSONObject().put("bookId", book.getBookId());
                SocketRequest socketRequest = new SocketRequest(dataObj, "deny", null);
                socketRequest.setMode(3);
                callSocket(socketRequest);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen for an assigned job or when there is no booking. For a
        // normal offer it counts as declining.
        if (book == null || book.isAssignedJob()) {
            finish();
            return;
        }

        onNoClick();
    }

    private void handleAcceptResponse(Object object) {
        ReturnResult entity = ReturnResult.get(object);
        // Code 1 leaves the queue, marks the booking started with status 2 and returns to the main
        // screen with the booking. Code 2 drops the booking and shows a toast. Code 3 drops it,
        // restarts the countdown and shows a timeout message; dismissing the message or the timer
        // ending closes the screen. Other codes change nothing.
        switch (entity.getReturnCode()) {
            case 1: {
                DatabaseManager.getInstance(this).setJoinQueue(false);
                DatabaseManager.getInstance(this).updateStatusAndStartTrip(book.getBookId(), 2);
                openMainWithBooking();
            }
            break;
            case 2: {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                DialogHelper.showToast(this, R.string.accept_job_detail_changed, false);
                finish();
            }
            break;
            case 3: {
                startCountDown();
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                DialogHelper.showMessage(this, R.string.accept_job_time_out, this::finish);
            }
            break;
        }
    }


    /**
     * Returns to the main screen with AppEvent(1) carrying the booking, then closes this screen.
     */
    private void openMainWithBooking() {
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.putExtra("event", new AppEvent(1, book));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns to the main screen with AppEvent(4) and no booking, then closes this screen.
     */
    private void openMainScreen() {
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.putExtra("event", new AppEvent(4));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSocketResponse(String apiServiceName, SocketResponse response) {
        // Any failed reply restarts the countdown from the seconds left and clears accepted, so
        // the driver can accept or decline again.
        if (!response.isSuccess()) {
            startCountDown();
            if (accepted) {
                DialogHelper.closeMessage();
            }
            accepted = false;
            return;
        }
        switch (apiServiceName) {
            // Clears accepted and closes the shown dialog before the result code is handled.
            case "accept":
                accepted = false;
                DialogHelper.closeMessage();
                handleAcceptResponse(response.getModel());
                break;
            case "acceptPre":
                accepted = false;
                DialogHelper.closeMessage();
                handleAcceptPreResponse(response.getModel());
                break;
            case "startTrip":
                handleStartTripResponse(response.getModel());
                break;
            // A "deny" reply needs no handling, because onNoClick finishes the screen right after
            // sending it.
            case "deny":
                break;
        }
    }

    private void handleStartTripResponse(Object object) {
        // A missing "code" key leaves code at 0. That falls to the default branch, which deletes
        // the booking and shows an error message.
        JSONObject jsonObject = (JSONObject) object;
        int code = 0;
        try {
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        // Only code 1 keeps the booking, marking it started with status 2. Codes 2 and 3 and any
        // other value delete it and show a message whose dismissal closes the screen.
        switch (code) {
            case 1: {
                DatabaseManager.getInstance(this).updateStatusAndStartTrip(book.getBookId(), 2);
                openMainWithBooking();
            }
            break;
            case 2: {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                DialogHelper.showMessage(this, R.string.has_other_job, this::finish);
            }
            break;
            case 3: {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                DialogHelper.showMessage(this, R.string.driver_is_book_off, this::finish);
            }
            break;
            default: {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                DialogHelper.showMessage(this, R.string.error_cancel_job, this::finish);
            }
        }
    }

    private void handleAcceptPreResponse(Object object) {
        ReturnResult entity = ReturnResult.get(object);
        switch (entity.getReturnCode()) {
            case 1: {
                // A successful reservation accept either starts the trip at once when isStart is
                // set, or stores the booking with status 5 and adds a reminder. If the reminder
                // could not be added, the calendar permission is requested and navigation waits
                // for onRequestPermissionsResult. Otherwise the isCancelTripOnWay setting picks
                // between the two routes back to the main screen.
                if (entity.isStart()) {
                    DatabaseManager.getInstance(this).updateStatusAndStartTrip(book.getBookId(), 2);
                    DatabaseManager.getInstance(this).setJoinQueue(false);
                    openMainWithBooking();
                } else {
                    DatabaseManager.getInstance(this).updateStatus(book.getBookId(), 5);
                    boolean result = NotificationHandler.addRemind(RequestActivity.this, book);
                    if (!result) {
                        String[] permissionReminder = new String[]{
                                Manifest.permission.WRITE_CALENDAR,
                        };
                        ActivityCompat.requestPermissions(RequestActivity.this, permissionReminder, permissionRequestCode);
                    } else {
                        if (DatabaseManager.getInstance(RequestActivity.this).isCancelTripOnWay()) {
                            openMainWithBooking();
                        } else {
                            openMainScreen();
                        }
                    }
                }
            }
            break;
            // Code 2, and codes 3 and 4, delete the booking and restart the countdown while their
            // message is shown. Dismissing the message or the timer ending closes the screen.
            case 2: {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                startCountDown();
                DialogHelper.showMessage(this, R.string.accept_job_by_other_driver, this::finish);
            }
            break;
            case 3:
            case 4: {
                DatabaseManager.getInstance(this).deleteBook(book.getBookId());
                startCountDown();
                DialogHelper.showMessage(this, R.string.accept_job_time_out, this::finish);
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The reminder is retried only when the calendar request was granted. Either way, the
        // driver then leaves this screen by the same isCancelTripOnWay choice used after a
        // successful reminder.
        if (requestCode == permissionRequestCode && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            NotificationHandler.addRemind(RequestActivity.this, book);
        } else {
            // Other request, or permission not granted
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (DatabaseManager.getInstance(RequestActivity.this).isCancelTripOnWay()) {
            openMainWithBooking();
        } else {
            openMainScreen();
        }
    }
}
