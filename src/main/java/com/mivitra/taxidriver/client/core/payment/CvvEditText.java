/*
 * Security code field whose length follows the brand given to setCardType: 4 digits for American
 * Express and 3 for any other brand. The length filter is rebuilt on each brand change, and
 * isValid needs exactly that many digits after trimming.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Security code field: four digits for American Express, three for every other brand.
 */
public class CvvEditText extends EditText {

    /**
     * Field initialisers run before the constructor calls init, so the first filter is built for
     * UNKNOWN and allows 3 digits.
     */
    private String cardType = CardEditText.UNKNOWN;

    public CvvEditText(Context context) {
        super(context);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(getSecurityCodeLength())});
    }

    /** Brand from CardEditText.getCardType(); sets how many digits the field takes. */
    public void setCardType(String cardType) {
        this.cardType = cardType;
        // The new limit applies to later edits, but isValid checks the stored text against it, so
        // "1234" entered for American Express fails once the brand becomes Visa.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(getSecurityCodeLength())});
    }

    public int getSecurityCodeLength() {
        return CardEditText.AMEX.equals(cardType) ? 4 : 3;
    }

    public String getCvv() {
        return getText().toString().trim();
    }

    public boolean isValid() {
        String cvv = getCvv();
        return cvv.length() == getSecurityCodeLength() && cvv.matches("[0-9]+");
    }
}
