package unnamed;

/**
 * A booking offered, updated or taken away. isContinue tells the screens what happened: 0 the job
 * can't be cancelled and continues, 2 another driver accepted it, 3 the dispatcher gave it to
 * another driver, 4 it was updated.
 */
public class BookEvent {
    private RideBooking book;
    // none of those unless set: a plain booking event is no "continue"
    private int isContinue = -1;

    public BookEvent(RideBooking book) {
        this.book = book;
    }

    public RideBooking getBook() {
        return book;
    }

    public int isContinue() {
        return isContinue;
    }

    public void setIsContinue(int isContinue) {
        this.isContinue = isContinue;
    }
}
