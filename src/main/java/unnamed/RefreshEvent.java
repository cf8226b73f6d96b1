package unnamed;

/**
 * Posted when a trip screen has changed the stored booking, so lists showing it can reload.
 */
public class RefreshEvent {
}
