/*
 * Tests two pieces of input handling. The first parses a JSON array of two objects into
 * ServiceFlags, where each present short key turns its flag on, an absent boolean reads false and
 * an absent "ty" reads null. The second checks that LocaleUtils keeps a supported default locale
 * (vi_VN) and falls back to Locale.US for an unsupported one (ja_JP).
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Locale;

import com.google.gson.JsonParser;
import org.junit.Test;

public class ServiceFlagsTest {

    @Test
    public void flagsComeFromTheirShortKeysAndAbsentOnesReadFalse() {
        List<ServiceFlags> list = new ServiceFlags().get(
                JsonParser.parseString("[{\"ea\":true,\"ty\":\"car\",\"hideDesRV\":true},{\"ch\":true}]"));
        assertEquals(2, list.size());
        ServiceFlags first = list.get(0);
        assertTrue(first.isEa());
        assertTrue(first.isHideDesRV());
        assertFalse(first.isEb());
        assertFalse(first.isHideDesOD());
        assertEquals("car", first.getTy());
        assertTrue(list.get(1).isCh());
        assertNull(list.get(1).getTy());
    }

    @Test
    public void unsupportedLanguagesFallBackToUsEnglish() {
        // Locale.setDefault changes the whole JVM, so the finally block restores the saved locale
        // whatever the assertions do, and later tests still see the old default.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("vi", "VN"));
            assertEquals(new Locale("vi", "VN"), LocaleUtils.getSupportLocale());
            Locale.setDefault(Locale.JAPAN);
            assertEquals(Locale.US, LocaleUtils.getSupportLocale());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
