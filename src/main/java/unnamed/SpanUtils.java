package unnamed;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import java.util.Collection;
import java.util.List;

/**
 * Utility methods for applying spans to strings and joining string collections.
 */
public class SpanUtils {

    /**
     * Applies a specified style to matching portions of the provided text.
     *
     * @param text Text to be matched and represented with the provided style
     * @param matchRanges List of character ranges to be styled
     * @param characterStyle CharacterStyle to be applied to matching text
     * @return A CharSequence with the specific run(s) styled, or the original String if no styling was requested.
     */
    public static CharSequence applySpans(String text, List<PredictionParcel.MatchRange> matchRanges,
                                          CharacterStyle characterStyle) {

        // With no style the plain String comes back unchanged, and matchRanges is never read.
        if (characterStyle == null) {
            // Returning the normal string if no styling is requested.
            return text;
        }

        SpannableString spannableString = new SpannableString(text);

        // Each span covers offset to offset+length, e.g. offset 2, length 3 styles chars 2 to 4. A
        // range past the text end makes setSpan throw.
        for (PredictionParcel.MatchRange range : matchRanges) {
            // Wrapping gives each range its own span object; the same instance set twice would
            // hold only one range.
            spannableString.setSpan(CharacterStyle.wrap(characterStyle), range.getOffset(), range.getOffset() + range.getLength(), 0);
        }

        return spannableString;
    }

    /**
     * Returns a comma-separated list created from a collection of type strings.
     *
     * @param typeStrings Collection of type strings.
     * @return Comma-separated list of type strings, or null if the collection is null or empty.
     */
    public static String joinWithComma(Collection<String> typeStrings) {
        // Empty input gives null, not an empty string.
        if (typeStrings == null || typeStrings.isEmpty()) {
            return null;
        } else {
            return TextUtils.join(", ", typeStrings);
        }
    }
}
