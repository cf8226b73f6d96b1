/*
 * Declares Retrofit GET endpoints that return RxJava Observables: one autocomplete call on the
 * app's own map-provider path, which sends fleet id and token as query parameters, and two lookups
 * on paths shaped like Google Maps web service endpoints that take a language and an API key.
 */
package unnamed;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlaceApi {
    @GET("/api/mapProvider/place/autocomplete")
    Observable<AutocompleteResult> autocomplete(@Query("fleetId") String fleetId,
                                         @Query("token") String token,
                                         @Query("input") String keyword,
                                         @Query("channel") String channel,
                                         @Query("provider") String provider);

    @GET("/maps/api/place/details/json")
    Observable<PlaceDetailsResult> detailGG(@Query("placeid") String placeId,
                                     @Query("language") String language,
                                     @Query("key") String key);

    /**
     * This endpoint names the parameter place_id, while detailGG uses placeid; each name is sent
     * exactly as written.
     */
    @GET("/maps/api/geocode/json")
    Observable<PlaceDetailsResult> geocodeDetailGG(@Query("place_id") String placeId,
                                            @Query("language") String language,
                                            @Query("key") String key);
}
