/*
 * Turns an autocomplete query into a request queued on the caller's client and returns the
 * client's pending result for it.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

public class AutocompleteApiImpl implements AutocompleteApi {
    @Override
    public PendingApiResult<AutocompletePrediction> getAutocompletePredictions(ApiClient googleApiClient, final String query,
                                                                  final LatLngBounds bounds, final AutocompleteFilter filter) {
        // The request is keyed to the geo data API constant; its execute hook forwards the
        // captured query, bounds and filter to the service with a PlacesCallback wrapping this
        // request.
        return googleApiClient.enqueue(new PlacesCallback.Request<AutocompleteService>(GeoApiConstants.GEO_DATA_API, googleApiClient) {
            @Override
            protected void execute(AutocompleteService service) throws RemoteException {
                service.autocomplete(new PlacesCallback(this), query, bounds, filter);
            }
        });
    }
}
