/*
 * Models a driver's current state. get parses it from JSON through DriverStatusDeserializer, which
 * reads key by key instead of using Gson's field mapping. The deserializer turns the text status
 * into the BOOK_IN or BOOK_OFF code and copies each optional scalar key only when it is present.
 * It hands rating, shift and vehicle to a plain Gson. currentBook becomes a list of RideBooking
 * whether the data holds an array or a single object.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DriverStatus implements Serializable {
    private int disLiked;
    private int liked;
    private long time;
    private String position;
    private String timezone;
    private Rating rating;
    private String queueId;
    private int status;
    private Shift shift;
    private VehicleDetail vehicle;
    private List<RideBooking> currentBook;
    /**
     * No key in the deserializer sets this flag, so a parsed DriverStatus always starts with false
     * and only setIsIgnoeJob changes it.
     */
    private boolean isIgnoeJob;

    /**
     * Codes stored in status. A DriverStatus built by the no-argument constructor holds 0, which
     * matches neither constant until a setter runs.
     */
    public static final int BOOK_IN = 1;
    public static final int BOOK_OFF = 2;

    public static class Rating implements Serializable {
        private int stars;
        private int times;

        /**
         * Gson uses this no-argument constructor when the deserializer parses the rating object.
         */
        public Rating() { }

        public Rating(int stars, int times) {
            this.stars = stars;
            this.times = times;
        }

        public int getStars() {
            return stars;
        }

        public void setStars(int stars) {
            this.stars = stars;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }
    }

    public DriverStatus() {
    }

    public DriverStatus(int status) {
        this.status = status;
    }

    /**
     * Builds a new Gson with the custom deserializer on every call. The input must be a JSON
     * object with a status key, because the deserializer calls getAsJsonObject and reads status
     * unconditionally.
     */
    public static DriverStatus get(String sData) {
        Gson gson = new GsonBuilder().registerTypeAdapter(DriverStatus.class, new DriverStatusDeserializer()).create();
        return gson.fromJson(sData, DriverStatus.class);
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getDisLiked() {
        return disLiked;
    }

    public void setDisLiked(int disLiked) {
        this.disLiked = disLiked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * Maps the text to a code: "bookIn" gives 1, "bookOff" gives 2, and any other value, such as
     * "away", also gives 1. A null argument makes the switch throw NullPointerException.
     */
    public void setStatus(String status) {
        switch (status) {
            case "bookIn":
                this.status = BOOK_IN;
                break;
            case "bookOff":
                this.status = BOOK_OFF;
                break;
            default:
                this.status = BOOK_IN;
                break;
        }
    }

    public VehicleDetail getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleDetail vehicle) {
        this.vehicle = vehicle;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public List<RideBooking> getCurrentBook() {
        return currentBook;
    }

    public boolean isIgnoeJob() {
        return isIgnoeJob;
    }

    public void setIsIgnoeJob(boolean ignoeJob) {
        isIgnoeJob = ignoeJob;
    }

    public static class DriverStatusDeserializer implements JsonDeserializer<DriverStatus> {
        @Override
        public DriverStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DriverStatus driverStatus = new DriverStatus();
            JsonObject jsonObj = json.getAsJsonObject();
            // Status is read first and is required; a missing key makes get return null, and
            // getAsString then throws.
            driverStatus.setStatus(jsonObj.get("status").getAsString());

            // Each optional key below is copied only when present, so absent keys leave the
            // defaults of 0, 0L or null.
            if (jsonObj.has("disLiked")) {
                driverStatus.disLiked = jsonObj.get("disLiked").getAsInt();
            }

            if (jsonObj.has("liked")) {
                driverStatus.liked = jsonObj.get("liked").getAsInt();
            }

            if (jsonObj.has("position")) {
                driverStatus.position = jsonObj.get("position").getAsString();
            }

            if (jsonObj.has("time")) {
                driverStatus.time = jsonObj.get("time").getAsLong();
            }

            if (jsonObj.has("timezone")) {
                driverStatus.timezone = jsonObj.get("timezone").getAsString();
            }

            if (jsonObj.has("rating")) {
                // Rating, shift and vehicle use a fresh plain Gson, which maps their keys straight
                // onto fields without the custom deserializer.
                driverStatus.rating = new Gson().fromJson(jsonObj.getAsJsonObject("rating"), Rating.class);
            }

            if (jsonObj.has("queueId")) {
                driverStatus.queueId = jsonObj.get("queueId").getAsString();
            }

            if (jsonObj.has("shift")) {
                driverStatus.shift = new Gson().fromJson(jsonObj.getAsJsonObject("shift"), Shift.class);
            }

            if (jsonObj.has("vehicle")) {
                driverStatus.vehicle = new Gson().fromJson(jsonObj.getAsJsonObject("vehicle"), VehicleDetail.class);
            }

            // currentBook may arrive either as an array or as a single object
            if (jsonObj.has("currentBook")) {
                JsonElement eCurrentBook = jsonObj.get("currentBook");
                if(eCurrentBook instanceof JsonArray){
                    driverStatus.currentBook = RideBooking.getList(eCurrentBook);
                } else if(eCurrentBook instanceof JsonObject) {
                    List<RideBooking> bookings = new ArrayList<>();
                    bookings.add(RideBooking.get(eCurrentBook));
                    driverStatus.currentBook = bookings;
                }
            }

            return driverStatus;
        }
    }


}
