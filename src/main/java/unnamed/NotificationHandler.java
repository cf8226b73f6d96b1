/*
 * Reacts to server push payloads about bookings by updating the local booking store, calendar
 * reminders and the driver's notifications. Most handlers read "bookId" from a JSONObject and load
 * or delete the booking through DatabaseManager. They then pick a localized message and hand a
 * BookEvent and BookingUpdateEvent to QUpNotificationManager, which pushes them to a screen or
 * posts them on its bus. addRemind and deleteRemind find the same calendar event through a title
 * built from R.string.title_reminder and the booking id, so both must keep building it the same
 * way. Cancel texts pile up in a static SparseArray until clear removes them.
 */
package unnamed;

import com.google.gson.Gson;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    /**
     * Static, so it outlives any single push; in this class only key 8721 is written, and it holds
     * every cancel message since the last clear(8721) call.
     */
    private static SparseArray<List<String>> pendingMessages = new SparseArray<>();

    /**
     * Does nothing when the booking is not stored locally, so a repeated cancel for a deleted
     * booking is ignored. A missing "bookId" is logged and dropped; a missing "canceller" keeps the customer text.
     */
    public static void onCancelJob(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = objData.getString("bookId");
            RideBooking rideBooking = DatabaseManager.getInstance(context).getBooking(bookId);
            if (rideBooking != null) {
                DatabaseManager.getInstance(context).deleteBook(bookId);
                String canceller = objData.optString("canceller");
                // Default text for a customer cancel; any canceller value not matched below keeps
                // it, including the empty string from a missing key.
                String message = context.getString(R.string.inform_job_cancel_as_customer, bookId, rideBooking.getPickup().getAddress());
                switch (canceller) {
                    case "mDispatcher":
                        message = context.getString(R.string.inform_job_cancel_as_mDispatcher, bookId, rideBooking.getPickup().getAddress());
                        break;
                    case "Partner":
                        message = context.getString(R.string.inform_job_cancel_as_partner, bookId, rideBooking.getPickup().getAddress());
                        break;
                    case "webBooking":
                        message = context.getString(R.string.wb_cancel_request, bookId, rideBooking.getPickup().getAddress());
                        break;
                    case "CC":
                        message = context.getString(R.string.operator_cancel_request, bookId, rideBooking.getPickup().getAddress());
                        break;
                    case "CorpAD":
                        message = context.getString(R.string.corpo_cancel_request, bookId, rideBooking.getPickup().getAddress());
                        break;
                }
                // Set to -1 before the BookEvent is built, the same value onIncident, onWrongPax
                // and onAccepted set on a booking they delete.
                rideBooking.setUpdateStatus(-1);
                // delete reminder
                deleteRemind(context, bookId);

                // Status 0 or 1 gives finish=true; any other status, for example 2, gives false.
                boolean isFinish = rideBooking.getStatus() == 0 || rideBooking.getStatus() == 1;

                // The notification text joins all pending cancels, while the event JSON below
                // carries only this one message; with cancels A and then B before a clear, the
                // second notification shows both.
                StringBuilder builder = accumulateMessages(message);
                JSONObject mBook = new JSONObject();
                mBook.put("message", message); // show msg when CANCEL
                mBook.put("finish", isFinish);
                mBook.put("bookId", bookId);
                mBook.put("isStarted", rideBooking.isStartTrip());
                // Type 1 with the JSON string as payload; onIncident uses type 3 with a plain
                // message and onWrongPax uses type 5.
                BookingUpdateEvent event = new BookingUpdateEvent(mBook.toString(), 1);
                BookEvent addBook = new BookEvent(rideBooking);
                notificationManager.pushNotificationToReceipt(builder.toString(), event, addBook);
            }
        }catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Adds message to the list at key 8721, creating the list when absent, and joins every stored
     * message. The newline test checks only the list size, not the position: with one message "A"
     * the result is "A", and with "A" and "B" it is "A\nB\n", each message followed by a line
     * break.
     */
    @NonNull
    private static StringBuilder accumulateMessages(String message) {
        List<String> messages = pendingMessages.get(8721);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(message);
        pendingMessages.put(8721, messages);
        StringBuilder builder = new StringBuilder();
        int size = messages.size();
        for (String msg : messages) {
            builder.append(msg);
            if (size - 1 != 0) {
                builder.append("\n");
            }
        }
        return builder;
    }

    /**
     * Like onCancelJob, ignores bookings not stored locally, but shows a fixed
     * complete-without-payment text with event type 3 and pushes to the home screen instead of the
     * receipt screen. A missing "bookId" throws JSONException, which is logged.
     */
    public static void onIncident(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = objData.getString("bookId");
            RideBooking rideBooking = DatabaseManager.getInstance(context).getBooking(bookId);
            if (rideBooking != null) {
                DatabaseManager.getInstance(context).deleteBook(bookId);
                String message = context.getString(R.string.receipt_complete_without_payment);
                rideBooking.setUpdateStatus(-1);
                // delete reminder
                deleteRemind(context, bookId);
                BookEvent addBook = new BookEvent(rideBooking);
                BookingUpdateEvent event = new BookingUpdateEvent(message, 3);
                notificationManager.pushNotificationToHome(message, event, addBook);
            }
        }catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Runs even when the booking is not stored locally, in which case opBook stays null. The
     * booking in "bookInfo" is stored instead, and pushNotificationToHome receives both events,
     * either of which may be null.
     */
    public static void onWrongPax(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = objData.getString("bookId");
            RideBooking rideBooking = DatabaseManager.getInstance(context).getBooking(bookId);
            BookEvent opBook = null;
            if (rideBooking != null) {
                rideBooking.setUpdateStatus(-1);
                opBook = new BookEvent(rideBooking);
                DatabaseManager.getInstance(context).deleteBook(bookId);
            }
            BookEvent bookEvent = null;
            // has() guards a missing key and length() > 0 skips an empty object; a "bookInfo" that
            // is not a JSON object makes getJSONObject throw, which is caught below and stops the
            // notification.
            if (objData.has("bookInfo") && objData.getJSONObject("bookInfo").length() > 0) {
                RideBooking booking = RideBooking.get(objData.get("bookInfo"));
                DatabaseManager.getInstance(context).addBook(booking);
                // The same value 2 that onAssignedJob sets on a booking it adds; here it is set
                // after addBook has stored the booking.
                booking.setUpdateStatus(2);
                bookEvent = new BookEvent(booking);
            }
            String message = context.getString(R.string.inform_wrong_psg);
            BookingUpdateEvent event = new BookingUpdateEvent(message, 5);
            notificationManager.pushNotificationToHome(message, event, opBook, bookEvent);

        }catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * No try block: arg.toString() must be Inbox JSON, and a Gson parse error or a null arg
     * propagates to the caller. The inbox counter is raised before the notification is pushed.
     */
    public static void handelPushNewInbox(Object arg, Context context, QUpNotificationManager notificationManager) {
        // handle push received inbox
        String message = String.format(context.getString(R.string.new_inbox), context.getString(R.string.app_name));
        Gson mapper = new Gson();
        Inbox inbox = mapper.fromJson(arg.toString(), Inbox.class);
        // notify new inbox
        DatabaseManager.getInstance(context).updateInboxNumber(true);
        notificationManager.pushNotificationNewInbox(inbox, message);
    }

    /**
     * The booking id sits inside "ticket", not at the top level; a missing "ticket" or "bookId" is
     * logged, and nothing is deleted or opened.
     */
    public static void onCompleteCC(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        try {
            JSONObject ticket = objData.getJSONObject("ticket");
            String bookId = ticket.getString("bookId");
            DatabaseManager.getInstance(context).deleteBook(bookId);
            DatabaseManager.getInstance(context).deleteReceipt(bookId);
            // go to Receipt Screen
            Intent inReceipt = new Intent(context, PaymentCompletedActivity.class);
            inReceipt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK lets startActivity work from a Context that is not an Activity; CLEAR_TOP
            // drops activities stacked above an existing PaymentCompletedActivity.
            inReceipt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inReceipt.putExtra("completeFrom",true);
            // The whole payload goes to the receipt screen as a string, not just the ticket.
            inReceipt.putExtra("receipt_payment",objData.toString());
            context.startActivity(inReceipt);

            //detect shift continue or not
            try
            {
                // The separate try keeps a bad "onShift" value from reaching the outer handler
                // after the receipt screen has already started. Only an explicit false sets driver
                // status 2, which is saved locally and posted on the bus; a missing key or true
                // leaves the shift unchanged.
                if (objData.has("onShift"))
                {
                    boolean isContinue = objData.getBoolean("onShift");
                    if (!isContinue)
                    {
                        //continue shift off
                        DatabaseManager.getInstance(context).updateStatusDriver(2);
                        notificationManager.getBus().post(new DriverStatus(2));
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.printStackTrace(ex);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Unlike the other handlers, lets JSONException reach the caller, for a missing "bookId" or,
     * once the booking is found, a missing "status". A found booking is uncancelled (canceled 0,
     * update status 1), saved, and posted as a BookEvent with isContinue 0. The system
     * notification from onContinue is added only when the app is in the background.
     */
    public static void onContinueBook(JSONObject objData, Context context, QUpNotificationManager notificationManager) throws JSONException {
        RideBooking book = DatabaseManager.getInstance(context).getBooking(objData.getString("bookId"));
        if (book != null)
        {
            book.setStatus(objData.getString("status"));
            book.setCanceled(0);
            book.setUpdateStatus(1);
            // Persists only the status and cancel flag, not the whole booking.
            DatabaseManager.getInstance(context).updateStatusAndCancel(book.getBookId(), book.getStatus(), book.getCanceled());
            BookEvent addBook = new BookEvent(book);
            addBook.setIsContinue(0);
            notificationManager.getBus().post(addBook);
            boolean are = notificationManager.isAppIsInForeground();
            if(!are){
                //show notification when app is in background
                onContinue(context, book);
            }
        }
    }

    /**
     * Builds a notification saying the job cannot be cancelled. A Call action dials the phone
     * number stored in DatabaseManager, and a Continue action, which is also the tap target, opens
     * QUpMainActivity carrying AppEvent(3, booking).
     */
    public static void onContinue(Context context, RideBooking rideBooking) {
        Intent intent = new Intent(context, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", new AppEvent(3, rideBooking));
        // Both PendingIntents use request code 0, but their intents differ in component and
        // action, so FLAG_CANCEL_CURRENT on one does not replace the other.
        PendingIntent pIntentHome = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String phoneNumber = "tel: " + DatabaseManager.getInstance(context).getPhone();
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission, unlike
        // ACTION_DIAL.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
        PendingIntent dialIntent = PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String cantCancel = context.getString(R.string.inform_job_cannot_cancel);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // local push
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.app_name)).bigText(cantCancel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setTicker(cantCancel)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(cantCancel)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(Color.RED, 3000, 3000)
                .setSound(defaultSoundUri)
                .setStyle(style)
                .addAction(android.R.color.transparent, context.getString(R.string.call), dialIntent)
                .addAction(android.R.color.transparent, context.getString(R.string.continue_ride), pIntentHome)
                .setContentIntent(pIntentHome);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has shown before posting this one.
        notificationManager.cancelAll();
        // The booking id becomes the notification id, so it must be a decimal integer within int
        // range; anything else makes Integer.parseInt throw NumberFormatException, which is not
        // caught here.
        notificationManager.notify("direct_tag", Integer.parseInt(rideBooking.getBookId()), notificationBuilder.build());
    }

    /**
     * Only acts on bookings stored locally, removing them from the store and the calendar. Status
     * 0 gets a text that depends on whether the manager's current context is a RequestActivity,
     * and isContinue 2. Any other status gets the assigned-to-another-driver text with the id and
     * pickup address, and isContinue 3.
     */
    public static void onAccepted(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        try {
            RideBooking book = DatabaseManager.getInstance(context).getBooking(objData.getString("bookId"));
            // booking stored locally => another driver took it
            if (book != null) {
                book.setUpdateStatus(-1);
                DatabaseManager.getInstance(context).deleteBook(book.getBookId());
                deleteRemind(context, objData.getString("bookId"));
                BookEvent addBook = new BookEvent(book);
                String message;
                if(book.getStatus() == 0) {
                    if(notificationManager.getContext() != null && notificationManager.getContext() instanceof RequestActivity) {
                        message = context.getString(R.string.inform_job_accepted_as_other_driver);
                    }else{
                        message = context.getString(R.string.inform_job_cancel_as_other_driver_accepted);
                    }
                    addBook.setIsContinue(2); // other driver is accepted
                }else{
                    message = context.getString(R.string.inform_cc_assign_other_driver, addBook.getBook().getBookId(), addBook.getBook().getPickup().getAddress());
                    addBook.setIsContinue(3);
                }
                notificationManager.pushNotificationToHome(message, new BookingUpdateEvent(-1), addBook);
            }
        }catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * RideBooking.get builds the booking from the whole payload and may return null, in which case
     * nothing happens. The reminder is added before the local insert and addRemind's result is
     * ignored, so a missing calendar permission does not stop the booking from being stored and
     * pushed to My Trip with update status 2.
     */
    public static void onAssignedJob(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        RideBooking book = RideBooking.get(objData);
        if (book != null) {
            // set assign job
            book.setAssignedJob(true);
            // add remind for booking
            addRemind(context, book);
            // insert to local
            DatabaseManager.getInstance(context).addBook(book);
            // send to client
            String message = context.getString(R.string.assigned_job_by_cc, book.getBookId());
            book.setUpdateStatus(2);
            BookEvent addBook = new BookEvent(book);
            notificationManager.pushNotificationToMyTrip(message, addBook);
        }
    }

    /**
     * Looks up calendar events whose title equals the reminder title for bookingId and deletes
     * only the first match. Without READ_CALENDAR nothing is queried or deleted; a null cursor or
     * no match also leaves the calendar unchanged.
     */
    public static void deleteRemind(Context mContext, String bookingId) {
        String[] projection = null;
        projection = new String[]{
                CalendarContract.Events._ID
        };
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;

        // search by title
        String sel = "((" + CalendarContract.Events.TITLE + " = ?))";
        String[] args = new String[]{mContext.getString(R.string.title_reminder, bookingId)};

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = cr.query(uri, projection, sel, args, null);
            if (cursor != null) {
                if  (cursor.moveToFirst()) {
                    // The column index comes from the projection, which holds only _ID.
                    long ID = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                    //make a URI for the event.
                    Uri delUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, ID);
                    //run the delete query
                    mContext.getContentResolver().delete(delUri, null, null);
                }
                cursor.close();
            }
        }
    }

    /**
     * Inserts a zero-length event (start equals end) at the pickup time into calendar 1, with an
     * alert reminder before it. Returns false only when WRITE_CALENDAR is missing, in which case
     * nothing is written; otherwise it returns true, even when the reminder cannot be added.
     */
    public static boolean addRemind(Context mContext, RideBooking rideBooking) {
        int calID = 1;
        long startMillis;
        ContentResolver cr = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        String sDate            = rideBooking.getPickUpTime();
        String timeZone         = rideBooking.getPickup().getTimezone();
        // The pickup time string is parsed in the pickup's own time zone, giving an absolute
        // instant; the EVENT_TIMEZONE below is the device zone, which changes only how the
        // calendar displays that instant.
        Date startDate          = DateFormatter.parseDate(sDate, timeZone);
        startMillis             = startDate.getTime();
        values.put(CalendarContract.Events.DTSTART,startMillis);
        // search by booking id
        values.put(CalendarContract.Events.TITLE, mContext.getString(R.string.title_reminder, rideBooking.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, rideBooking.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, rideBooking.getPickup().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        values.put(CalendarContract.Events.DTEND, startMillis);
        values.put(CalendarContract.Events.HAS_ALARM, true);

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            double reminderAlert = DatabaseManager.getInstance(mContext).getDriverAppAlert();
            // The stored alert value is multiplied by 60 and truncated: 1.5 gives 90 minutes, 0.25
            // gives 15, and 0.01 gives 0.
            int minutes = (int)(reminderAlert * 60);
            try{
                // get the event ID that is the last element in the Uri
                if (uri != null) {
                    // A content provider insert returns a URI ending in the new row id, so
                    // ".../events/42" gives 42; a non-numeric segment throws
                    // NumberFormatException, which is caught below.
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    ///save event
                    ContentValues values_reminder = new ContentValues();
                    values_reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    values_reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    values_reminder.put(CalendarContract.Reminders.MINUTES, minutes);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, values_reminder);
                }
                return true;
            }catch(Exception e){
                return true;// if can't set remind return true to show on myTrip screen
            }
        } else {
            return false;
        }
    }

    /**
     * Drops the pending list for key i; only 8721 is filled in this class, so clear(8721) makes
     * the next cancel notification start with a single message.
     */
    public static void clear(int i) {
        pendingMessages.remove(i);
    }

    /**
     * Ignores bookings not stored locally. "eventcode" picks one of seven flight texts, and a
     * missing or unknown code keeps flight_change. The chosen string is formatted with the
     * airline, flight number, booking id, pickup address and raw code, then pushed as a plain text
     * notification.
     */
    public static void onNotificationFlight(JSONObject objData, Context context, QUpNotificationManager notificationManager) {
        try {
            String bookId = objData.getString("bookId");
            RideBooking book = DatabaseManager.getInstance(context).getBooking(bookId);
            if (book != null)
            {
                int intContent = R.string.flight_change;
                if (objData.has("eventcode"))
                {
                    String sContent = objData.getString("eventcode");
                    switch (sContent)
                    {
                        case "change":
                        {
                            intContent = R.string.flight_change;
                        }
                        break;
                        case "filed":
                        {
                            intContent = R.string.flight_filed;
                        }
                        break;
                        case "departure":
                        {
                            intContent = R.string.flight_departure;
                        }
                        break;
                        case "arrival":
                        {
                            intContent = R.string.flight_arrive;
                        }
                        break;
                        case "cancelled":
                        {
                            intContent = R.string.flight_canceled;
                        }
                        break;
                        case "minutes_out":
                        {
                            intContent = R.string.flight_minutes_out;
                        }
                        break;
                        case "diverted":
                        {
                            intContent = R.string.flight_diverted;
                        }
                        break;
                    }
                }

                // optString on "eventcode" gives an empty string when the key is absent, so a message
                // without it is still shown.
                String content = context.getString(intContent, book.getAirline(), book.getFlightNumber(), bookId, book.getPickup().getAddress(), objData.optString("eventcode"));
                notificationManager.pushNotificationBook(content);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }
}
