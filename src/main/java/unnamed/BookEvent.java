package unnamed;

/**
 * A booking offered, updated or taken away. isContinue tells the screens what happened: 0 the job
 * can't be cancelled and continues, 2 another driver accepted it, 3 the dispatcher gave it to
 * another driver, 4 it was updated.
 */
public class BookEvent {
    private RideBooking book;
    private int isContinue;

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
