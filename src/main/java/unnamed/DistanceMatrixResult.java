/*
 * Reduces a distance-matrix JSON reply to four numbers: the distance and duration of the single
 * best row, and the totals over every element of every row. The deserializer reads the status,
 * then takes one of two paths. It either sums the "rows"/"elements" form or, when "rows" is
 * absent, reads the totals straight from a "data" object. On any parsing failure the object is
 * still returned with whatever fields were already set. Its status becomes ZERO_RESULTS unless the
 * server had already reported a non-OK status.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;


import java.lang.reflect.Type;
import java.util.Iterator;

public class DistanceMatrixResult extends ApiResponse {
    /**
     * Distance and duration of the chosen row: the one with the smallest summed distance, with
     * ties going to the smaller summed duration.
     */
    private double distance = 0;
    private long duration = 0;

    /**
     * Sums over all elements of all rows, whichever row is chosen.
     */
    private double totalDistance = 0;
    private long totalDuration = 0;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }


    public static class DistanceMatrixDeserializer implements JsonDeserializer<DistanceMatrixResult> {

        @Override
        public DistanceMatrixResult deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
            DistanceMatrixResult distanceMatrixResult = new DistanceMatrixResult();
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // set status
                if (jsonObject.has("status")) {
                    distanceMatrixResult.setStatus(jsonObject.get("status")
                            .getAsString());
                }
                if (jsonObject.has("rows")) {
                    JsonArray rows = jsonObject.getAsJsonArray("rows");
                    Iterator<JsonElement> iterator = rows.iterator();
                    double distance = 0;
                    long duration = 0;
                    double totalDistance = 0;
                    long totalDuration = 0;
                    while (iterator.hasNext()) {
                        JsonObject row = iterator.next().getAsJsonObject();
                        JsonArray elements = row.getAsJsonArray("elements");
                        Iterator<JsonElement> iElement = elements.iterator();
                        // Per-row sums, reset for each row so rows are compared independently.
                        double tempDistance = 0;
                        long tempDuration = 0;
                        while (iElement.hasNext()) {
                            JsonObject element = iElement.next().getAsJsonObject();
                            tempDistance += element.getAsJsonObject("distance")
                                    .get("value").getAsDouble();
                            // tempDuration is a long, so the compound += adds the double value and
                            // truncates the sum back to long on every step. For example, 0 + 90.7
                            // stores 90.
                            tempDuration += element.getAsJsonObject("duration")
                                    .get("value").getAsDouble();

                            totalDistance += element.getAsJsonObject("distance")
                                    .get("value").getAsDouble();
                            // The totals grow as each element is read, so a row that throws
                            // halfway still leaves its earlier elements counted in the locals.
                            // They are not stored, though, because the setters below are never
                            // reached.
                            totalDuration += element.getAsJsonObject("duration")
                                    .get("value").getAsDouble();
                        }
                        // A distance of 0 doubles as "nothing chosen yet", so a row summing to 0
                        // is replaced by any later row. Example: rows of 1200 and 900 leave 900.
                        // Rows of 900 m/600 s and 900 m/500 s leave the second, because the
                        // distances tie and its duration is smaller.
                        if (distance == 0 || distance > tempDistance || (distance == tempDistance && duration > tempDuration)) {
                            distance = tempDistance;
                            duration = tempDuration;
                        }
                    }
                    distanceMatrixResult.setDistance(distance);
                    distanceMatrixResult.setDuration(duration);
                    distanceMatrixResult.setTotalDistance(totalDistance);
                    distanceMatrixResult.setTotalDuration(totalDuration);
                } else {
                    // In the "data" form only the totals are filled; distance and duration stay 0.
                    distanceMatrixResult.setTotalDistance(jsonObject.getAsJsonObject("data").get("distance").getAsDouble());
                    distanceMatrixResult.setTotalDuration(jsonObject.getAsJsonObject("data").get("duration").getAsLong());
                }
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
                // A reply that cannot be summed is not OK; a non-OK status from the server is kept.
                if (distanceMatrixResult.getStatus() == null || "OK".equals(distanceMatrixResult.getStatus())) {
                    distanceMatrixResult.setStatus("ZERO_RESULTS");
                }
            }
            // Always returns an object, never null, even after a failure.
            return distanceMatrixResult;
        }
    }
}
