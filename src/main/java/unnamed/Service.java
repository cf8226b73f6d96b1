package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An additional service of a booking (child seat, luggage, ...) and its fee; only active services
 * are charged.
 */
public class Service implements Serializable {
    private String name;
    private double fee;
    private boolean active;

    /**
     * Parses a JSON array, given as its text or as a parsed JSON element.
     */
    public static ArrayList<Service> get(Object object) {
        return new Gson().fromJson(object.toString(), new TypeToken<ArrayList<Service>>() {
        }.getType());
    }

    public String getName() {
        return name;
    }

    public double getFee() {
        return fee;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
