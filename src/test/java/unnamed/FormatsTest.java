/*
 * Robolectric tests pin the exact texts the number and date helpers produce, and how app versions
 * compare. Before each test the setup clears DatabaseManager's static instance by reflection and
 * fixes the default locale to US, so separators, month names and AM/PM markers match whichever
 * test ran before.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The number and date texts the screens show, and the app version check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // DateFormatter reads the fleet's 24-hour setting; no earlier test's database may answer.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver works because the field is static; with it cleared, the next database
        // access cannot reuse a manager left by another test.
        instance.set(null, null);
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void olderVersionComparesNumbersPartByPart() {
        // True means the second argument is the lower version; parts compare as integers, so 10
        // beats 6 in the next case, and a null first version gives false.
        assertTrue(NumberFormatter.isOlderVersion("4.6.2101", "4.6.2100"));
        assertTrue(NumberFormatter.isOlderVersion("4.10.0", "4.6.2100"));
        assertFalse(NumberFormatter.isOlderVersion("4.6.2100", "4.6.2100"));
        assertFalse(NumberFormatter.isOlderVersion("4.5.9999", "4.6.2100"));
        assertFalse(NumberFormatter.isOlderVersion(null, "4.6.2100"));
    }

    @Test
    public void moneyAndDistanceTexts() {
        assertEquals("$12.50", NumberFormatter.roundNumber("USD", 12.5));
        // The dong has no minor digits, so 12345.5 rounds up to 12,346.
        assertEquals("₫12,346", NumberFormatter.roundNumber("VND", 12345.5));
        assertEquals("1,234.50", NumberFormatter.roundNumberNoISO("USD", 1234.5));
        assertEquals("3.22", NumberFormatter.roundNumber(3.218688));
        assertEquals(12.35, NumberFormatter.round(12.345, 2), 0);
    }

    @Test
    public void typedFareDigitsAreMinorUnits() {
        // The Arabic-Indic digits become 1250 first; typed digits count minor units, so 1250 cents
        // shows as $12.50.
        assertEquals("$12.50", NumberFormatter.formatText(NumberFormatter.replaceSaudi("١٢٥٠"), "USD"));
        assertEquals("$0.00", NumberFormatter.formatText("", "USD"));
        // 5 is the index just after the last digit (the 0 at 4), where the space before the symbol
        // starts.
        assertEquals(5, NumberFormatter.indexOfDigit("12,50 €"));
        try {
            // A currency code the formatter does not know is rejected with
            // IllegalArgumentException.
            NumberFormatter.formatText("1250", "XX");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void dateTexts() {
        // a pick-up time is local to the pick-up and shown there, in the fleet's 12-hour format
        assertEquals("Mar 05, 2024 02:30 PM", DateFormatter.formatDate("2024-03-05 14:30", "Asia/Ho_Chi_Minh", context));
        // 1709623800000 ms is 07:30 UTC, which is 14:30 at UTC+7; the ISO text with Z and no zone
        // parses to the same instant.
        assertEquals(1709623800000L, DateFormatter.parseDate("2024-03-05 14:30", "Asia/Ho_Chi_Minh").getTime());
        assertEquals(1709623800000L, DateFormatter.parseDate("2024-03-05T07:30:00.000Z", null).getTime());
        assertEquals("2024-03-05 14:30:00", DateFormatter.pareDateReport("2024/03/05 14:30"));
        // 5130000 ms is 5130 s, that is 1 h 25 min 30 s.
        assertEquals("1:25:30", DateFormatter.getMin(5130_000L));
        // 700 s is 11 min 40 s, shown as 12 minutes.
        assertEquals("12 " + context.getString(com.mivitra.rider.driver.R.string.minutes),
                DateFormatter.getMin(700, 0, context));
    }
}
