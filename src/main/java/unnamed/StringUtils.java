package unnamed;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Upper-cases the first letter and leaves the rest as it is, so "on board" gives "On board".
     * A null or empty text is returned unchanged.
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(LocaleUtils.getSupportLocale()) + text.substring(1);
    }
}
