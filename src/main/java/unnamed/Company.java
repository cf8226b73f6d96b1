package unnamed;

import java.io.Serializable;

/**
 * The company a driver works for.
 */
public class Company implements Serializable {
    private String name;

    public Company(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
