/*
 * One autocomplete suggestion: a display description, an optional place id, and an attached
 * Location2 that only code in this package can set. toString returns the description and throws if
 * it is null.
 */
package unnamed;

public class Prediction {
    public CharSequence placeId;
    public CharSequence description;
    private Location2 searchDetail;

    public Prediction(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }

    /**
     * Leaves placeId null; this is the constructor the autocomplete deserializer uses.
     */
    Prediction(CharSequence description) {
        this.description = description;
    }


    public Location2 getSearchDetail() {
        return searchDetail;
    }

    void setSearchDetail(Location2 searchDetail) {
        this.searchDetail = searchDetail;
    }

    @Override
    public String toString() {
        return description.toString();
    }
}
