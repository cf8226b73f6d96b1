package unnamed;

/**
 * The link to the hardware meter was lost; isPulsar tells which kind of meter it was.
 */
public class MeterConnectionEvent {
    private boolean isPulsar;

    public MeterConnectionEvent(boolean isPulsar) {
        this.isPulsar = isPulsar;
    }

    public boolean isPulsar() {
        return isPulsar;
    }
}
