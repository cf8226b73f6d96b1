/*
 * Lets the driver search for a place by typed text and hands the chosen place back to the calling
 * activity as a "searchResult" extra with RESULT_OK, or as RESULT_CANCELED on back or home. Each
 * text change restarts a 1.5 second timer. When the timer fires, the query goes either to Places
 * autocomplete over a GoogleApiClient biased to the last known location, or to a server
 * autocomplete endpoint. The server path is used when the device is flagged as in China, or when
 * the Google lookup fails there. Results are pushed into the current pager fragment, and taps on
 * them come back over the event bus as a Prediction. A tap that carries a place id triggers a
 * place-details request, retried once through a geocode lookup, before the activity finishes.
 */
package com.mivitra.taxidriver.client.feature.location;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.selection.TabLayout;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import unnamed.ErrorLogger;
import unnamed.AnalyticsReporter;
import unnamed.LocationHelper;
import unnamed.Location2;
import unnamed.Prediction;
import unnamed.PlaceDetailsResult;
import unnamed.SearchDetailResult;
import unnamed.BaseDriverActivity;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.PlaceApi;
import unnamed.SocketResponse;
import unnamed.DialogHelper;
import unnamed.RxSchedulers;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The activity is its own query, close and connection listener, so all search input and client
 * connection events land here.
 */
