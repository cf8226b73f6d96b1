/*
 * Parses flag records from JSON with a fresh Gson and exposes read-only getters over them. Both
 * get methods are instance methods that never read this object's fields, so any instance, even an
 * empty one, can do the parsing.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class ServiceFlags implements Serializable {
    private boolean ea;
    private boolean ch;
    private boolean hideDesRV;
    private boolean hideDesOD;
    private boolean eb;
    private String ty;
    private boolean hp;

    /**
     * Expects a JSON array. The anonymous TypeToken keeps the element type, so each entry becomes
     * a ServiceFlags.
     */
    public List<ServiceFlags> get(JsonElement json) {
        return new Gson().fromJson(json, new TypeToken<List<ServiceFlags>>(){}.getType());
    }

    public ServiceFlags get(String sData) {
        return new Gson().fromJson(sData, ServiceFlags.class);
    }

    public boolean isHp() {
        return hp;
    }

    public boolean isEa() {
        return ea;
    }

    public boolean isEb() {
        return eb;
    }

    public String getTy() {
        return ty;
    }

    public boolean isHideDesRV() {
        return hideDesRV;
    }

    public boolean isHideDesOD() {
        return hideDesOD;
    }

    public boolean isCh() {
        return ch;
    }

}
