/*
 * An ApiResponse carrying one Location2, supplied at construction and replaceable through the
 * setter.
 */
package unnamed;

public class SearchDetailResult extends ApiResponse {
    private Location2 searchDetail;

    public SearchDetailResult(Location2 contactEntity) {
        this.searchDetail = contactEntity;
    }

    public Location2 getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(Location2 placeDetail) {
        this.searchDetail = placeDetail;
    }
}
