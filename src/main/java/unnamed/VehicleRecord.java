/*
 * Describes one vehicle for listing and search. getPlateNumberForSearch builds a search string
 * from vhcId and the plate, and a nested VehicleType wraps the type name.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Two records are equal when their _id values match; hashCode is derived from _id, so hash-based
 * collections find equal records.
 */
public class VehicleRecord implements Serializable {
    private String _id;
    private String plateNumber;
    private VehicleType type;
    private String vhcId;
    private boolean isDefault;

    public VehicleRecord(String _id) {
        this._id = _id;
    }

    public VehicleRecord() { }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String get_id() {
        return _id;
    }

    /**
     * Changing _id changes both equals and hashCode, so don't change it while the record sits in a
     * HashSet or serves as a HashMap key.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    /**
     * Prefixes the plate with vhcId and a hyphen when vhcId is non-empty, so vhcId "12" and plate
     * "AB34" give "12-AB34". A null or empty vhcId returns the plate alone, which may itself be
     * null.
     */
    public String getPlateNumberForSearch() {
        if(!TextUtils.isEmpty(vhcId)) {
            return vhcId + "-" + plateNumber;
        }
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public VehicleType getType() {
        return type;
    }

    /**
     * Wraps the name in a new VehicleType. VehicleType is a non-static inner class, so it is
     * created against this record.
     */
    public void setType(String type) {
        this.type = new VehicleType(type);
    }

    public void setType(VehicleType type) {
        this.type = type;
    }

    public class VehicleType implements Serializable {
        String name;

        public VehicleType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // A null _id makes equals throw NullPointerException, which the catch turns into
            // false, so such a record equals only itself.
            return this == obj || (obj instanceof VehicleRecord && _id.equals(((VehicleRecord) obj)._id));
        } catch (Exception ex) {

        }
        return false;
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }
}
