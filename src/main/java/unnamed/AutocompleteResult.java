/*
 * Turns an autocomplete JSON reply into an AutocompleteResult holding a list of Prediction
 * objects. The nested deserializer copies the optional status, then walks the "predictions" array.
 * It builds each Prediction from its "description" and attaches a Location2 parsed from that
 * item's "result" object by the place-details parser. Any exception while parsing is logged, and
 * the deserializer then returns null rather than a partly filled result.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;


import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteResult extends ApiResponse {
    private List<Prediction> autocompleteList;

    public List<Prediction> getAutocompleteList() {
        return autocompleteList;
    }

    private void setAutocompleteList(List<Prediction> autocompleteList) {
        this.autocompleteList = autocompleteList;
    }

    /**
     * Custom de-serializer class for autocomplete json.
     *
     */
    public static class AutocompleteDeserializer implements
            JsonDeserializer<AutocompleteResult> {

        @Override
        public AutocompleteResult deserialize(JsonElement jsonElement,
                                              Type type, JsonDeserializationContext jsonContext) {
            try {
                AutocompleteResult autocompleteResult = new AutocompleteResult();
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                // set status
                if (jsonObject.has("status")) {
                    autocompleteResult.setStatus(jsonObject.get("status")
                            .getAsString());
                }

                // set prediction objects
                JsonArray prediction = jsonObject.getAsJsonArray("predictions");

                List<Prediction> predictions = new ArrayList<>();
                Prediction autocomplete;
                JsonObject item;

                // If "predictions" is absent, getAsJsonArray returns null and this loop throws, so
                // the whole reply yields null through the catch below.
                for (JsonElement element : prediction) {
                    item = element.getAsJsonObject();
                    autocomplete = new Prediction(item.get("description").getAsString());
                    // Every prediction must carry a full "result" place object. If one lacks it,
                    // or lacks a field parsePlaceDetail needs, the exception discards every
                    // prediction, not just this one.
                    autocomplete.setSearchDetail(PlaceDetailsResult.PlaceDetailsDeserializer.parsePlaceDetail(item.get("result").getAsJsonObject()));
                    predictions.add(autocomplete);
                }

                autocompleteResult.setAutocompleteList(predictions);
                return autocompleteResult;

            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
                // Callers get null, not an object with an error status, for any failure.
                return null;
            }
        }
    }
}
