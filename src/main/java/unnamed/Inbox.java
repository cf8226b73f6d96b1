package unnamed;

import java.io.Serializable;

/**
 * A message of the driver's inbox; content is HTML.
 */
public class Inbox implements Serializable {
    private String _id;
    private String content;
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
