package unnamed;

/**
 * One line of the chat with the passenger of a booking. status: 2 sending, 1 delivered (or
 * received), 0 not delivered. Two messages are equal when their ids are, so a delivery update
 * finds the line it belongs to.
 */
public class ChatMessage {
    private String bookId;
    private String id;
    private boolean isSender;
    private String message;
    private String time;
    private int status;

    public ChatMessage(String bookId, String id, boolean isSender, String message, String time, int status) {
        this.bookId = bookId;
        this.id = id;
        this.isSender = isSender;
        this.message = message;
        this.time = time;
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public String getId() {
        return id;
    }

    public boolean isSender() {
        return isSender;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessage)) return false;
        ChatMessage other = (ChatMessage) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
