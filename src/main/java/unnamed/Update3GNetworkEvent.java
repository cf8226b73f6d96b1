package unnamed;

/**
 * Posted when the mobile network state changed; the screens redraw their status bar from
 * BaseDriverActivity.current3GStatus.
 */
public class Update3GNetworkEvent {
}
