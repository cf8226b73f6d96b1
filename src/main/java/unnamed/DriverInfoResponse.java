/*
 * Splits the getDriverInfo reply into its four sections. Each section is filled only when present
 * with the expected JSON type, so any getter may return null. fleetInfo goes through Config.get
 * with an object-form driverDeposit taken out and handed over separately. The other sections are
 * read with Gson or DriverStatus.get.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The "getDriverInfo" reply: fleet settings, the driver, the driver's state and the fleet's
 * vehicle types. In fleetInfo, "driverDeposit" may come as an object {enable} and the
 * transaction fee as "transactionFee" {enable}; Config reads both through its setters.
 */
public class DriverInfoResponse {
    private Config fleetInfo;
    private UserInfo userInfo;
    private DriverStatus operation;
    private List<ServiceFlags> vehicleTypes;

    public static DriverInfoResponse get(Object object) {
        // object.toString() must be JSON text holding an object; other text makes parsing or
        // getAsJsonObject throw.
        JsonObject json = JsonParser.parseString(object.toString()).getAsJsonObject();
        Gson gson = new Gson();
        DriverInfoResponse response = new DriverInfoResponse();
        if (json.has("fleetInfo") && json.get("fleetInfo").isJsonObject()) {
            JsonObject fleet = json.getAsJsonObject("fleetInfo");
            JsonElement deposit = fleet.get("driverDeposit");
            // Removed before Config.get reads the fleet text and passed to setDriverDeposit
            // afterwards; a driverDeposit that is not an object stays in the text that Config.get
            // reads.
            if (deposit != null && deposit.isJsonObject()) {
                fleet.remove("driverDeposit");
            }
            response.fleetInfo = Config.get(fleet.toString());
            if (deposit != null && deposit.isJsonObject()) {
                response.fleetInfo.setDriverDeposit(deposit.getAsJsonObject());
            }
            // Receives the whole fleet object, which no longer holds an object-form driverDeposit.
            response.fleetInfo.setTransactionFee(fleet);
        }
        if (json.has("userInfo") && json.get("userInfo").isJsonObject()) {
            response.userInfo = gson.fromJson(json.get("userInfo"), UserInfo.class);
        }
        if (json.has("operation") && json.get("operation").isJsonObject()) {
            response.operation = DriverStatus.get(json.get("operation").toString());
        }
        if (json.has("vehicleTypes") && json.get("vehicleTypes").isJsonArray()) {
            response.vehicleTypes = gson.fromJson(json.get("vehicleTypes"), new TypeToken<List<ServiceFlags>>() {
            }.getType());
        }
        return response;
    }

    public Config getFleetInfo() {
        return fleetInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public DriverStatus getOperation() {
        return operation;
    }

    public List<ServiceFlags> getVehicleTypes() {
        return vehicleTypes;
    }
}
