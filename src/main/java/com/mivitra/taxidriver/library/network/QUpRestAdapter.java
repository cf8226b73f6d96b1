package com.mivitra.taxidriver.library.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.AppPreferences;
import unnamed.AutocompleteResult;
import unnamed.DistanceMatrixResult;
import unnamed.PlaceDetailsResult;
import unnamed.RouteResult;

/**
 * Builds the Retrofit APIs of the app: Gson with the map result deserializers, RxJava 2
 * observables, and plain callbacks delivered on the main thread.
 */
public class QUpRestAdapter {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(AutocompleteResult.class, new AutocompleteResult.AutocompleteDeserializer())
            .registerTypeAdapter(PlaceDetailsResult.class, new PlaceDetailsResult.PlaceDetailsDeserializer())
            .registerTypeAdapter(RouteResult.class, new RouteResult.RouteDeserializer())
            .registerTypeAdapter(DistanceMatrixResult.class, new DistanceMatrixResult.DistanceMatrixDeserializer())
            .create();

    /**
     * An API on the dispatch server.
     */
    public static <T> T createApi(Context context, Class<T> service) {
        return createApi(service, AppPreferences.getInstance(context).getServer());
    }

    /**
     * An API on the map server. With locationServer true it is the backend's map-provider API,
     * with false the Google-style Maps paths, which the map server serves as well.
     */
    public static <T> T createApi(Context context, Class<T> service, boolean locationServer) {
        return createApi(service, AppPreferences.getInstance(context).getServerLocation());
    }

    public static <T> T createApi(Class<T> service, String baseUrl) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(service);
    }
}
