package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mivitra.rider.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts shown on the screens. The server sends time stamps as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
 * in UTC (as RideBooking reads them) and a booking's pick-up time either that way or as
 * "yyyy-MM-dd HH:mm" in the pick-up's own time zone. Shown dates read "MMM dd, yyyy" followed by
 * the time in the fleet's 24-hour or 12-hour format.
 */
public class DateFormatter {
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String PICK_UP_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT = "MMM dd, yyyy";

    /**
     * The time of a pick-up or a chat line has minute precision: seconds and milliseconds are
     * dropped.
     */
    public static Date formatDatePickUpTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String formatDate(Date date, Context context) {
        return displayFormat(context, TimeZone.getDefault()).format(date);
    }

    /**
     * A pick-up time shown in the pick-up's time zone, where the passenger waits.
     */
    public static String formatDate(String pickUpTime, String timezone, Context context) {
        Date date = parseDate(pickUpTime, timezone);
        if (date == null) {
            return pickUpTime;
        }
        return displayFormat(context, zone(timezone)).format(date);
    }

    /**
     * A completed time from a report, shown in the device's time zone.
     */
    public static String formatDateReport(String completedTime, Context context) {
        Date date = parseDate(completedTime, null);
        return date == null ? completedTime : formatDate(date, context);
    }

    /**
     * Settlement dates show the day only.
     */
    public static String formatDateSettlement(String settledDate, Context context) {
        Date date = parseDate(settledDate, null);
        if (date == null) {
            return settledDate;
        }
        return new SimpleDateFormat(DATE_FORMAT, LocaleUtils.getSupportLocale(context)).format(date);
    }

    /**
     * Reads a server time stamp (UTC) or a local "yyyy-MM-dd HH:mm" time in the given zone (the
     * device's zone when none is given). Returns null when the text is neither.
     */
    public static Date parseDate(String dateTime, String timezone) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        boolean utc = dateTime.endsWith("Z");
        SimpleDateFormat format = new SimpleDateFormat(utc ? SERVER_FORMAT : PICK_UP_FORMAT, Locale.US);
        format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : zone(timezone));
        try {
            return format.parse(dateTime);
        } catch (ParseException e) {
            ErrorLogger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Turns the report screen's "yyyy/MM/dd HH:mm" into the "yyyy-MM-dd HH:mm:ss" the report
     * request takes; a text of another form is returned unchanged.
     */
    public static String pareDateReport(String shown) {
        try {
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).parse(shown);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            ErrorLogger.printStackTrace(e);
            return shown;
        }
    }

    /**
     * A trip duration in milliseconds as a clock text: "25:30", or "1:25:30" past an hour.
     */
    public static String getMin(long duration) {
        return DateUtils.formatElapsedTime(duration / 1000);
    }

    /**
     * An ETA in seconds (plus a further delay in seconds) as whole minutes, rounded up: 720 gives
     * "12 minutes".
     */
    public static String getMin(long seconds, long delay, Context context) {
        long minutes = (seconds + delay + 59) / 60;
        return String.format(LocaleUtils.getSupportLocale(context), "%d %s", minutes, context.getString(R.string.minutes));
    }

    private static SimpleDateFormat displayFormat(Context context, TimeZone zone) {
        String time = DatabaseManager.getInstance(context).is24h() ? "HH:mm" : "hh:mm a";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT + " " + time, LocaleUtils.getSupportLocale(context));
        format.setTimeZone(zone);
        return format;
    }

    private static TimeZone zone(String timezone) {
        return TextUtils.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
    }
}