public class SearchLocationActivity extends BaseDriverActivity implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    /**
     * Kept as fields because the detail and geocode callbacks need them after onItemClick returns;
     * description may also replace the address when the address format setting is 1.
     */
    String placeId;
    CharSequence description;
    /**
     * True while the selected tab is the Google page; searchPlaces sends nothing when it is false.
     */
    private boolean googleSearch = true;
    /**
     * Read once in onCreate, then set to true if Google autocomplete fails while isInChina reports
     * true; from then on every search goes straight to the server endpoint.
     */
    private boolean inChina;

    /**
     * Lower-cased, trimmed text of the last query actually searched; used to re-run the search
     * when a tab change shows a fragment holding results for different text.
     */
    String lastQuery;

    /**
     * Pending debounce timer, replaced on every keystroke so only the last one fires.
     */
    private Disposable searchDisposable;

    private GoogleApiClient apiClient;

    /**
     * Limits the geocode retry in onPlaceDetail to once per tapped item; reset in onItemClick.
     */
    boolean geocodeRetried;

    @Override
    public int getLayoutResId() {
        return R.layout.pager_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpPager();

        // Built here, but connected only in onStart and disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        inChina = LocationHelper.getInstance(this).isInChina();
    }

    @Override
    public void onSocketResponse(String requestId, SocketResponse responseObject) {
    }

    private void setUpPager() {
        mViewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-runs the last query on the newly shown page unless its fragment already shows
                // results for exactly that text.
                googleSearch = isGooglePage(position);
                if(lastQuery != null && (getPageFragment(mViewPager.getCurrentItem()).query == null || !getPageFragment(mViewPager.getCurrentItem()).query.equals(lastQuery))) {
                    onQueryTextChange(lastQuery);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
    }

    /**
     * Finds the fragment by the tag recorded in the adapter's instantiateItem; returns null for a
     * position not yet instantiated.
     */
    private SearchLocationFragment getPageFragment(int position) {
        SearchLocationFragment fragment =  (SearchLocationFragment) ((SearchPagerAdapter) mViewPager.getAdapter())
                .getFragmentByPosition(position);
        return fragment;
    }

    @Subscribe
    public void onItemClick(Prediction item) {
        // Predictions with a place id still need a details request; server results already carry
        // their detail and are returned at once.
        if (!TextUtils.isEmpty(item.placeId)) {
            placeId = String.valueOf(item.placeId);
            description = item.description;
            geocodeRetried = false;

            // Success and failure both go into onPlaceDetail; a failure passes a fresh empty
            // PlaceDetailsResult, so one handler decides what happens next.
            QUpRestAdapter.createApi(this, PlaceApi.class, false).detailGG(placeId,
                    Locale.getDefault().getLanguage(),
                    getString(R.string.aipKey_detail))
                    .compose(RxSchedulers.apply())
                    .subscribe(this::onPlaceDetail,
                            err -> onPlaceDetail(new PlaceDetailsResult()));
        } else if (item.getSearchDetail() != null) {
            Intent intent = getIntent();
            intent.putExtra("searchResult", new SearchDetailResult(item.getSearchDetail()));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Subscribe
    public void onPlaceDetail(PlaceDetailsResult placeDetailsResult) {
        try {
            Location2 result = placeDetailsResult.getSearchDetail();
            if (result != null) {
                // Address equal to vicinity: retry once with the geocode lookup
                if (result.getAddress().equals(result.getVicinity()) && !geocodeRetried) {
                    // Set before the request is sent, so the second response is returned as it is
                    // even if its address again equals its vicinity.
                    geocodeRetried = true;
                    QUpRestAdapter.createApi(this, PlaceApi.class, false)
                            .geocodeDetailGG(placeId, Locale.getDefault().getLanguage(), getString(R.string.aipKey_detail))
                            .compose(RxSchedulers.apply())
                            .subscribe(this::onPlaceDetail, err -> onPlaceDetail(new PlaceDetailsResult()));
                } else {
                    Intent intent = getIntent();
                    // Format 1 replaces the address with the tapped description minus its last
                    // comma-separated part, e.g. "12 Main St, Springfield, USA" becomes "12 Main
                    // St, Springfield". With no comma, lastIndexOf gives -1 and substring throws;
                    // the catch logs this and the full description is kept.
                    if (DatabaseManager.getInstance(SearchLocationActivity.this).getGoogleAddressFormat() == 1) {
                        try {
                            description = description.toString().substring(0, description.toString().lastIndexOf(","));
                        } catch (Exception ex) {
                            ErrorLogger.printStackTrace(ex);
                        }
                        result.setAddress(description.toString());
                    }
                    intent.putExtra("searchResult", new SearchDetailResult(result));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                DialogHelper.showToast(this, R.string.google_location_error, false);
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar home cancels in the same way as the back button.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Shown expanded rather than as an icon, so the query field is open as soon as the menu
        // appears.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getString(R.string.hint_destination_location));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Cancelling the previous timer means rapid typing produces one search, 1.5 s after the
        // last change.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        searchDisposable = scheduleSearch(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; searches run only
        // through the text-change timer.
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Waits up to 60 seconds on await and is called only from the Observable.create in
     * searchPlaces. Returns null if the client is not connected or the status fails; otherwise it
     * returns a list that may be empty.
     */
    private ArrayList<Prediction> autocompletePlaces(CharSequence constraint, LatLngBounds bounds) {
        if(apiClient.isConnected()) {
            AutocompletePredictionBuffer autocompletePredictions = (AutocompletePredictionBuffer)
                    Places.GeoDataApi
                            .getAutocompletePredictions(apiClient, constraint.toString(),
                                    bounds, null)
                            .await(60, TimeUnit.SECONDS);
            if (!autocompletePredictions.getStatus().isSuccess()) {
                // The buffer is released on both the failure and the success path.
                autocompletePredictions.release();
                DialogHelper.showToast(SearchLocationActivity.this, R.string.google_location_error, false);
                return null;
            }

            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            ArrayList<Prediction> suggestions = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                suggestions.add(new Prediction(prediction.getPlaceId(), prediction.getFullText(null)));
            }
            autocompletePredictions.release();
            return suggestions;
        }
        // Not connected yet: the caller treats null like an empty list and takes its error branch.
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            // The analytics report is best effort; any failure in it is swallowed so the
            // resolution attempt below still runs.
            JSONObject mEventOptions = new JSONObject();
            mEventOptions.put("stacktrace", connectionResult.toString());
            AnalyticsReporter.report("error",null, mEventOptions);
        }
        catch (Throwable e){

        }

        try {
            // Tries the resolution flow first and falls back to the error dialog; both use request
            // code 1190, which onActivityResult checks.
            connectionResult.startResolutionForResult(this, 1190);
        } catch (Throwable t) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 1190).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reconnects only after a successful resolution, and only when no connection is in
        // progress or already established.
        if(requestCode == 1190 && resultCode == RESULT_OK)
        {
            if(!apiClient.isConnecting() && !apiClient.isConnected())
            {
                apiClient.connect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Server autocomplete, authenticated with the stored fleet id and token map. Results are shown
     * on the current page tagged with lastQuery; a null result or any error shows the
     * server-unavailable toast.
     */
    private void autocompleteRemote(CharSequence constraint) {
        QUpRestAdapter.createApi(this, PlaceApi.class, true)
                .autocomplete(AppPreferences.getInstance(this).getFleetId(),
                        AppPreferences.getInstance(this).getTokenMap(), constraint.toString(),
                        "android_v3_sampledriver", "tencent")
                .compose(RxSchedulers.apply())
                .subscribe(result -> {
                    if (result != null) {
                        getPageFragment(mViewPager.getCurrentItem()).updateViewPlace(result.getAutocompleteList(),lastQuery);
                    } else {
                        DialogHelper.showToast(SearchLocationActivity.this, R.string.server_unavailable, false);
                    }
                }, err -> DialogHelper.showToast(SearchLocationActivity.this,
                        R.string.server_unavailable, false));
    }

    // Debounces typing: the search runs once input has paused
    private Disposable scheduleSearch(String query) {
        // Emits once after 1500 ms; disposing the returned handle before then cancels the search.
        // Timer errors are ignored.
        return Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.apply())
                .subscribe(ts -> searchPlaces(query),
                        err -> {});
    }

    private void searchPlaces(String query) {
        SearchLocationFragment fragment =  (SearchLocationFragment) getPageFragment(mViewPager.getCurrentItem());
        // Searches only when the fragment exists, the text is non-empty, and the text differs from
        // the fragment's query after lower-casing and trimming; e.g. " Main " matches a fragment
        // query of "main" and is skipped.
        if(fragment != null && (fragment.query == null || !fragment.query.equals(query.toLowerCase().trim())) && !TextUtils.isEmpty(query))
        {
            lastQuery = query.toLowerCase().trim();
            Location lastKnowLocation = LocationHelper.getInstance(this).getLastKnowLocation();
            // With no last known location, the bias point falls back to latitude and longitude
            // 0.0.
            if (lastKnowLocation == null) {
                lastKnowLocation = new Location("");
                lastKnowLocation.setLatitude(0.0);
                lastKnowLocation.setLongitude(0.0);
            }
            if (googleSearch) {
                if (!inChina) {
                    // The bounds are built from a single point, so the bias is a zero-size box at
                    // that location.
                    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(lastKnowLocation.getLatitude(), lastKnowLocation.getLongitude()));
                    Observable.create((ObservableEmitter<ArrayList<Prediction>> emitter) -> {
                                final ArrayList<Prediction> results = autocompletePlaces(query, builder.build());
                                // Null and empty results both go to onError, so both reach the
                                // fallback branch below.
                                if (results != null && !results.isEmpty()) {
                                    emitter.onNext(results);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Throwable("Autocomplete place error"));
                                }
                            }
                    )
                            .compose(RxSchedulers.apply())
                            .subscribe(list -> {
                                        getPageFragment(mViewPager.getCurrentItem()).updateViewPlace(list,lastQuery);
                                    }, err -> {
                                        // Google failed: fall back to the server-side search when in China
                                        if (LocationHelper.getInstance(SearchLocationActivity.this).isInChina()) {
                                            // Set so that later searches skip Google and go
                                            // directly to the server.
                                            inChina = true;
                                            autocompleteRemote(query);
                                        } else {
                                            DialogHelper.showToast(SearchLocationActivity.this, R.string.google_location_error, false);
                                        }
                                    }
                            );
                } else {
                    autocompleteRemote(query);
                }
            }
        }
    }

    public enum SearchType {
        pickup, drop, extra
    }

    /**
     * Position 0 is the Google page; any other position turns search off.
     */
    private boolean isGooglePage(int position) {
        switch (position) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return false;
        }
    }

    /**
     * Records each page fragment's tag when it is instantiated, so the activity can later look up
     * the live fragment through the FragmentManager.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<String> fragmentTags;
        private FragmentManager fragmentManager;

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new SearchLocationFragment();
            return fragment;
        }

        @Override
        public int getCount() {
            // There is only one page, the Google one at position 0.
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned object is checked before its tag is stored; only Fragment pages get an
            // entry, keyed by position.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                String tag = ((Fragment) obj).getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 is titled for another source; any other value falls back to the Google
            // title.
            switch (position) {
                case 0:
                    return getString(R.string.google);
                case 1:
                    return getString(R.string.foursquare);
                default:
                    return getString(R.string.google);
            }
        }

        Fragment getFragmentByPosition(int position) {
            String tag = fragmentTags.get(position);
            // Null when the position has not been instantiated yet, so callers must handle a
            // missing fragment.
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }
    }
}
