package unnamed;

/**
 * The first path is served by the app backend. The other two follow Google Maps Places and
 * Geocoding paths and take an API key.
 */
public interface PlaceApi {
    @cjf("/api/mapProvider/place/autocomplete")
    bwh<AutocompleteResult> autocomplete(@cjt("fleetId") String fleetId,
                                         @cjt("token") String token,
                                         @cjt("input") String keyword,
                                         @cjt("channel") String channel,
                                         @cjt("provider") String provider);

    @cjf("/maps/api/place/details/json")
    bwh<PlaceDetailsResult> detailGG(@cjt("placeid") String placeId,
                                     @cjt("language") String language,
                                     @cjt("key") String key);

    /**
     * Uses the geocode endpoint by place_id, spelled differently from placeid in detailGG.
     */
    @cjf("/maps/api/geocode/json")
    bwh<PlaceDetailsResult> geocodeDetailGG(@cjt("place_id") String placeId,
                                            @cjt("language") String language,
                                            @cjt("key") String key);
}
