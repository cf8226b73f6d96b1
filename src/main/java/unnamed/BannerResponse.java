/*
 * Holds a banner payload parsed by Gson: get turns the argument's toString JSON into applyTo and a
 * banner list, which getResponse returns.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class BannerResponse implements Serializable{
    private String applyTo;
    private List<Banner> banners;

    public static BannerResponse get(Object object) {
        return new Gson().fromJson(object.toString(), BannerResponse.class);
    }

    public String getApplyTo() {
        return applyTo;
    }

    public List<Banner> getResponse() {
        return banners;
    }

}
