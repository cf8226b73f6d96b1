/*
 * Builds the JSON bodies for the app's server requests, with one static method per request, each
 * returning a new JSONObject filled under fixed key names. On a JSONException the error is logged
 * and the object is returned with whatever keys were set before the failure. Requests that carry a
 * time zone send the device's default zone ID URL-encoded twice through encodeUrl.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestBuilder {

    /**
     * Specify what trips will be returned
     * @param limit number of items
     * @param skip number of items to skip
     * @return a JSONObject containing these two information
     */
    public static JSONObject getJSONGetListTrip(int limit, int skip)
    {
        // limit and skip are written as given, with no range check here.
        JSONObject data = new JSONObject();
        try {
            data.put("limit", limit);
            data.put("skip", skip);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    /**
     * Change Password request.
     * @param oldPw old password
     * @param newPw new password
     * @return a JSONObject consisting of two attributes
     */
    public static JSONObject getJSONChangePass(String oldPw, String newPw)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("oldPw", oldPw);
            data.put("newPw", newPw);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONReadInbox(String id, String userId)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("userId", userId);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONDeleteInbox(ArrayList<String> listIds)
    {
        JSONObject data = new JSONObject();
        try {
            // The list's elements become a JSON array under listInbox; an empty list gives an
            // empty array.
            JSONArray arrayInbox = new JSONArray(listIds);
            data.put("listInbox", arrayInbox);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetListInbox(String fleetId, String userId, int startIndex, int endIndex)
    {
        JSONObject data = new JSONObject();
        try {
            // appType is fixed to driver, and start and end carry the two index arguments as
            // given.
            data.put("appType", "driver");
            data.put("fleetId", fleetId);
            data.put("userId", userId);
            data.put("start", startIndex);
            data.put("end", endIndex);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONAuthorise(UserInfo userInfo, boolean isUserName, Context context)
    {
        JSONObject data = new JSONObject();
        try {
            // Login is by phone or by username. When isUserName is false, a nested phone object
            // with country and number is sent and username is left out; otherwise only username is
            // sent.
            if (!isUserName) {
                JSONObject phone = new JSONObject();
                phone.put("country", userInfo.getPhoneFormat().getCountry());
                phone.put("number", userInfo.getPhoneFormat().getNumber());
                data.put("phone", phone);
            } else {
                data.put("username", userInfo.getUserName());
            }
            data.put("password", userInfo.getPassword());
            data.put("fleetId", userInfo.getFleetId());
            data.put("deviceToken", userInfo.getDeviceToken());
            // These fixed values and the device ID from DeviceUtils go with every login, whichever
            // identifier was chosen.
            data.put("appType", "driver");
            data.put("platform", "android");
            data.put("rv", "4.6.2100");
            data.put("appName", "rider_d");
            data.put("ime", DeviceUtils.getDeviceId(context));
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }

        return data;
    }

    public static JSONObject getJSONGetListReceipt(int start, String userId, String fleetId, int status, int num)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("start", start);
            data.put("userId", userId);
            data.put("fleetId", fleetId);
            // isDriver is always true in this request; status and num are passed through
            // unchanged.
            data.put("status", status);
            data.put("num", num);
            data.put("isDriver", true);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    /**
     * json request when getSettlement
     * @param from start position
     * @param to number of items
     * @return json object
     */
    public static JSONObject getJSONGetListSettlement(int from, int to, String currencyISO)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("start", from);
            // The to argument is sent as num, a count of items, not an end position.
            data.put("num", to);
            // Example: zone ID America/New_York encodes once to America%2FNew_York and again to
            // America%252FNew_York, because the second pass turns each % into %25.
            String tzName = encodeUrl(encodeUrl(TimeZone.getDefault().getID()));
            data.put("timezone", tzName);
            data.put("currencyISO", currencyISO);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    /**
     * json request when getReport
     * @param from start date
     * @param to end date
     * @return json object
     */
    public static JSONObject getJSONGetReport(String from, String to, String currencyISO)
    {
        JSONObject data = new JSONObject();
        try {
            // The dates are passed through as strings, and their format is left to the caller.
            data.put("startDate", from);
            data.put("endDate", to);
            String tzName = encodeUrl(encodeUrl(TimeZone.getDefault().getID()));
            data.put("timezone", tzName);
            data.put("currencyISO", currencyISO);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONAddSignature(String png, String strBookingIdId)
    {
        JSONObject data = new JSONObject();
        try {
            // The signature image data goes under data as given, tagged with the fixed type png.
            data.put("type", "png");
            data.put("data", png);
            data.put("bookId", strBookingIdId);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetListQueue(String strFleetId, double dropoffLat, double dropoffLng)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("fleetId", strFleetId);
            // The coordinates are sent under lat and lon as doubles.
            data.put("lat", dropoffLat);
            data.put("lon", dropoffLng);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetJoinQueue(String strQueueId, double dropoffLat, double dropoffLng)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("queueId", strQueueId);
            data.put("lat", dropoffLat);
            data.put("lon", dropoffLng);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetLeaveQueue(String strQueueId)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("queueId", strQueueId);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetReportDriverDeposit(int from, int to)
    {
        JSONObject data = new JSONObject();
        try {
            // from is sent as from, and to is sent as size.
            data.put("from", from);
            data.put("size", to);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetListReport(String driverId, String fleetId, String startDate, String endDate, int paymentType, int from, int to, String currencyISO)
    {
        // Combines the filters of a report list: the dates, the payment type, paging by start and
        // num, and the doubly encoded time zone. driverId goes under userId.
        JSONObject data = new JSONObject();
        try {
            data.put("fleetId", fleetId);
            data.put("userId", driverId);
            data.put("startDate", startDate);
            data.put("endDate", endDate);
            data.put("start", from);
            data.put("num", to);
            data.put("paymentType", paymentType);
            String tzName = encodeUrl(encodeUrl(TimeZone.getDefault().getID()));
            data.put("timezone", tzName);
            data.put("currencyISO", currencyISO);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    private static String encodeUrl(String timeZoneStr){
        try {
            // This returns null only when the named charset is unsupported, which cannot happen
            // for UTF-8 because every Java platform must support it.
            return URLEncoder.encode(timeZoneStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.printStackTrace(e);
        }
        return null;
    }

    public static JSONObject getJSONSendMessage(String strUserId, String strFleetId, String bookId, String phone, String message, String strUserName, String appType)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("bookId", bookId);
            data.put("userId", strUserId);
            data.put("fleetId", strFleetId);
            data.put("phone", phone);
            data.put("body", message);
            // Any appType other than exactly mDispatcher is sent as passenger.
            data.put("appType", appType.equals("mDispatcher") ? "mDispatcher" : "passenger");
            // The user name is sent under the key id.
            data.put("id",strUserName);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONSendReceipt(String email, String bookId, boolean manual)
    {
        JSONObject data = new JSONObject();
        try {
            // The type number sets this request apart from the other send requests: 2 here, 1 for
            // getJSONSendAgree and 3 for getJSONSendReport.
            data.put("type", 2);
            data.put("email", email);
            data.put("manual", manual);
            data.put("bookId", bookId);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONUpdatePassengerInfo(String dataEncode)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("dataObjEncode", dataEncode);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONSendAgree(String email)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("type", 1);
            data.put("email", email);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONSendReport(String email, String sd, String ed, int paymentType, String currencyISO)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("type", 3);
            data.put("email", email);
            data.put("startDate", sd);
            data.put("endDate", ed);
            data.put("paymentType", paymentType);
            String tzName = encodeUrl(encodeUrl(TimeZone.getDefault().getID()));
            // This request spells the key timeZone, while the list and report requests use
            // timezone.
            data.put("timeZone", tzName);
            data.put("currencyISO", currencyISO);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetIconOnMap(String strFleetId, String _vehicleType)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("fleetId", strFleetId);
            data.put("vehicleType", _vehicleType);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONGetFleetInfo(String strFleetId, String _vehicleType, String corporateId)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("fleetId", strFleetId);
            data.put("vehicleType", _vehicleType);
            // corporateId is left out when it is null or empty rather than sent blank.
            if (!TextUtils.isEmpty(corporateId)) {
                data.put("corporateId", corporateId);
            }
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getTokenMap(String token)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceToken", token);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }

    public static JSONObject getJSONLike(String bookId, boolean isLike, String comment, String strPassengerId)
    {
        JSONObject data = new JSONObject();
        try {
            data.put("bookId", bookId);
            // like is sent as a JSON boolean.
            data.put("like", isLike);
            data.put("comment", comment);
            data.put("passengerId", strPassengerId);
        } catch (JSONException e)
        {
            ErrorLogger.printStackTrace(e);
        }
        return data;
    }
}
