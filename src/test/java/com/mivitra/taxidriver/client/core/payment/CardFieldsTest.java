/*
 * Checks the card entry fields in two ways: through their static validators, and as text typed
 * into widgets built on the test application. The second way shows the formatting and the parsed
 * values the way the form itself would see them.
 */
package com.mivitra.taxidriver.client.core.payment;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The card entry fields accept a number only when it passes the Luhn check with a length its
 * brand allows, a CVV of the brand's length, and an expiry from the current month on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardFieldsTest {

    @Test
    public void cardNumberNeedsLuhnAndBrandLength() {
        // Luhn for 4111111111111111: doubling every second digit from the right turns the leading
        // 4 into 8 and the seven other doubled 1s into 2 each. With the eight undoubled 1s that
        // makes 8 + 14 + 8 = 30, a multiple of 10; ending in 2 instead gives 31, which fails.
        assertTrue(CardEditText.isValid("4111111111111111"));
        assertFalse("one digit off fails Luhn", CardEditText.isValid("4111111111111112"));
        assertTrue(CardEditText.isValid("2223003122003222"));
        // A number from the 2-series range is still typed as Mastercard.
        assertEquals(CardEditText.MASTERCARD, CardEditText.getCardType("2223003122003222"));
        assertEquals(CardEditText.DISCOVER, CardEditText.getCardType("6011111111111117"));
        assertEquals(CardEditText.JCB, CardEditText.getCardType("3530111333300000"));
        // Luhn-valid, but American Express numbers have 15 digits
        assertFalse(CardEditText.isValid("3400000000000000"));
        assertFalse(CardEditText.isValid(""));
    }

    @Test
    public void typedAmexIsGroupedAndAsksFourDigitCvv() {
        CardEditText card = new CardEditText(RuntimeEnvironment.getApplication());
        // Fifteen typed digits are shown grouped 4-6-5, while getCardNumber returns them without
        // spaces.
        card.setText("378282246310005");
        assertEquals("3782 822463 10005", card.getText().toString());
        assertEquals("378282246310005", card.getCardNumber());
        assertTrue(card.isValid());

        CvvEditText cvv = new CvvEditText(RuntimeEnvironment.getApplication());
        // The CVV field learns the length it expects only from the card type handed over here, so
        // four digits pass and three do not.
        cvv.setCardType(card.getCardType());
        cvv.setText("123");
        assertFalse(cvv.isValid());
        cvv.setText("1234");
        assertTrue(cvv.isValid());
    }

    @Test
    public void expiryIsValidFromTheCurrentMonthForTwentyYears() {
        Calendar now = Calendar.getInstance();
        // Fixing the date at 18 December 2026 makes the expected results independent of the day
        // the test runs.
        now.set(2026, Calendar.DECEMBER, 18);
        assertTrue(MonthYearEditText.isValid(12, 2026, now));
        assertFalse(MonthYearEditText.isValid(11, 2026, now));
        assertTrue(MonthYearEditText.isValid(1, 2027, now));
        assertFalse(MonthYearEditText.isValid(13, 2027, now));
        assertFalse(MonthYearEditText.isValid(0, 2027, now));
        // January 2047 lies more than twenty years after the fixed date, so it is refused.
        assertFalse(MonthYearEditText.isValid(1, 2047, now));

        MonthYearEditText expiry = new MonthYearEditText(RuntimeEnvironment.getApplication());
        expiry.setText("1239");
        assertEquals("12/39", expiry.getText().toString());
        assertEquals(12, expiry.getMonth());
        assertEquals(2039, expiry.getYear());
        // A lone 7 is padded to month 07; with no year typed, getYear gives 0 and the expiry is
        // invalid.
        expiry.setText("7");
        assertEquals("07", expiry.getText().toString());
        assertEquals(0, expiry.getYear());
        assertFalse(expiry.isValid());
    }
}
