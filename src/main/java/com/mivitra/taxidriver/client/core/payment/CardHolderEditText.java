/*
 * Holds the name on the card. The input type asks the keyboard for capitals, getCardHolder returns
 * the text trimmed, and isValid only needs that text to be non-empty.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Name on the card, in capitals as printed.
 */
public class CardHolderEditText extends EditText {

    public CardHolderEditText(Context context) {
        super(context);
        init();
    }

    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardHolderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    public String getCardHolder() {
        return getText().toString().trim();
    }

    /**
     * Only emptiness is checked, and case is not forced, so text that is not in capitals passes
     * and is returned as typed.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getCardHolder());
    }
}
