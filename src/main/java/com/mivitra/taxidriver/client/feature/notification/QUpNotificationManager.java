/*
 * Turns booking, inbox and connectivity events into status-bar notifications and Otto bus posts.
 * Each public push method builds an Intent for QUpMainActivity or MessagesActivity, carrying an
 * AppEvent or a booking id. It then passes that Intent to one of two private builders that give
 * every notification the same look: app-name title, big-text message, vibration, red light and
 * default sound. Several push methods first post events on the bus so that open screens refresh,
 * and they notify only when the lifecycle tracker says the app is in the background. The
 * connectivity notification uses its own id and a static guard, so it appears once until
 * cancelConnection clears both.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.squareup.otto.Bus;

import unnamed.AppEvent;
import unnamed.Inbox;
import unnamed.RideBooking;
import unnamed.InboxCountChangedEvent;
import unnamed.BookingUpdateEvent;
import unnamed.BookEvent;

public class QUpNotificationManager implements BaseModule {
    private Bus bus;
    private Context context;
    private LifecycleTracker lifecycleTracker;
    /**
     * Static, so every instance shares it. It is set when the connectivity notification is shown
     * and reset only by cancelConnection; while it is true, further pushNotificationConnection
     * calls show nothing.
     */
    private static boolean connectionNotified = false;

    public QUpNotificationManager(Context context, Bus eventBus, LifecycleTracker lifecycleTracker) {
        bus = eventBus;
        this.context = context;
        this.lifecycleTracker = lifecycleTracker;
    }

    /**
     * Uses the context returned by DriverApplication.getContext() when the stored context is a
     * DriverApplication and that value is non-null; otherwise it falls back to the constructor's
     * context. Every intent, string lookup and system service in this class goes through here.
     */
    public Context getContext() {
        if (context instanceof DriverApplication)  {
            Context application = ((DriverApplication) context).getContext();
            if (application != null) {
                return application;
            }
        }
        return context;
    }

    public boolean isAppIsInForeground() {
        return lifecycleTracker.isAppIsInForeground();
    }

    public Bus getBus() {
        return bus;
    }

    /**
     * push notification with event
     */
    public void pushNotificationBook(String message, RideBooking rideBooking) {
        // A notification is built only for a non-null booking whose status is 3; a null booking or
        // any other status is silently ignored.
        if (rideBooking != null && rideBooking.getStatus() == 3) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.putExtra("event", new AppEvent(1, rideBooking));
            // With CLEAR_TOP, if QUpMainActivity is already in the task, the activities above it
            // are removed rather than a new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            showNotification(message, intent);
        }
    }

    /**
     * push notification for book activity
     */
    public void pushNotificationBook(String message) {
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new AppEvent(1));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(message, intent);
    }

    /**
     * push notification connectivity for book activity
     */
    public void pushNotificationConnection(String message) {
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new AppEvent(1));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses the fixed id 7568 under tag "direct_tag", the same pair cancelConnection removes,
        // so this notification can be withdrawn on its own.
        showNotificationWithId(message, intent, 7568);
    }

    public void cancelConnection() {
        // The guard is reset before the service lookup, so the next connectivity push shows again
        // even if the NotificationManager is unavailable.
        connectionNotified = false;
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel("direct_tag", 7568);
        }
    }


    /**
     * push notification for messages activity
     */
    public void pushNotificationMessage(String message, String bookId) {
        Intent intent = new Intent(getContext(), MessagesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookId", bookId);
        showNotification(message, intent);
    }

    public void pushNotificationNewInbox(Inbox inbox, String message) {
        // Posted before the notification, so subscribers refresh the inbox count whether or not
        // the user taps it.
        bus.post(new InboxCountChangedEvent());

        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.putExtra("event", new AppEvent(2, inbox));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        showNotification(message, intent);
    }

    /**
     * push notification to home activity
     * - book list update
     */
    public void pushNotificationToHome(String message, BookingUpdateEvent bookingUpdateEvent, BookEvent bookEvent) {
        // Both events are always posted. The notification is added only when the app is in the
        // background, so a user in the foreground sees just the bus-driven update.
        bus.post(bookingUpdateEvent);
        bus.post(bookEvent);
        if (!lifecycleTracker.isAppIsInForeground()) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("event", new AppEvent(1, bookingUpdateEvent));
            showNotification(message, intent);
        }
    }

    /**
     * Unlike the home and receipt variants, this notifies even when the app is in the foreground.
     */
    public void pushNotificationToMyTrip(String message, BookEvent bookEvent) {
        bus.post(bookEvent);
        Intent intent = new Intent(getContext(), QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", new AppEvent(4));
        showNotification(message, intent);
    }

    /**
     * push notification to receipt
     */
    public void pushNotificationToReceipt(String message, BookingUpdateEvent bookingUpdateEvent, BookEvent bookEvent) {
        // Follows the same flow as pushNotificationToHome, except the AppEvent carries code 9
        // instead of 1, so QUpMainActivity receives a different event code on tap.
        bus.post(bookingUpdateEvent);
        bus.post(bookEvent);
        if (!lifecycleTracker.isAppIsInForeground()) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("event", new AppEvent(9, bookingUpdateEvent));
            showNotification(message, intent);
        }
    }

    /**
     * show notification with event
     */
    private void showNotification(String message, Intent intent) {
        // The request code is always 0 and FLAG_CANCEL_CURRENT is set. Any earlier PendingIntent
        // for the same activity and request code is therefore cancelled and replaced, and the
        // extras always come from this call.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getContext(),
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(getContext().getString(R.string.app_name));
        bigTextStyle.bigText(message);
        // The vibrate array alternates delay and duration in milliseconds: wait 1s, buzz 1s, pause
        // 1s, buzz 1s, pause 1s. The light blinks red for 3s on and 3s off, and auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setTicker(message)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000} )
                .setLights(Color.RED, 3000, 3000)
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll removes every notification this app has posted, including the connectivity
            // one, before posting under the fixed id 5687. As a result, at most one notification
            // from this path is visible at a time.
            notificationManager.cancelAll();
            notificationManager.notify("direct_tag", 5687, builder.build());
        }
    }

    private void showNotificationWithId(String message, Intent intent, int notifyId) {
        // A second call while the flag is set returns before anything is built, so repeated
        // connectivity losses produce only one notification.
        if (connectionNotified) return;
        connectionNotified = true;

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getContext(),
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(getContext().getString(R.string.app_name));
        bigTextStyle.bigText(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setTicker(message)
                .setContentTitle(getContext().getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000} )
                .setLights(Color.RED, 3000, 3000)
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Unlike showNotification, nothing is cancelled first, and the id comes from the
            // caller.
            notificationManager.notify("direct_tag", notifyId, builder.build());
        }
    }

    /**
     * bookingUpdateEvent is always posted, while the two BookEvents are posted only when non-null.
     * The notification then follows the same background-only path with AppEvent(1, ...) as the
     * three-argument overload.
     */
    public void pushNotificationToHome(String message, BookingUpdateEvent bookingUpdateEvent, BookEvent bookEvent, BookEvent bookCancelEvent) {
        bus.post(bookingUpdateEvent);
        if (bookEvent != null)
            bus.post(bookEvent);
        if (bookCancelEvent != null)
            bus.post(bookCancelEvent);
        if (!lifecycleTracker.isAppIsInForeground()) {
            Intent intent = new Intent(getContext(), QUpMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("event", new AppEvent(1, bookingUpdateEvent));
            showNotification(message, intent);
        }
    }
}
