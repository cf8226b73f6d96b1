package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Expiry date field in the form MM/YY: the slash is put in once the year is typed. The date is
 * valid for months 01 to 12 from the current month on (a card is good through its expiry month)
 * and up to 20 years ahead.
 */
public class MonthYearEditText extends EditText {

    private boolean formatting;

    public MonthYearEditText(Context context) {
        super(context);
        init();
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthYearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // the date keyboard takes the slash that a number field would drop
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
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
                String digits = CardEditText.digitsOf(s.toString());
                // a first digit above 1 can only be a one-digit month
                if (digits.length() == 1 && digits.charAt(0) > '1') {
                    digits = "0" + digits;
                }
                String text = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
                if (!text.equals(s.toString())) {
                    s.replace(0, s.length(), text);
                }
                formatting = false;
            }
        });
    }

    /** 1 to 12, or 0 when no month is entered. */
    public int getMonth() {
        String digits = CardEditText.digitsOf(getText().toString());
        return digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : 0;
    }

    /** Four-digit year, or 0 when the year is incomplete. */
    public int getYear() {
        String digits = CardEditText.digitsOf(getText().toString());
        return digits.length() == 4 ? 2000 + Integer.parseInt(digits.substring(2)) : 0;
    }

    public boolean isValid() {
        return isValid(getMonth(), getYear(), Calendar.getInstance());
    }

    static boolean isValid(int month, int year, Calendar now) {
        if (month < 1 || month > 12) return false;
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        if (year < currentYear || year > currentYear + 20) return false;
        return year > currentYear || month >= currentMonth;
    }
}
