/*
 * Static helpers for device identity, region, screen state and running services. getDeviceId tries
 * the telephony device id, then the build serial, then a fixed error text. getCountry tries the
 * region of the SIM line number, then the network country, then the default locale, and
 * upper-cases the result.
 */
package unnamed;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.NumberParseException;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("unused")
public class DeviceUtils {
    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // getImei returns null without READ_PHONE_STATE, and TextUtils.isEmpty treats null and ""
        // alike, so both cases fall through to the serial.
        final String imeiStr = getImei(context);
        if (!TextUtils.isEmpty(imeiStr)) {
            return imeiStr;
        }

        final String serial = Build.SERIAL;

        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }

        // This text is returned instead of null when neither identifier is available.
        return "Error getting deviceId";
    }

    @SuppressLint("HardwareIds")
    private static String getImei(final Context context) {
        // Reading the device id requires READ_PHONE_STATE, so the check comes before the telephony
        // lookup.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        }

        return null;
    }

    @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
    @SuppressLint("HardwareIds")
    public static String getCountry(final Context context) {
        String countryId = null;

        TelephonyManager telephonyManager = null;
        // Without the permission telephonyManager stays null, so both telephony lookups are
        // skipped and only the default locale is used.
        final int permissionState = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephonyManager != null) {
            String number = telephonyManager.getLine1Number();
            // Blank numbers and numbers made only of zeros, such as "0000", are never parsed.
            if (!TextUtils.isEmpty(number) && !number.matches("^0*$")) {
                countryId = getRegionFromNumber(number);
            }
        }

        // countryId is null here when there was no number, the number was rejected, or parsing
        // found no region.
        if (countryId == null) {
            if (telephonyManager != null) {
                // getNetworkCountryIso can return an empty string, which is treated like null so
                // the locale fallback still applies.
                countryId = telephonyManager.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(countryId)) {
                countryId = java.util.Locale.getDefault().getCountry();
            }
        }

        // Locale.US makes the upper-casing independent of the device language. An empty locale
        // country comes back as an empty string, not null.
        if (countryId != null) {
            return countryId.toUpperCase(Locale.US);
        }

        return null;
    }

    private static String getRegionFromNumber(final String number) {
        if (number == null) {
            return null;
        }

        String regionId = null;
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, parse succeeds only for numbers written in international
            // form with a leading plus; other numbers throw NumberParseException and give null.
            regionId = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(number, null));
            if (regionId == null) {
                return null;
            }
        } catch (NumberParseException e) {
            return null;
        }

        return regionId;
    }

    public static boolean isScreenOn(Context context) {
        boolean screenOn = false;

        // isInteractive exists from API 20; older releases use the deprecated isScreenOn.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            screenOn = isInteractiveAPI20(context);
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
        }
        return screenOn;
    }

    @TargetApi(20)
    @SuppressWarnings("WeakerAccess")
    public static boolean isInteractiveAPI20(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both the class name and the package name must match, so a service with the same name in
        // another app does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()) && context.getPackageName()
                    .equals(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
