package unnamed;

/**
 * Reads the magnetic-stripe tracks of a swipe. Track 1 is "%B" number "^" holder "^" YYMM ... "?",
 * track 2 is ";" number "=" YYMM ... "?". Track 1 gives the holder's name; the number and expiry
 * come from track 2 when it is there, else from track 1.
 */
public class CardDataParser {

    private CardDataParser() {
    }

    public static CardData from(RawCardBuffer buffer) {
        String text = buffer.asText();
        String track1 = track(text, '%');
        String track2 = track(text, ';');
        String number = null, holder = null, expiry = null;

        if (track1 != null && track1.length() > 1 && track1.charAt(0) == 'B') {
            String[] fields = track1.substring(1).split("\\^", -1);
            if (fields.length >= 3) {
                number = fields[0];
                holder = fields[1].trim();
                expiry = fields[2].length() >= 4 ? fields[2].substring(0, 4) : null;
            }
        }
        if (track2 != null) {
            int separator = track2.indexOf('=');
            if (separator > 0) {
                number = track2.substring(0, separator);
                if (track2.length() >= separator + 5) {
                    expiry = track2.substring(separator + 1, separator + 5);
                }
            }
        }
        return new CardData(track1, track2, number, holder, expiry);
    }

    /** The text between the start sentinel and the end sentinel '?', or null. */
    private static String track(String text, char start) {
        int from = text.indexOf(start);
        if (from < 0) return null;
        int to = text.indexOf('?', from);
        return to < 0 ? null : text.substring(from + 1, to);
    }
}
