package unnamed;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Fleet settings and password reset, served by the dispatch server.
 */
public interface FleetApi {
    /**
     * Takes fleetId.
     */
    @GET("api/fleet/checkFleetCode")
    Observable<FleetCodeResponse> checkFleetCode(@QueryMap Map<String, String> params);

    /**
     * Takes phone, fleetId and appType.
     */
    @FormUrlEncoded
    @POST("api/driver/resetPassword")
    Observable<ResetPasswordResponse> resetPassword(@FieldMap Map<String, String> params);
}
