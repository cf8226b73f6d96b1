/*
 * Holds one ride booking for the driver app, built from a nested server JSON payload by the
 * RideTypeAdapter deserializer, which flattens the request, offeredInfo, engagedInfo, psgInfo,
 * drvConfirm or drvCancel, corporateInfo and time sections into flat fields. The static get and
 * getList helpers and toJson each build a Gson instance with that adapter registered, so each of
 * these conversions goes through it rather than plain reflection. Text statuses become the int
 * codes declared below through setStatus(String), which also raises the arrived and started-trip
 * flags that getStatusString later reads to pick a display string resource. Identity rests on the
 * booking id alone, through equals and hashCode.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonDeserializationContext;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mivitra.rider.driver.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RideBooking implements Serializable {
    /**
     * Status codes held in status; setStatus(String) produces each of these except STOPPED, which
     * can only be set through setStatus(int), and getStatusString maps them to display text.
     */
    public static final int OFFERED = 1;
    public static final int BOOKED = 2;
    public static final int ENGAGED = 3;
    public static final int DROPPED_OFF = 4;
    public static final int CONFIRM = 5;
    public static final int STOPPED = 6;

    public static final int ADD = 2;
    public static final int REMOVE = -1;
    public static final int REMOVE_ADD = 1;

    /**
     * Status for an empty or unrecognised status string; it is also the value status holds before
     * any status is read, since an int field starts at 0.
     */
    public static final int NONE = 0;

    private String bookId;
    private String fleetId;
    private String bookFrom;
    private String psgFleetId;
    private String corporateId;
    private String pickUpTime;
    private double tip;
    private double fare;
    private Location2 pickup;
    private Location2 destination;
    private ArrayList<Location2> extraDestination;
    private String psgPhone;
    private String psgUserId;
    private String psgAvatar;
    private int rank;
    private String psgName;
    /**
     * One of the status codes above; during deserialization a status inside drvConfirm replaces
     * the top-level one.
     */
    private int status;
    private double distance;
    private float estimate;
    private String note;
    private ArrayList<Service> services;
    private int updateStatus;

    /**
     * Comes from engagedInfo.duration, but for DROPPED_OFF bookings it is replaced by drop-off
     * minus pick-up time in milliseconds when both timestamps parse.
     */
    private long duration;
    private String vehicleType;
    private String offerInterval;
    private int hourly;
    private int pricingType;
    private String packageRateName;
    private int typeMode;
    private String flightNumber;
    private String ident;
    private long departureTime;
    private long arrivalTime;
    private String airline;
    /**
     * Flight type from request.moreInfo.flightInfo.type; it starts at -1 so an absent value stays
     * distinct from a real 0. It is separate from typeMode, which is read from request.type.
     */
    private int type = -1;

    private boolean isReservation;

    /**
     * Set true by setStatus(String) for booked, arrived, engaged and droppedOff statuses; no code
     * in this class sets it back to false except the plain setter.
     */
    private boolean isStartTrip;
    private boolean isAssignedJob;
    private boolean isArrived;
    private String promoValue;
    private String packageRateId;
    private String currencyISO;
    /**
     * Deserialization sets 1 only when drvCancel is a non-null object with a status key; otherwise
     * it stays 0.
     */
    private int canceled = 0;
    private boolean serviceActive;
    private boolean dispatchRideSharing;

    /**
     * Accepts any object whose toString yields JSON object text, such as a Gson JsonElement, and
     * parses it with the custom adapter; a new Gson is built on each call.
     */
    public static RideBooking get(Object jsonObject) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RideBooking.class, new RideTypeAdapter())
                .create();
        return gson.fromJson(jsonObject.toString(), RideBooking.class);
    }

    /**
     * Same as get but for a JSON array; the TypeToken keeps the element type, so each element
     * passes through RideTypeAdapter.deserialize.
     */
    public static List<RideBooking> getList(Object jsonArray) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RideBooking.class, new RideTypeAdapter())
                .create();
        TypeToken<List<RideBooking>> token = new TypeToken<List<RideBooking>>() {
        };
        return gson.fromJson(jsonArray.toString(), token.getType());
    }

    /**
     * Output comes from RideTypeAdapter.serialize, so it holds only pickup, destination and a
     * platform marker, not the full booking; get cannot rebuild the other fields from it.
     */
    public String toJson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RideBooking.class, new RideTypeAdapter())
                .create();
        return gson.toJson(this);
    }

    /**
     * Handles both directions for RideBooking; its private constructor limits creation to code
     * inside RideBooking, namely get, getList and toJson.
     */
    static class RideTypeAdapter implements JsonDeserializer<RideBooking>, JsonSerializer<RideBooking> {
        private RideTypeAdapter() {
        }

        @Override
        public JsonElement serialize(RideBooking rb, Type typeOfSrc, JsonSerializationContext context) {
            // A plain Gson, not the context, serializes the locations, so Location2 is written by
            // default reflection rather than by any adapter registered on the outer Gson.
            Gson gson = new Gson();
            JsonObject result = new JsonObject();
            result.add("pickup", gson.toJsonTree(rb.pickup));
            // A null destination is left out of the object instead of being written as a JSON null
            // entry.
            if (rb.destination != null) {
                result.add("destination", gson.toJsonTree(rb.destination));
            }
            result.addProperty("platform", "Android");
            return result;
        }

        @Override
        public RideBooking deserialize(JsonElement el, Type type, JsonDeserializationContext context) {
            RideBooking rb = new RideBooking();
            JsonObject jsonObject = el.getAsJsonObject();
            if (jsonObject.has("bookId")) {
                rb.bookId = jsonObject.get("bookId").getAsString();
            }
            if(jsonObject.has("pricingType")){
                rb.pricingType = jsonObject.get("pricingType").getAsInt();
            }
            if(jsonObject.has("fleetId")){
                rb.fleetId = jsonObject.get("fleetId").getAsString();
            }
            if (jsonObject.has("status")) {
                // The top-level status is applied first so that drvConfirm, further down, can
                // override it.
                rb.setStatus(jsonObject.get("status").getAsString());
            }
            if(jsonObject.has("offerInterval")){
                rb.offerInterval = jsonObject.get("offerInterval").getAsString();
            }
            if(jsonObject.has("bookFrom")){
                rb.bookFrom = jsonObject.get("bookFrom").getAsString();
            }
            if(jsonObject.has("currencyISO")){
                rb.currencyISO = jsonObject.get("currencyISO").getAsString();
            }
            // Trip details sit in the nested request object; getAsJsonObject throws if request is
            // present but not an object.
            if(jsonObject.has("request")){
                JsonObject object = jsonObject.getAsJsonObject("request");
                if (object.has("note")) {
                    rb.note = object.get("note").getAsString();
                }
                if (object.has("promoValue")) {
                    rb.promoValue = object.get("promoValue").getAsString();
                }
                if (object.has("tip")) {
                    rb.tip = object.get("tip").getAsDouble();
                }
                if (object.has("psgFleetId")) {
                    rb.psgFleetId = object.get("psgFleetId").getAsString();
                }
                // Stored as sent; getPickUpTime later turns the literal Now into null.
                if (object.has("pickUpTime")) {
                    rb.pickUpTime = object.get("pickUpTime").getAsString();
                }
                if (object.has("pickup")) {
                    rb.pickup = Location2.get(object.get("pickup"));
                }
                if (object.has("destination")) {
                    rb.destination = Location2.get(object.get("destination"));
                }
                if (object.has("extraDestination")) {
                    rb.extraDestination = Location2.getList(object.get("extraDestination"));
                }
                if (object.has("vehicleType")) {
                    // Takes the first entry of the vehicleType array, so that array must be
                    // non-empty.
                    rb.vehicleType = object.get("vehicleType").getAsJsonArray().get(0).getAsString();
                }
                // Because it runs after the array read, vehicleTypeRequest wins when both keys are
                // present.
                if (object.has("vehicleTypeRequest")) {
                    rb.vehicleType = object.get("vehicleTypeRequest").getAsString();
                }
                if (object.has("services")) {
                    rb.services = Service.get(object.get("services"));
                }
                if (object.has("serviceActive")) {
                    rb.serviceActive = object.get("serviceActive").getAsBoolean();
                }
                if(object.has("moreInfo")){
                    JsonObject moreInfo = object.getAsJsonObject("moreInfo");
                    // Each flight field checks for JSON null, so a flightInfo with null entries
                    // leaves those fields at their defaults, including type at -1.
                    if(moreInfo.has("flightInfo")){
                        JsonObject flightInfo = moreInfo.getAsJsonObject("flightInfo");
                        if(flightInfo.has("flightNumber") && !flightInfo.get("flightNumber").isJsonNull()){
                            rb.flightNumber = flightInfo.get("flightNumber").getAsString();
                        }
                        if(flightInfo.has("airline") && !flightInfo.get("airline").isJsonNull()){
                            rb.airline = flightInfo.get("airline").getAsString();
                        }
                        if(flightInfo.has("type") && !flightInfo.get("type").isJsonNull()){
                            rb.type = flightInfo.get("type").getAsInt();
                        }
                        if(flightInfo.has("ident") && !flightInfo.get("ident").isJsonNull()){
                            rb.ident = flightInfo.get("ident").getAsString();
                        }
                        // The JSON keys here are lowercase departuretime and arrivaltime, unlike
                        // the camel-case field names.
                        if(flightInfo.has("departuretime") && !flightInfo.get("departuretime").isJsonNull()){
                            rb.departureTime = flightInfo.get("departuretime").getAsLong();
                        }
                        if(flightInfo.has("arrivaltime") && !flightInfo.get("arrivaltime").isJsonNull()){
                            rb.arrivalTime = flightInfo.get("arrivaltime").getAsLong();
                        }
                    }
                }
                if(object.has("hourly") && !object.get("hourly").isJsonNull()){
                    rb.hourly = object.get("hourly").getAsInt();
                }
                if(object.has("packageRateName") && !object.get("packageRateName").isJsonNull()){
                    rb.packageRateName = object.get("packageRateName").getAsString();
                }
                // request.type fills typeMode, while flightInfo.type above fills type.
                if(object.has("type") && !object.get("type").isJsonNull()){
                    rb.typeMode = object.get("type").getAsInt();
                }
                // Only estimate.fare.etaFare is kept, as fare; estimate itself must be an object
                // when present.
                if (object.has("estimate")) {
                    JsonObject estimate = object.getAsJsonObject("estimate");
                    if(estimate.has("fare") && !estimate.get("fare").isJsonNull()){
                        JsonObject fare = estimate.getAsJsonObject("fare");
                        if(fare.has("etaFare") && !fare.get("etaFare").isJsonNull()){
                            rb.fare = fare.get("etaFare").getAsDouble();
                        }
                    }
                }
            }

            if (jsonObject.has("offeredInfo")) {
                JsonObject offeredInfo = jsonObject.getAsJsonObject("offeredInfo");
                if (offeredInfo.has("estimateValue")) {
                    // estimateValue and distanceValue are read as floats; distance is then widened
                    // to double, so it carries only float precision.
                    rb.estimate = offeredInfo.get("estimateValue").getAsFloat();
                }
                if (offeredInfo.has("distanceValue")) {
                    rb.distance = offeredInfo.get("distanceValue").getAsFloat();
                }
            }

            if(jsonObject.has("engagedInfo")){
                JsonObject engagedInfo = jsonObject.getAsJsonObject("engagedInfo");
                if(engagedInfo.has("duration")){
                    // Read as int and widened to long; for DROPPED_OFF it may be replaced further
                    // down.
                    rb.duration = engagedInfo.get("duration").getAsInt();
                }
            }

            if(jsonObject.has("psgInfo")) {
                // Any failure inside psgInfo is logged and swallowed, so fields assigned before
                // the failing read keep their values and parsing goes on with the next section.
                try {
                    JsonObject psgInfo = jsonObject.getAsJsonObject("psgInfo");
                    // The name is built first then last, e.g. firstName Ana and lastName Lee give
                    // "Ana Lee"; with only one part present, that part alone is used.
                    if (psgInfo.has("lastName") && psgInfo.has("firstName")) {
                        rb.psgName = String.format("%s %s", psgInfo.get("firstName").getAsString(), psgInfo.get("lastName").getAsString());
                    } else if (psgInfo.has("lastName")) {
                        rb.psgName = psgInfo.get("lastName").getAsString();
                    } else if (psgInfo.has("firstName")) {
                        rb.psgName = psgInfo.get("firstName").getAsString();
                    }
                    if (psgInfo.has("phone")) {
                        rb.psgPhone = psgInfo.get("phone").getAsString();
                    }
                    if (psgInfo.has("userId")) {
                        rb.psgUserId = psgInfo.get("userId").getAsString();
                    }
                    if (psgInfo.has("avatar")) {
                        rb.psgAvatar = psgInfo.get("avatar").getAsString();
                    }
                    if (psgInfo.has("rank")) {
                        rb.rank = psgInfo.get("rank").getAsInt();
                    }
                } catch (Exception ex) {
                    ErrorLogger.printStackTrace(ex);
                }
            }

            // When the drvCancel key exists, drvConfirm is not read at all, even if drvCancel is
            // null or has no status, so status stays the top-level one.
            if (jsonObject.has("drvCancel")) {
                JsonElement drvCancel = jsonObject.get("drvCancel");
                if (!drvCancel.isJsonNull() && drvCancel.getAsJsonObject().has("status")) {
                    rb.canceled = 1;
                }
            } else {
                // drvConfirm's status replaces the top-level status; e.g. top-level booked then
                // drvConfirm confirmed yields CONFIRM, while isStartTrip stays true from the first
                // call.
                if (jsonObject.has("drvConfirm") && !jsonObject.get("drvConfirm").isJsonNull()) {
                    JsonObject drvConfirm = jsonObject.getAsJsonObject("drvConfirm");
                    if (drvConfirm.has("status")) {
                        rb.setStatus(drvConfirm.get("status").getAsString());
                    }
                }
            }

            // for finished trips the duration is taken from the pick-up and drop-off timestamps
            if(rb.status == DROPPED_OFF){
                // Both strings are parsed with the same pattern and zone, e.g. pick-up
                // 10:00:00.000 and drop-off 10:15:30.000 give 930000 ms. If time or either key is
                // missing or a string does not parse, the exception is ignored and duration keeps
                // its engagedInfo value or 0.
                try{
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    JsonObject time = jsonObject.getAsJsonObject("time");
                    String pickUpTime = time.get("pickUpTime").getAsString();
                    String droppedOff = time.get("droppedOff").getAsString();
                    long firstTime = format.parse(pickUpTime).getTime();
                    long secondTime = format.parse(droppedOff).getTime();
                    rb.duration = secondTime - firstTime;
                }catch (Exception ignore) {}
            }
            if(jsonObject.has("corporateInfo")){
                JsonObject corporateInfo = jsonObject.getAsJsonObject("corporateInfo");
                if(corporateInfo.has("corporateId")){
                    rb.corporateId = corporateInfo.get("corporateId").getAsString();
                }
            }
            // Short-circuit evaluation means a missing reservation or dispatchRideSharing key
            // gives false without reading the value.
            rb.isReservation = jsonObject.has("reservation") && jsonObject.get("reservation").getAsBoolean();
            rb.dispatchRideSharing = jsonObject.has("dispatchRideSharing") && jsonObject.get("dispatchRideSharing").getAsBoolean();
            return rb;
        }
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public boolean isDispatchRideSharing() {
        return dispatchRideSharing;
    }

    public void setDispatchRideSharing(boolean dispatchRideSharing) {
        this.dispatchRideSharing = dispatchRideSharing;
    }

    public String getPromoValue() {
        return promoValue;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public String getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(String corporateId) {
        this.corporateId = corporateId;
    }

    /**
     * 0 or 1 after deserialization, though the setter accepts any int.
     */
    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public boolean isStartTrip() {
        return isStartTrip;
    }

    public void setIsStartTrip(boolean isStartTrip) {
        this.isStartTrip = isStartTrip;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setIsArrived(boolean isArrived) {
        this.isArrived = isArrived;
    }

    public boolean isAssignedJob() {
        return isAssignedJob;
    }

    public void setAssignedJob(boolean assignedJob) {
        isAssignedJob = assignedJob;
    }

    public String getPsgAvatar() {
        return psgAvatar;
    }

    public void setPsgAvatar(String psgAvatar) {
        this.psgAvatar = psgAvatar;
    }

    /**
     * Filled from offeredInfo.distanceValue during deserialization.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public float getEstimate() {
        return estimate;
    }

    public void setEstimate(float estimate) {
        this.estimate = estimate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPsgFleetId() {
        return psgFleetId;
    }

    public void setPsgFleetId(String psgFleetId) {
        this.psgFleetId = psgFleetId;
    }

    /**
     * Maps the literal Now to null, so callers get either a stored pick-up time string or null; a
     * null field also returns null.
     */
    public String getPickUpTime() {
        if("Now".equals(pickUpTime)){
            return null;
        }
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    /**
     * Filled from request.estimate.fare.etaFare during deserialization; 0 when that path is absent
     * or null.
     */
    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public Location2 getPickup() {
        return pickup;
    }

    public void setPickup(Location2 pickup) {
        this.pickup = pickup;
    }

    public Location2 getDestination() {
        return destination;
    }

    public void setDestination(Location2 destination) {
        this.destination = destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOfferInterval() {
        return offerInterval;
    }

    public void setOfferInterval(String offerInterval) {
        this.offerInterval = offerInterval;
    }

    public String getPsgName() {
        return psgName;
    }

    public void setPsgName(String psgName) {
        this.psgName = psgName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps a server status string to a code via setStatus(int). arrived counts as BOOKED and also
     * raises isArrived; anything unrecognised, including the empty string, becomes NONE. The
     * argument must be non-null, since a switch on a null String throws NullPointerException.
     */
    public void setStatus(String ridStatus){
        switch (ridStatus){
            case "offered":
                setStatus(OFFERED);
                break;
            case "booked":
                setStatus(BOOKED);
                break;
            case "arrived":
                setIsArrived(true);
                setStatus(BOOKED);
                break;
            case "engaged":
                setStatus(ENGAGED);
                break;
            case "droppedOff":
                setStatus(DROPPED_OFF);
                break;
            case "confirmed":
                setStatus(CONFIRM);
                break;
            default:
                setStatus(NONE);
                break;
        }
        // Each status other than NONE, OFFERED and CONFIRM marks the trip as started; e.g. engaged
        // sets isStartTrip, confirmed does not. The flag is only raised here, never lowered.
        if(status != NONE && status != OFFERED && status != CONFIRM){
            setIsStartTrip(true);
        }
    }

    /**
     * Stores the code as given with no flag changes, so it is the only way to reach STOPPED and
     * leaves isStartTrip and isArrived as they were.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns a string resource id, not text. BOOKED picks between two ids by isArrived;
     * DROPPED_OFF and STOPPED share one; NONE, OFFERED and any other value fall to the pending id.
     */
    public int getStatusString(){
        switch (status) {
            case BOOKED:
                return isArrived ? R.string.arrived_waiting : R.string.driver_on_way;
            case ENGAGED:
                return R.string.psg_on_board;
            case DROPPED_OFF:
            case STOPPED:
                return R.string.dropped_off;
            case CONFIRM:
                return R.string.confirm_reservation;
            default:
                return R.string.pending;
        }
    }

    public ArrayList<Service> getServices() {
        return services;
    }

    public void setServices(ArrayList<Service> services) {
        this.services = services;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPsgPhone() {
        return psgPhone;
    }

    public void setPsgPhone(String psgPhone) {
        this.psgPhone = psgPhone;
    }

    public String getPsgUserId() {
        return psgUserId;
    }

    public void setPsgUserId(String psgUserId) {
        this.psgUserId = psgUserId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    /**
     * With an empty or null airline it returns flightNumber alone, which may be null; otherwise it
     * joins both, e.g. airline XY and flight 123 give "XY - 123".
     */
    public String getAirlineAndFlight() {
        if(TextUtils.isEmpty(airline)){
            return flightNumber;
        }
        return String.format("%s - %s", airline, flightNumber);
    }

    /**
     * True when either the flight number or the airline is non-empty, matching the two parts
     * getAirlineAndFlight combines.
     */
    public boolean hasFlightInfo() {
        return !TextUtils.isEmpty(flightNumber) || !TextUtils.isEmpty(airline);
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public void setIsReservation(boolean isReservation) {
        this.isReservation = isReservation;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public String getPackageRateName() {
        return packageRateName;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    /**
     * -1 when no flight type was sent.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    public ArrayList<Location2> getExtraDestination() {
        return extraDestination;
    }

    public void setExtraDestination(ArrayList<Location2> extraDestination) {
        this.extraDestination = extraDestination;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on bookId alone; this booking's bookId must be non-null, while a null
        // bookId on the other side just compares unequal.
        if(obj instanceof  RideBooking){
            RideBooking other = (RideBooking) obj;
            return bookId.equals(other.bookId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Parses bookId as a decimal int, so bookings put in hash-based collections need a bookId
        // that is numeric and fits in an int; equal bookIds give equal hashes, which keeps it
        // consistent with equals.
        return Integer.parseInt(bookId);
    }

    /**
     * Passenger rank from psgInfo.rank; stays 0 when absent.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Read from the top-level currencyISO key during deserialization.
     */
    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }
}
