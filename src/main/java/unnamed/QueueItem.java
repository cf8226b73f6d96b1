package unnamed;

/**
 * A taxi queue near the driver, as "getListQueue" lists it.
 */
public class QueueItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
