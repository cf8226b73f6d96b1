package unnamed;

/**
 * Posted when the number of unread inbox messages changed; the main screen reads it again.
 */
public class InboxCountChangedEvent {
}
