package unnamed;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Formats a phone number as it is typed, with the country code prefixed to the text fed to the
 * formatter and stripped from the result shown.
 */
public class AsYouTypeTextWatcher implements TextWatcher  {
    private AsYouTypeFormatter formatter;
    private boolean skipFormatting;
    private boolean selfChanging = false;
    private String countryCode;

    /**
     * A null country code is rejected here, but the stored countryCode field is set only by
     * setCountryCode.
     */
    public AsYouTypeTextWatcher(String countryCode) {
        if (countryCode == null)
            throw new IllegalArgumentException();

        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    public AsYouTypeTextWatcher() {
        this(Locale.getDefault().getCountry());
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // selfChanging suppresses reaction to our own replace call; skipFormatting stays on once a
        // non-dialable character has been typed.
        if (selfChanging || skipFormatting) return;
        // If anything other than dialable characters is encountered, disable formatting
        if (count > 0 && hasNonSeparator(s, start, count)) {
            reset();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (selfChanging || skipFormatting) return;
        // If anything other than dialable characters is encountered, disable formatting
        if (count > 0 && hasNonSeparator(s, start, count)) {
            reset();
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // If something non-digit was encountered, stop auto-formatting; this way we support phone
        // numbers containing alphanumerics etc.
        try {
            if (skipFormatting) {
                // Formatting resumes only after the field has been emptied.
                skipFormatting = s.length() != 0;
                return;
            }
            if (selfChanging) {
                return;
            }

            // countryCode must have been set beforehand, or this feeds the text "null" plus the
            // input and fails on the length check below.
            String formatted = formatInput(countryCode + s, Selection.getSelectionEnd(s) + countryCode.length());
            // Country codes longer than four characters get all spaces removed from the result.
            if (countryCode.length() > 4) {
                formatted = formatted.replace(" ", "");
            }

            if (formatted != null) {
                // Read before replace, because the replace triggers the watcher again.
                int rememberedPos = formatter.getRememberedPosition();
                selfChanging = true;
                // Only the part after the country code is written back; with code "+1" and result
                // "+1 650-253", the text becomes " 650-253".
                s.replace(0, s.length(), formatted.replace(countryCode, ""), 0, formatted.length() - countryCode.length());
                // Only move the selection if the text is the one we were expecting
                if (formatted.replace(countryCode, "").equals(s.toString()))
                    Selection.setSelection(s, Math.max(0, rememberedPos - countryCode.length()));
                selfChanging = false;
            }
        } catch (Exception e) {
            // Reset so that one failure does not block all later formatting.
            selfChanging = false;
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * @return the formatted text, or null if no dialable characters were found
     */
    private String formatInput(CharSequence s, int cursorPosition) {
        // Feeds the dialable characters to the formatter one by one; the character just
        // before the cursor is fed so that the formatter remembers its position.
        String formatted = null;
        // Zero marks that no dialable character has been seen yet.
        char lastNonSeparator = 0;
        boolean hasCursor = false;

        // Index into the input string, compared with the cursor position
        int curIndex = 0;
        // Clear the formatter's previous state, including the remembered position
        formatter.clear();

        for (int i = 0, length = s.length(); i < length; i++) {
            char curChar = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(curChar)) {
                if (lastNonSeparator != 0) {
                    // Each character is fed one step late, so the cursor flag set for the
                    // preceding index travels with it.
                    formatted = formatDigit(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = curChar;
            }
            // Marks the character just before the cursor, so the formatter can remember where the
            // cursor belongs.
            if (curIndex == cursorPosition - 1) {
                hasCursor = true;
            }
            curIndex++;
        }
        if (lastNonSeparator != 0) {
            formatted = formatDigit(lastNonSeparator, hasCursor);
        }

        return formatted;
    }

    private String formatDigit(char digit, boolean hasCursor) {
        if (hasCursor) {
            return formatter.inputDigitAndRememberPosition(digit);
        }

        return formatter.inputDigit(digit);
    }

    private void reset() {
        skipFormatting = true;
        formatter.clear();
    }

    /**
     * Returns true as soon as any character in [start, start + count) is a separator or other
     * non-dialable character.
     */
    private boolean hasNonSeparator(CharSequence s, int start, int count) {
        for (int i = start; i < start + count; i++) {
            char curChar = s.charAt(i);
            if (!PhoneNumberUtils.isNonSeparator(curChar)) {
                return true;
            }
        }
        return false;
    }

}
