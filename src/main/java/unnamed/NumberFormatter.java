package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Number texts shown on the screens: money with or without the currency symbol, distances, the
 * fare fields the driver types into, and the app version comparison. Texts follow the supported
 * locale (LocaleUtils), amounts keep their currency's number of decimals.
 */
public class NumberFormatter {

    /**
     * Money with its currency symbol, e.g. ("USD", 12.5) gives "$12.50" in English.
     */
    public static String roundNumber(String currencyIso, double value) {
        Currency currency = getCurrency(currencyIso);
        NumberFormat format = NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale());
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * A distance with at most two decimals, e.g. 3.218688 gives "3.22" and 2.0 gives "2".
     */
    public static String roundNumber(double value) {
        DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(LocaleUtils.getSupportLocale()));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Money with the currency's decimals but no symbol, for report columns whose header names
     * the currency, e.g. ("USD", 1234.5) gives "1,234.50".
     */
    public static String roundNumberNoISO(String currencyIso, double value) {
        int digits = getCurrency(currencyIso).getDefaultFractionDigits();
        NumberFormat format = NumberFormat.getNumberInstance(LocaleUtils.getSupportLocale());
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Rounds half up to the given decimals, e.g. (12.345, 2) gives 12.35.
     */
    public static double round(double value, int decimals) {
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Throws IllegalArgumentException for a code that is not an ISO 4217 currency.
     */
    public static Currency getCurrency(String currencyIso) {
        // a trip hailed on the street carries no currency of its own: the device's is used
        if (currencyIso == null || currencyIso.isEmpty())
            return Currency.getInstance(java.util.Locale.getDefault());
        return Currency.getInstance(currencyIso);
    }

    /**
     * Turns the digits the driver typed into a money text: the digits are minor units, so "1250"
     * in USD gives "$12.50" and an empty text gives "$0.00". Throws IllegalArgumentException for an
     * unknown currency code.
     */
    public static String formatText(String digits, String currencyIso) {
        Currency currency = getCurrency(currencyIso);
        BigDecimal minor = new BigDecimal(digits.isEmpty() ? "0" : digits);
        return roundNumber(currencyIso, minor.movePointLeft(currency.getDefaultFractionDigits()).doubleValue());
    }

    /**
     * The cursor position for a formatted money text: just after its last digit, so a symbol
     * written after the number ("12,50 €") stays behind the cursor.
     */
    public static int indexOfDigit(String formatted) {
        for (int i = formatted.length() - 1; i >= 0; i--) {
            if (Character.isDigit(formatted.charAt(i))) {
                return i + 1;
            }
        }
        return formatted.length();
    }

    /**
     * Replaces Arabic-Indic and Persian digits (as an Arabic keyboard types them) with ASCII
     * digits and the Arabic decimal separator with a point.
     */
    public static String replaceSaudi(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c == '\u066B') {
                c = '.';
            }
            result.append(c);
        }
        return result.toString();
    }

    /**
     * True when version is older than reference, comparing the dot-separated numbers one by one
     * ("4.6.2100" is older than "4.10.0"); a missing part counts as 0 and a null reference as no
     * newer version.
     */
    public static boolean isOlderVersion(String reference, String version) {
        if (reference == null || version == null) {
            return false;
        }
        String[] ref = reference.trim().split("\\.");
        String[] ver = version.trim().split("\\.");
        for (int i = 0; i < Math.max(ref.length, ver.length); i++) {
            long r = i < ref.length ? versionPart(ref[i]) : 0;
            long v = i < ver.length ? versionPart(ver[i]) : 0;
            if (r != v) {
                return v < r;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
