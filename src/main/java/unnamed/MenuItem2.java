/*
 * Immutable menu entry holding an id and int title and icon resources; the constructor takes them
 * as id, title, icon.
 */
package unnamed;

public class MenuItem2 {
    private int id, icon, title;

    public MenuItem2(int id, int title, int icon)
    {
        this.title = title;
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }
}
