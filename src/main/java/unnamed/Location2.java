/*
 * A serializable place record that Gson fills from JSON and writes back, with the coordinate pair
 * stored in geo as longitude first, then latitude. Static helpers parse one object or an ArrayList
 * from any object's toString() text, and serialize a list back to a JSON array. Coordinate
 * accessors reorder geo into "lat,lng" or "lng,lat" strings or a LatLng. Equality and hashing use
 * only the two coordinates. The from field holds a source tag, which the boolean setter overwrites
 * unless it already holds "3rd".
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Location2 implements Serializable {
    public final static int TYPE_FROM = 1;
    public final static int TYPE_TO = 2;
    public final static int TYPE_HOME = 3;
    public final static int TYPE_FREQUENT = 4;
    private String bookId;
    private String address;
    private String vicinity;
    /**
     * Input JSON may name this array "geo" or "coordinates"; output always writes "geo".
     */
    @SerializedName(alternate = {"coordinates"}, value = "geo")
    private double[] geo;
    private String zipCode;
    private String city;
    private String timezone;
    private double distanceTour;
    private String from;

    public Location2(String address) {
        this.address = address;
    }


    public Location2() {
    }

    public static Location2 get(Object object) {
        Gson gson = new Gson();
        // The argument's toString() must be a JSON object. A null argument throws
        // NullPointerException here, unlike getList, which returns null.
        return gson.fromJson(object.toString(), Location2.class);
    }

    public static ArrayList<Location2> getList(Object object) {
        if (object == null)
            return null;

        Gson gson = new Gson();
        // The TypeToken keeps the element type, so the list is filled with Location2 objects
        // rather than generic maps.
        return gson.fromJson(object.toString(), new TypeToken<ArrayList<Location2>>() {
        }.getType());
    }

    public static String to(List<Location2> object) {
        Gson gson = new Gson();
        return gson.toJson(object, new TypeToken<ArrayList<Location2>>() {
        }.getType());
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    /**
     * geo[1] is latitude and geo[0] is longitude, so geo {2.5, 48.1} gives "48.1,2.5". This and
     * the next two accessors throw if geo is null or has fewer than two entries.
     */
    public String getLatLngString() {
        return this.geo[1] + "," + this.geo[0];
    }

    public String getLngLatString() {
        return this.geo[0] + "," + this.geo[1];
    }

    public LatLng getLatLng() {
        return new LatLng(geo[1], geo[0]);
    }

    public String getAddress() {
        return address;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    /**
     * A tag of "3rd" is never overwritten by this overload; any other value is replaced by one of
     * two fixed tags chosen by the flag.
     */
    public void setFrom(boolean useTencent) {
        if (!"3rd".equals(from))
            this.from = (useTencent ? "tencent" : "gg");
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Equality compares only the two coordinates and needs geo set on both sides; hashCode is
     * derived from the same two coordinates.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof Location2) && geo[0] == ((Location2) o).getGeo()[0] && geo[1] == ((Location2) o).getGeo()[1];
    }

    @Override
    public int hashCode() {
        // A null geo hashes to 0, although equals would throw for such an object.
        if (geo == null)
            return 0;
        // Adding 0.0 maps -0.0 to 0.0, matching the == comparison in equals.
        return 31 * Double.valueOf(geo[0] + 0.0).hashCode() + Double.valueOf(geo[1] + 0.0).hashCode();
    }
}
