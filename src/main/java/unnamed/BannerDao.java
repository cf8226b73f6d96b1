package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen adverts of the last banner response: one row, the banner list kept as JSON.
 */
class BannerDao {

    static void addBanners(SQLiteDatabase db, BannerResponse response) {
        ContentValues values = new ContentValues();
        values.put("applyTo", response.getApplyTo());
        values.put("banners", new Gson().toJson(response.getResponse()));
        db.delete("Banner", "1", null);
        db.insert("Banner", null, values);
    }

    /**
     * An empty list when no banners were stored.
     */
    static List<Banner> getBanners(SQLiteDatabase db) {
        List<Banner> banners = null;
        Cursor cursor = db.rawQuery("SELECT banners FROM Banner", null);
        if (cursor.moveToFirst()) {
            banners = new Gson().fromJson(cursor.getString(0), new TypeToken<List<Banner>>() {
            }.getType());
        }
        cursor.close();
        return banners == null ? new ArrayList<>() : banners;
    }
}
