package unnamed;

/**
 * Posted when the server changed the fleet settings, the vehicle types or took the driver out of
 * the queue; the home screen reads the stored settings again.
 */
public class DataChangedEvent {
}
