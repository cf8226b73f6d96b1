package com.mivitra.taxidriver.client.core.utils;

import java.util.Locale;

/**
 * Lays out text for the meter's receipt printer, which prints lines of 32 characters.
 */
public class PrintUtils {
    public static final int LINE_WIDTH = 32;

    /** The text centred on a line; longer text is cut. */
    public static String center(String text) {
        String cut = cut(text);
        int left = (LINE_WIDTH - cut.length()) / 2;
        return repeat(' ', left) + cut;
    }

    /** The label on the left and the value on the right of one line; the label gives way. */
    public static String row(String label, String value) {
        String right = cut(value);
        String left = label == null ? "" : label;
        int room = LINE_WIDTH - right.length() - 1;
        if (left.length() > room) left = left.substring(0, Math.max(room, 0));
        return left + repeat(' ', LINE_WIDTH - left.length() - right.length()) + right;
    }

    public static String divider() {
        return repeat('-', LINE_WIDTH);
    }

    public static String amount(String currency, double value) {
        return (currency == null ? "" : currency + " ") + String.format(Locale.US, "%.2f", value);
    }

    private static String cut(String text) {
        if (text == null) return "";
        return text.length() > LINE_WIDTH ? text.substring(0, LINE_WIDTH) : text;
    }

    private static String repeat(char c, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) builder.append(c);
        return builder.toString();
    }
}
