/*
 * Parses a place-details or geocoding JSON reply into a PlaceDetailsResult that wraps one
 * Location2. The deserializer records the status, then takes the "result" object or, if that is
 * absent, the first entry of "results". It hands that object to parsePlaceDetail, which the
 * autocomplete deserializer also calls for each prediction. parsePlaceDetail stores geo as
 * longitude then latitude and picks country, state, locality and postal code out of
 * address_components. It then strips the country from the formatted address and packs those four
 * parts into the city field. Any exception leaves the result without a place and, unless the
 * server status was already non-OK, sets its status to ZERO_RESULTS.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;

import android.text.TextUtils;


import java.lang.reflect.Type;

/**
 * Wrapper class for "Place Details" result.
 */
public class PlaceDetailsResult extends ApiResponse {
    private Location2 searchDetail;

    public Location2 getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(Location2 placeDetail) {
        this.searchDetail = placeDetail;
    }

    /**
     * Custom de-serializer class for the place detail json.
     *
     */
    public static class PlaceDetailsDeserializer implements
            JsonDeserializer<PlaceDetailsResult> {

        /**
         * Requires geometry.location, address_components and formatted_address. If any is missing,
         * an exception propagates to the caller, which must catch it.
         */
        static Location2 parsePlaceDetail(JsonObject jsonObject) {
            Location2 contactEntity = new Location2();

            // set address
            JsonObject geometry = jsonObject.getAsJsonObject("geometry");

            JsonObject location = geometry.getAsJsonObject("location");
            // Stored lng first, lat second, matching the order Location2's coordinate getters
            // expect.
            contactEntity.setGeo(new double[]{location.get("lng").getAsDouble(), location.get("lat").getAsDouble()});

            JsonArray address;
            String state = null;
            String city = null;
            String country = null;
            address = jsonObject.getAsJsonArray("address_components");
            for (JsonElement object : address) {
                JsonArray address_type = object.getAsJsonObject().getAsJsonArray("types");
                // Each type of a component is checked, so a later component with the same type
                // overwrites the value taken from an earlier one.
                for (JsonElement type : address_type) {
                    switch (type.getAsString()) {
                        case "country":
                            country = object.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "administrative_area_level_1":
                            state = object.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "locality":
                            city = object.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "postal_code":
                            contactEntity.setZipCode(object.getAsJsonObject().get("long_name").getAsString());
                            break;
                    }
                }
            }

            String adr = jsonObject.get("formatted_address").getAsString();
            if (!TextUtils.isEmpty(country)) {
                // String.replace removes every occurrence of ", " plus the country name, so with
                // country "N" the address "A, B, N" becomes "A, B".
                adr = adr.replace(", " + country, "");
            }
            contactEntity.setAddress(adr);
            if (jsonObject.has("vicinity")) {
                contactEntity.setVicinity(jsonObject.get("vicinity").getAsString());
            }

            // Packs zip, city, state and country into one underscore-separated string, with an
            // empty slot for each missing part. Zip "Z", locality "C", no state and country "N"
            // give "Z_C__N".
            contactEntity.setCity((TextUtils.isEmpty(contactEntity.getZipCode()) ? "" : contactEntity.getZipCode()) + "_" +
                    (TextUtils.isEmpty(city) ? "" : city) + "_" +
                    (TextUtils.isEmpty(state) ? "" : state) + "_" +
                    (TextUtils.isEmpty(country) ? "" : country));
            return contactEntity;
        }

        @Override
        public PlaceDetailsResult deserialize(JsonElement jsonElement,
                                              Type type, JsonDeserializationContext jsonContext) {
            PlaceDetailsResult placeDetailsResult = new PlaceDetailsResult();
            String readStatus = null;
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                // set status
                if (jsonObject.has("status")) {
                    readStatus = jsonObject.get("status")
                            .getAsString();
                    placeDetailsResult.setStatus(readStatus);
                }

                // set result
                JsonObject place = jsonObject.getAsJsonObject("result");
                if (place == null)
                    place = jsonElement.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();

                Location2 contactEntity = parsePlaceDetail(place);
                placeDetailsResult.setSearchDetail(contactEntity);
            } catch (Exception e) {
                // Any failure is reported as ZERO_RESULTS unless the server gave a non-OK status.
                if (readStatus == null || "OK".equals(readStatus)) {
                    placeDetailsResult.setStatus("ZERO_RESULTS");
                }
                ErrorLogger.printStackTrace(e);
            }

            return placeDetailsResult;
        }
    }
}
