package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * The bytes a card reader hands over for one swipe: the ASCII track data as read from the stripe.
 */
public class RawCardBuffer {
    private final byte[] data;

    public RawCardBuffer(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public String asText() {
        return new String(data, StandardCharsets.US_ASCII);
    }
}
