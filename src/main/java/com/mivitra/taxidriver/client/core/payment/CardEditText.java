/*
 * Formats and checks a typed card number. Each edit strips the text to digits, regroups it with
 * spaces and sets the brand icon. getCardNumber, getCardType and isValid read the same bare digits
 * back. The static getCardType picks the brand from the leading digits, and the grouping, the icon
 * and isValid's length rule all follow from that brand before isLuhnValid checks the checksum.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mivitra.rider.driver.R;

/**
 * Card number field: keeps the digits grouped as they are printed on the card (4-6-5 for American
 * Express, groups of 4 otherwise), shows the brand icon at the end and tells whether the number
 * passes the Luhn check with a length its brand allows.
 */
public class CardEditText extends EditText {

    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String AMEX = "American Express";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS = "Diners Club";
    public static final String UNKNOWN = "Unknown";

    /**
     * Set while afterTextChanged rewrites the text, so the nested change event raised by s.replace
     * returns at once instead of formatting again.
     */
    private boolean formatting;

    public CardEditText(Context context) {
        super(context);
        init();
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        // 19 digits at most, plus up to 4 spaces from group, so a grouped 19-digit Visa number of
        // 23 characters still fits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(19 + 4)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                formatting = true;
                String digits = digitsOf(s.toString());
                String grouped = group(digits);
                if (!grouped.equals(s.toString())) {
                    s.replace(0, s.length(), grouped);
                }
                // Icon id 0 is returned for Diners Club and Unknown, and it clears the end
                // drawable.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, brandIcon(getCardType(digits)), 0);
                formatting = false;
            }
        });
    }

    /** The number without spaces or other separators. */
    public String getCardNumber() {
        return digitsOf(getText().toString());
    }

    public String getCardType() {
        return getCardType(getCardNumber());
    }

    public boolean isValid() {
        return isValid(getCardNumber());
    }

    /** Brand by the leading digits (IIN ranges). */
    public static String getCardType(String number) {
        // Checks run in order and the first match wins: a leading 4 is Visa before any two-digit
        // test, and 34 or 37 is American Express before Diners Club's 30, 36, 38 and 39.
        if (number.startsWith("4")) return VISA;
        if (number.startsWith("34") || number.startsWith("37")) return AMEX;
        // Two digits are needed here, so "5" stays Unknown while "52" falls in 51 to 55 and is
        // MasterCard.
        if (number.length() >= 2) {
            int two = Integer.parseInt(number.substring(0, 2));
            if (two >= 51 && two <= 55) return MASTERCARD;
            if (two == 36 || two == 38 || two == 39 || two == 30) return DINERS;
            if (two == 35) return JCB;
            if (two == 65 || number.startsWith("6011") || number.startsWith("644")
                    || number.startsWith("645") || number.startsWith("646") || number.startsWith("647")
                    || number.startsWith("648") || number.startsWith("649")) return DISCOVER;
        }
        if (number.length() >= 4) {
            int four = Integer.parseInt(number.substring(0, 4));
            // The 2221 to 2720 MasterCard range needs four digits: "2221" is MasterCard, while
            // "222" is still Unknown.
            if (four >= 2221 && four <= 2720) return MASTERCARD;
        }
        return UNKNOWN;
    }

    public static boolean isValid(String number) {
        int length = number.length();
        // MasterCard, Discover and JCB fall to default and need exactly 16 digits, and an unknown
        // brand takes any length from 12 to 19; only a number whose length passes reaches the Luhn
        // check.
        switch (getCardType(number)) {
            case AMEX:
                if (length != 15) return false;
                break;
            case DINERS:
                if (length != 14 && length != 16) return false;
                break;
            case VISA:
                if (length != 13 && length != 16 && length != 19) return false;
                break;
            case UNKNOWN:
                if (length < 12 || length > 19) return false;
                break;
            default:
                if (length != 16) return false;
        }
        return isLuhnValid(number);
    }

    /** Every second digit from the right is doubled; the sum must end in 0. */
    public static boolean isLuhnValid(String number) {
        // Without this check an empty number would pass, since its sum of 0 ends in 0.
        if (number.isEmpty()) return false;
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') return false;
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                // A doubled digit over 9 is cut by 9, the same as adding its two digits, so 7
                // doubles to 14 and counts 5. For "18", the 8 counts 8 and the 1 doubles to 2,
                // giving a sum of 10, so it passes.
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    static String digitsOf(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    private static String group(String digits) {
        int[] gaps = AMEX.equals(getCardType(digits)) ? new int[]{4, 10} : new int[]{4, 8, 12, 16};
        StringBuilder builder = new StringBuilder(digits);
        // Spaces go in from the last gap back to the first, so spaces already added do not shift
        // the earlier positions: "4111111111111111" becomes "4111 1111 1111 1111", and
        // "378282246310005" becomes "3782 822463 10005".
        for (int i = gaps.length - 1; i >= 0; i--) {
            if (digits.length() > gaps[i]) {
                builder.insert(gaps[i], ' ');
            }
        }
        return builder.toString();
    }

    private static int brandIcon(String cardType) {
        switch (cardType) {
            case VISA:
                return R.drawable.ic_visa;
            case MASTERCARD:
                return R.drawable.ic_master;
            case AMEX:
                return R.drawable.ic_amex;
            case DISCOVER:
                return R.drawable.ic_discover;
            case JCB:
                return R.drawable.ic_jcb;
            default:
                return 0;
        }
    }
}
