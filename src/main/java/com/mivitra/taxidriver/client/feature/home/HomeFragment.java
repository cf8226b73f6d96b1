/*
 * Drives the driver's home screen: a map with an animated driver marker, the availability toggle
 * (book in / book off), taxi-stand queueing with an elapsed timer and a once-a-minute position
 * poll, street-hail trips, and rotating banner ads. Requests go out through callSocket with this
 * fragment as listener. Replies come back into onSocketResponse, which dispatches on the action
 * name to the matching handler. Those handlers update both the views and DatabaseManager, which
 * updateDriverState and the menu later read back. Status 1 means available and 2 means booked off
 * throughout. Queue state lives in inQueue, queueStartTime and queueElapsed; resetQueueState
 * clears it, and onStop/onStart carry it across.
 */
package com.mivitra.taxidriver.client.feature.home;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import android.Manifest.permission;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.rider.driver.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.model.Marker;
import unnamed.ErrorLogger;
import unnamed.MapApiClient;
import unnamed.MapApiCallback;
import unnamed.LocationHelper;
import unnamed.MarkerWrapper2;
import unnamed.ApiResponse;
import unnamed.PlaceDetailsResult;
import unnamed.BaseDriverActivity;
import unnamed.SocketFragment;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.BannerResponse;
import unnamed.Banner;
import unnamed.RideBooking;
import unnamed.DriverStatus;
import unnamed.Service;
import unnamed.VehicleDetail;
import unnamed.SocketResponse;
import unnamed.DialogHelper;
import unnamed.NumberFormatter;
import unnamed.RxSchedulers;
import unnamed.JsonRequestBuilder;
import unnamed.DataChangedEvent;
import unnamed.QueueItem;
import unnamed.QueueAdapter;

/**
 * Each SocketRequest is built with this fragment as its listener, and onSocketResponse handles the
 * reply under the same action name that was sent.
 */
public class HomeFragment extends SocketFragment {

    /**
     * Filled by HomeFragment$$InjectAdapter and used for the available / not-available title and
     * background colour.
     */
    @Inject
    ActionBar actionBar;

    @BindView(R.id.btnHailing)
    ImageButton btnHailing;
    @BindView(R.id.llGoneInHome)
    LinearLayout llGoneInHome;
    @BindView(R.id.btnSelectCar)
    Button btnSelectCar;
    @BindView(R.id.tvCarTypeHome)
    TextView tvCarTypeHome;
    @BindView(R.id.tvPlateNumberHome)
    TextView tvPlateNumberHome;
    @BindView(R.id.btnStandQueue)
    Button btnStandQueue;
    @BindView(R.id.viewHeadingHome)
    View viewHeadingHome;
    @BindView(R.id.tvDuration)
    Chronometer tvDuration;
    @BindView(R.id.llDuration)
    LinearLayout llDuration;
    @BindView(R.id.llQueue)
    LinearLayout llQueue;
    @BindView(R.id.tvPosition)
    TextView tvPosition;

    /**
     * Single thread that only runs the periodic queue-position poll; shut down in onDestroy.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Request code for the WRITE_CALENDAR request in onViewCreated; the banner call-permission
     * request passes the same number 102 as a literal.
     */
    private final int permissionRequestCode = 102;
    private QUpMap map;
    /**
     * Created lazily by whichever of moveDriverMarker or updateCurrentLocation runs first after
     * the map loads; its icon follows driver status.
     */
    private MarkerWrapper2<Object> driverMarker;
    /**
     * Kept so that a new marker animation can cancel one that is still running.
     */
    private AnimatorSet markerAnimator;
    /**
     * Built when geocoding succeeds, then completed with the server's booking id when cabHailing
     * returns code 1.
     */
    private RideBooking hailingBook;
    private RelativeLayout adsView = null;
    /**
     * Milliseconds shown by the queue chronometer, refreshed each tick and saved in onStop so the
     * count can resume.
     */
    private long queueElapsed = 0;
    private boolean inQueue = false;
    /**
     * Set when a hail needs a book-in first; onBookInResponse then sends the hail once the driver
     * is booked in.
     */
    boolean bookInPending;
    Location location;
    private boolean mapLoaded = false;
    /**
     * Set in onStop so that onStart knows to restart the timer and the position poll.
     */
    private boolean wasStopped;
    /**
     * Chronometer base in elapsedRealtime milliseconds; 0 means start counting from now.
     */
    private long queueStartTime;
    private boolean queueRequested = false;
    private ScheduledFuture<?> positionTask;
    private MapApiClient geoCoder;
    private MenuItem bookInMenuItem;
    private BannerRotator adsRotator;
    /**
     * Makes the balance check go out at most once per fragment instance, on the first location
     * found.
     */
    private boolean balanceChecked = false;
    /**
     * Method reference kept in a field so every schedulePositionTask call submits the same
     * Runnable.
     */
    private Runnable positionRefresher = this::refreshQueuePosition;

    /**
     * Runs via runAsync from onViewCreated. mapLoaded stays false until the map reports it has
     * loaded, and the marker code checks that flag before touching the map.
     */
    private void initMap() {
        mapLoaded = false;
        map.initialize(getChildFragmentManager(), new QUpMap.MapListener() {
            @Override
            public void onMapLoaded() {
                // Markers can be added from here on, so refreshLocation places the driver marker
                // straight away.
                mapLoaded = true;
                map.setOnMarkerClickListener();
                refreshLocation();
            }

            @Override
            public void onLocationChanged(Location location) {
                updateCurrentLocation(location);
            }

            @Override
            public void onEnableClick(boolean gps_on) {

            }

            @Override
            public void onRequest() {
            }

            @Override
            public void requestPermission() {
            }
        }, DatabaseManager.getInstance(getActivity()).isSwitchMap());
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * Moves the driver marker to the current location and checks the driver balance once.
     */
    void refreshLocation() {
        // getLocation is given this fragment. A null result leaves both the marker and
        // balanceChecked untouched, so a later call tries again.
        Location location = getLocation(this);
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Before the map loads only the balance check runs; onMapLoaded calls refreshLocation
            // again to place the marker.
            if (mapLoaded) moveDriverMarker(latLng);

            if (!balanceChecked) {
                balanceChecked = true;
                checkDriverBalance(latLng);
            }
        }
    }

    /**
     * Sends the driver's position only when the driver-deduction setting is on; the reply is
     * handled in onDriverBalanceResponse.
     */
    private void checkDriverBalance(LatLng latLng) {
        if (!DatabaseManager.getInstance(getActivity()).isShowDriverDeduc()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            JSONArray geo = new JSONArray();
            // Longitude goes first, then latitude, as in GeoJSON: lat 10.8, lon 106.7 becomes
            // [106.7, 10.8].
            geo.put(latLng.longitude);
            geo.put(latLng.latitude);
            json.put("geo", geo);
        } catch (JSONException ex) {
            ErrorLogger.printStackTrace(ex);
        }
        SocketRequest request = new SocketRequest(json, "checkDriverBalance", this);
        request.setMode(3);
        callSocket(request);
    }

    /**
     * Centres the camera on the point, then either moves the existing marker or creates one whose
     * icon is chosen by driver status (1 = available).
     */
    private void moveDriverMarker(LatLng latLng) {
        map.newLatLngZoom(latLng, false);
        if (driverMarker != null) {
            driverMarker.setPosition(latLng.latitude, latLng.longitude);

        } else {
            int iconRes = DatabaseManager.getInstance(getActivity()).getStatusDriver() == 1
                    ? R.drawable.ic_driver : R.drawable.ic_driver_un;
            driverMarker = new MarkerWrapper2.Builder<>().resId(iconRes).lat(latLng.latitude).lon(latLng.longitude).build();
            // addMarker returns the SDK-specific marker object, which is stored on the wrapper so
            // animateMarker can animate it later.
            Object object = map.addMarker(driverMarker);
            driverMarker.setObject(object);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be found before initMap runs, since initMap works on this field.
        map = ButterKnife.findById(view, R.id.map);
        runAsync(this::initMap);

        // Needed so that onCreateOptionsMenu adds the book-in toggle.
        setHasOptionsMenu(true);

        Activity activity = getActivity();
        VehicleDetail carDetail = DatabaseManager.getInstance(activity).getVehicle();
        // Shows the saved vehicle as "type - plate", for example "Sedan - 51A123". The type line
        // is set only when a type exists, and the prompt texts change only when a plate exists.
        if (carDetail != null) {
            String plateNumber = carDetail.getPlateNumber();
            String carType = carDetail.getType();
            if (!TextUtils.isEmpty(carType)) {
                tvCarTypeHome.setText(String.format("%s - %s", carType, plateNumber));
            }

            if (!TextUtils.isEmpty(plateNumber)) {
                tvPlateNumberHome.setText(getString(R.string.continue_select));
                btnSelectCar.setText(getString(R.string.select_dif_car));
            }
        }

        view.findViewById(R.id.tvToolbar).setVisibility(View.GONE);
        llGoneInHome.setVisibility(View.GONE);

        // Requested only when not yet granted; the result comes back under permissionRequestCode.
        if (ActivityCompat.checkSelfPermission(activity, permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.WRITE_CALENDAR}, permissionRequestCode);
        }
        // Applies the stored status and queue state to the views; when no plate is stored it opens
        // car selection instead and finishes the activity.
        updateDriverState();

        // The reply arrives in onBannerAdsResponse, which stores the banners and shows the
        // overlay.
        requestBannerAds();
    }

    private void requestBannerAds() {
        SocketRequest request = new SocketRequest("getBannerAds", this);
        request.setMode(3);
        callSocket(request);
    }

    /**
     * Adds the banner overlay to the activity window at most once. It returns early while adsView
     * exists, when the activity is gone, or when isShowAdd is false.
     */
    @SuppressLint("InflateParams")
    public void addAdsView() {
        if (adsView != null)
            return;

        Activity activity = getActivity();
        if (activity == null)
            return;
        List<Banner> banners = DatabaseManager.getInstance(activity).getBanners();
        // The close button clears this global flag, so once the banner is closed this method
        // returns early for any HomeFragment.
        if (!BaseDriverActivity.isShowAdd) return;

        int dialogWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        int dialogHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(dialogWidth,
                        dialogHeight);
        adsView = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.ads_home_view, null, false);
        adsView.setLayoutParams(params);
        ImageView imvAds = adsView.findViewById(R.id.imvAds);
        ImageButton btnClose = adsView.findViewById(R.id.btnClose);
        RelativeLayout llParent = adsView.findViewById(R.id.llParent);
        RelativeLayout.LayoutParams relativelayout_params = (RelativeLayout.LayoutParams) llParent.getLayoutParams();
        // Pins the banner container to the bottom of the overlay.
        relativelayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        // Added to the activity window rather than this fragment's layout, which is why
        // removeAdsView has to detach it from its parent.
        activity.getWindow().addContentView(adsView, params);
        // A rotator is reused only if one survived; removeAdsView nulls it, so a new overlay
        // normally gets a new rotator bound to its own ImageView.
        if (adsRotator == null) {
            adsRotator = new BannerRotator(imvAds, banners);
        }
        adsRotator.startRotation();
        btnClose.setOnClickListener(v -> {
            BaseDriverActivity.isShowAdd = false;
            removeAdsView();
        });
    }

    public void removeAdsView() {
        // Teardown hides and detaches the view, stops rotation and clears both references, so
        // addAdsView can build a fresh one.
        if (adsView != null) {
            adsView.setVisibility(View.GONE);
            ViewGroup adsParent = (ViewGroup) adsView.getParent();
            if (adsParent != null) {
                adsParent.removeView(adsView);
            }
            if (adsRotator != null) {
                adsRotator.stopRotation();
            }
            adsRotator = null;
            adsView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before the view goes, so the window does not keep the overlay or its rotation
        // subscription after this view is gone.
        removeAdsView();
        super.onDestroyView();
    }

    /**
     * Mirrors the plate, hailing, queue and status flags from DatabaseManager on screen; it also
     * reruns on every DataChangedEvent.
     */
    private void updateDriverState() {
        //update driver's state
        Activity activity = getActivity();
        if (!TextUtils.isEmpty(DatabaseManager.getInstance(activity).getPlateNumber())) {
            int statusDriver = DatabaseManager.getInstance(activity).getStatusDriver();
            if (DatabaseManager.getInstance(activity).getCarHailing()) {
                btnHailing.setVisibility(View.VISIBLE);

            } else {
                btnHailing.setVisibility(View.GONE);
            }

            if (statusDriver == 1 && DatabaseManager.getInstance(activity).getStandInQueue()) {
                llQueue.setVisibility(View.VISIBLE);
            } else {
                llQueue.setVisibility(View.GONE);
            }

            //position
            if (DatabaseManager.getInstance(activity).isJoinedQueue()) {
                tvPosition.setVisibility(View.VISIBLE);
                llDuration.setVisibility(View.VISIBLE);
                tvPosition.setText(getString(R.string.position, DatabaseManager.getInstance(activity).getPosition()));
                btnStandQueue.setText(getString(R.string.leave_queue));
                inQueue = true;
                // Uses the stored time as the chronometer base instead of starting from now.
                queueStartTime = DatabaseManager.getInstance(activity).getTime();
                startElapsedTimer();
                // schedulePositionTask cancels any earlier poll, so repeated DataChangedEvents
                // still leave a single task.
                schedulePositionTask();
            } else {
                // Not joined: clears the queue fields, stops the timer and the poll, and stores
                // joined = false.
                resetQueueState();
            }
            if (statusDriver == 1) {
                // viewHeading is looked up through findView and may be absent, so both dividers
                // are recoloured only when it exists.
                if (findView(R.id.viewHeading) != null) {
                    findView(R.id.viewHeading).setBackgroundColor(resolveColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(resolveColor(R.color.colorDivider));
                }
            } else {
                if (findView(R.id.viewHeading) != null) {
                    findView(R.id.viewHeading).setBackgroundColor(resolveColor(R.color.grey));
                    viewHeadingHome.setBackgroundColor(resolveColor(R.color.grey));
                }
            }
        } else {
            // With no plate stored, car selection opens and the current activity closes.
            startActivity(SelectCarActivity.getIntent(activity, 1));
            activity.finish();
        }
    }

    @Subscribe
    public void changeConfigEvent(DataChangedEvent event) {
        updateDriverState();
    }


    /**
     * A nonzero queueStartTime continues an earlier count; 0 uses the current elapsedRealtime, so
     * the display starts at 00:00.
     */
    private void startElapsedTimer() {
        if (queueStartTime != 0) {
            tvDuration.setBase(queueStartTime);
        } else {
            tvDuration.setBase(SystemClock.elapsedRealtime());
        }
        tvDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {
                // Elapsed ms = now minus base. For example, base 380000 and now 500000 give 120000
                // ms, shown as 00:02.
                queueElapsed = (int) (SystemClock.elapsedRealtime() - cArg.getBase());
                tvDuration.setText(getTime(queueElapsed));
            }
        });
        tvDuration.start();
    }

    /**
     * Formats milliseconds as hours:minutes and drops the seconds. For example, 3725000 ms is 3725
     * s, which is 1 hour and 2 minutes, giving "01:02".
     */
    public String getTime(long elapsedTime) {
        elapsedTime = elapsedTime / 1000;
        // The modulo strips whole hours before the division into minutes.
        String minutes = String.valueOf(elapsedTime % 3600 / 60);
        String hours = String.valueOf(elapsedTime / 3600);
        return String.format(Locale.US, "%02d:%02d", Long.parseLong(hours), Long.parseLong(minutes));
    }

    /**
     * Asks the server for queues near the current position; the reply goes to onListQueueResponse.
     * Without a location only a toast is shown.
     */
    private void requestQueueList() {
        Location location = getCurrentLocation();
        Activity activity = getActivity();
        if (location != null) {
            DialogHelper.showProgress(activity);
            JSONObject jsonData = JsonRequestBuilder.getJSONGetListQueue(AppPreferences.getInstance(activity).getFleetId(), location.getLatitude(), location.getLongitude());
            callSocket(new SocketRequest(jsonData, "getListQueue", this));
        } else {
            DialogHelper.showToast(activity, getString(R.string.gps_not_enable), true);
        }
    }

    /**
     * With no location nothing is sent and no progress dialog appears.
     */
    private void joinQueue(String queueId) {
        Location location = getCurrentLocation();
        if (location != null) {
            DialogHelper.showProgress(getActivity());
            JSONObject json = JsonRequestBuilder.getJSONGetJoinQueue(queueId, location.getLatitude(), location.getLongitude());
            callSocket(new SocketRequest(json, "joinQueue", this));
        }
    }

    /**
     * Uses the queue id that onJoinQueueResponse stored when the join succeeded.
     */
    private void leaveQueue() {
        DialogHelper.showProgress(getActivity());
        JSONObject json = JsonRequestBuilder.getJSONGetLeaveQueue(DatabaseManager.getInstance(getActivity()).getQueueId());
        callSocket(new SocketRequest(json, "leaveQueue", this));
    }

    /**
     * Runs on the scheduler thread and sends the stored queue id under the getPosition action; the
     * reply updates tvPosition in onSocketResponse.
     */
    private void refreshQueuePosition() {
        JSONObject json = JsonRequestBuilder.getJSONGetLeaveQueue(DatabaseManager.getInstance(getActivity()).getQueueId());
        callSocket(new SocketRequest(json, "getPosition", this));
    }

    @OnClick(R.id.ivLocation)
    void onLocationClick() {
        refreshLocation();
    }

    /**
     * Outside a queue, a tap opens the picker, which first fetches the list; inside a queue, it
     * asks for confirmation before leaving.
     */
    @OnClick(R.id.btnStandQueue)
    void onStandQueueClick() {
        if (!inQueue) {
            queueRequested = true;
            // Passing null while queueRequested is set makes showQueueDialog request the list
            // instead of showing it.
            showQueueDialog(null);
        } else {
            DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_leave_queue, () -> leaveQueue());
        }
    }

    /**
     * Receives locations both from the event bus and from the map listener; nothing happens before
     * the map loads.
     */
    @Subscribe
    public void updateCurrentLocation(Location location) {
        try {
            if (mapLoaded) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (driverMarker == null) {
                    int iconRes = DatabaseManager.getInstance(getActivity()).getStatusDriver() == 1
                            ? R.drawable.ic_driver : R.drawable.ic_driver_un;
                    driverMarker = new MarkerWrapper2.Builder<>().resId(iconRes).lat(latLng.latitude).lon(latLng.longitude).build();
                    Object object = map.addMarker(driverMarker);
                    driverMarker.setObject(object);
                }

                // if current Position is different to map's center then we shouldn't updateCamera
                LatLng center = map.target();
                // 0.002 degrees per axis, about 220 m of latitude. With the centre at 10.000, a
                // driver at 10.001 is followed by the camera, but at 10.003 the camera stays where
                // the user panned it.
                double differentLatLng = 0.002;
                if (Math.abs(center.latitude - latLng.latitude) < differentLatLng && Math.abs(center.longitude - latLng.longitude) < differentLatLng) {
                    map.newLatLngZoom(latLng, true);
                }

                // update driver marker's position
                animateMarker(driverMarker.getObject(), latLng.latitude, latLng.longitude);
            }
        } catch (Exception ignored) {
            // Any exception is logged and this update is dropped.
            ErrorLogger.printStackTrace(ignored);
        }
    }

    /**
     * grab a cab for customer.
     */
    @OnClick(R.id.btnHailing)
    void onHailingClick() {
        //car hailing
        FragmentActivity activity = getActivity();
        // When a hardware meter is required, no hail is started here; the driver only gets a
        // message. State 3 or a connected meter selects the "connected" message.
        if (DatabaseManager.getInstance(activity).getHardwareMeter() && DatabaseManager.getInstance(activity).isForceMeter()) {
            if (getHardwareState() != 3 && !BtMeterApplication.getAppInstance().isMeterConnected()) {
                DialogHelper.showMessage(activity, R.string.printer_not_connect_start_trip);
            } else {
                DialogHelper.showMessage(activity, R.string.printer_connect_start_trip);
            }
        } else {
            // Passes true, so processHailingCab goes straight to the hail request even when the
            // driver is booked off.
            DialogHelper.showMessageConfirm(activity, R.string.confirm_cab_hailing, () -> processHailingCab(true));
        }
    }

    /**
     * called when driver click confirm car hailing
     */
    public void processHailingCab(boolean book_in) {
        Location location = getCurrentLocation();
        if (location != null) {
            // Global flag set before any request. The geocoding failure callbacks in
            // requestCabHailing and a code-1 cabHailing reply clear it.
            BaseDriverActivity.isProcessingHailing = true;
            //check if driver is book_out
            if (DatabaseManager.getInstance(getActivity()).getStatusDriver() == 2 && !book_in) {
                bookInPending = true;
                SocketRequest request = new SocketRequest("bookIn", this);
                callSocket(request);
            } else {
                requestCabHailing(location);
            }

        } else {
            DialogHelper.showMessage(getActivity(), R.string.error_car_hailing_no_gps);
        }
    }

    @Override
    protected Location getCurrentLocation() {
        Location currentLocation = super.getCurrentLocation();
        if (currentLocation == null) {
            return LocationHelper.getInstance(getActivity()).getLastKnowLocation();
        }
        return currentLocation;
    }

    /**
     * The marker object comes from whichever map SDK is active: a Google Maps Marker uses one
     * evaluator, anything else is treated as the Tencent LatLng type.
     */
    public void animateMarker(Object marker, double latitude, double longitude) {
        ObjectAnimator objectAnimator;
        if (marker instanceof Marker) {
            LatLng dest = new LatLng(latitude, longitude);
            // ObjectAnimator drives the marker's setPosition by reflection through the property
            // name "position", starting from the current value its getter returns.
            objectAnimator = ObjectAnimator.ofObject(marker, "position", createLatLngEvaluator(), dest);
        } else {
            com.tencent.mapsdk.raster.model.LatLng dest = new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude);
            objectAnimator = ObjectAnimator.ofObject(marker, "position", createMapLatLngEvaluator(), dest);
        }
        AnimatorSet animator = new AnimatorSet();
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.play(objectAnimator);

        // cancel last animated
        if (markerAnimator != null && markerAnimator.isRunning()) {
            markerAnimator.cancel();
        }
        markerAnimator = animator;
        markerAnimator.start();
    }

    private TypeEvaluator<LatLng> createLatLngEvaluator() {
        // Adapts interpolateLatLng to TypeEvaluator for the Google LatLng; the overload is picked
        // by parameter types.
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> createMapLatLngEvaluator() {
        return (fraction, startValue, endValue) -> interpolateLatLng(fraction, startValue, endValue);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book_in_menu, menu);
        // Kept so the book-in and book-off replies can change the icon later.
        bookInMenuItem = menu.findItem(R.id.action_bookIn);
        int statusDriver = DatabaseManager.getInstance(getActivity()).getStatusDriver();
        // Applies the current status now, because updateStatusUi skips the icon while
        // bookInMenuItem is still null.
        updateStatusUi(statusDriver);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onDriverUpdateStatus(DriverStatus driverStatus) {
        // A status of 2 from the server ends the shift: the queue panel is hidden and the queue
        // state cleared. The toast is skipped when isIgnoeJob is true.
        if (driverStatus.getStatus() == 2) {
            if (!driverStatus.isIgnoeJob()) {
                DialogHelper.showToast(getActivity(), R.string.end_shift, true);
            }
            llQueue.setVisibility(View.GONE);
            resetQueueState();
        }
        updateStatusUi(driverStatus.getStatus());
    }

    /**
     * Status 1 gives the available look (power-off icon, primary colour, active marker icon); any
     * other value, not only 2, gives the not-available look.
     */
    private void updateStatusUi(int status) {
        //switch book in out
        if (status != 1) {
            if (bookInMenuItem != null) {
                bookInMenuItem.setIcon(R.drawable.btn_power_on);
            }
            actionBar.setTitle(R.string.notAvailable);
            actionBar.setBackgroundDrawable(new ColorDrawable(resolveColor(R.color.grey)));
            if (driverMarker != null) {
                driverMarker.setIcon(R.drawable.ic_driver_un);
            }
            if (findView(R.id.viewHeading) != null) {
                findView(R.id.viewHeading).setBackgroundColor(resolveColor(R.color.grey));
                viewHeadingHome.setBackgroundColor(resolveColor(R.color.grey));
            }
        } else {
            if (bookInMenuItem != null) {
                bookInMenuItem.setIcon(R.drawable.btn_power_off);
            }
            actionBar.setTitle(R.string.available);
            actionBar.setBackgroundDrawable(new ColorDrawable(resolveColor(R.color.colorPrimary)));
            if (driverMarker != null) {
                driverMarker.setIcon(R.drawable.ic_driver);
            }
            if (findView(R.id.viewHeading) != null) {
                findView(R.id.viewHeading).setBackgroundColor(resolveColor(R.color.colorDivider));
                viewHeadingHome.setBackgroundColor(resolveColor(R.color.colorDivider));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bookIn) {
            FragmentActivity activity = getActivity();
            // Status 1 books off, asking first when queued because booking off clears the queue
            // state. Status 2 books in. Any other value only shows an error toast.
            switch (DatabaseManager.getInstance(activity).getStatusDriver()) {
                case 1:
                    //book_off
                    if (inQueue) {
                        DialogHelper.showMessageConfirm(activity, R.string.confirm_book_off, this::sendBookOff);
                    } else {
                        sendBookOff();
                    }
                    break;
                case 2:
                    //book_in
                    DialogHelper.showProgress(activity);
                    // Clears any pending hail so that a manual book-in does not also start one.
                    bookInPending = false;
                    callSocket(new SocketRequest("bookIn", this));
                    break;
                default:
                    DialogHelper.showToast(activity, getString(R.string.book_off_error), true);
                    break;
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void sendBookOff() {
        DialogHelper.showProgress(getActivity());
        // The reply is handled in onBookOffResponse.
        callSocket(new SocketRequest("bookOff", this));
    }

    private LatLng interpolateLatLng(float fraction, LatLng start, LatLng end) {
        // Linear interpolation per axis: fraction 0.5 between latitude 10 and 12 gives 11.
        double lat = (end.latitude - start.latitude) * fraction + start.latitude;
        double lon = (end.longitude - start.longitude) * fraction + start.longitude;
        return new LatLng(lat, lon);
    }

    private com.tencent.mapsdk.raster.model.LatLng interpolateLatLng(float fraction, com.tencent.mapsdk.raster.model.LatLng start, com.tencent.mapsdk.raster.model.LatLng end) {
        // Same arithmetic as the Google overload, using this SDK's getter methods.
        double lat = (end.getLatitude() - start.getLatitude()) * fraction + start.getLatitude();
        double lon = (end.getLongitude() - start.getLongitude()) * fraction + start.getLongitude();
        return new com.tencent.mapsdk.raster.model.LatLng(lat, lon);
    }

    private void onBookInResponse(Object o) {
        // The model is the server's integer status: 1 means booked in, 2 means over shift, and
        // anything else is an error.
        int bookInStatus = (int) o;
        switch (bookInStatus) {
            case 1:
                if (driverMarker != null) {
                    driverMarker.setIcon(R.drawable.ic_driver);
                }

                //update driver's state
                FragmentActivity activity = getActivity();
                // Status 1 is stored first, so later reads such as updateDriverState see the
                // driver as available.
                DatabaseManager.getInstance(activity).updateStatusDriver(1);

                actionBar.setTitle(R.string.available);
                bookInMenuItem.setIcon(R.drawable.btn_power_off);
                actionBar.setBackgroundDrawable(new ColorDrawable(resolveColor(R.color.colorPrimary)));
                if (findView(R.id.viewHeading) != null) {
                    findView(R.id.viewHeading).setBackgroundColor(resolveColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(resolveColor(R.color.colorDivider));
                }

                if (DatabaseManager.getInstance(activity).getStandInQueue()) {
                    llQueue.setVisibility(View.VISIBLE);
                }

                //send cab hailing request
                if (bookInPending) {
                    bookInPending = false;
                    Location location = getCurrentLocation();
                    if (location != null) {
                        requestCabHailing(location);
                    }
                }
                break;

            case 2:
                DialogHelper.showToast(getActivity(), R.string.error_over_shift, true);
                break;

            default:
                DialogHelper.showToast(getActivity(), R.string.book_off_error, true);
                break;
        }
    }

    /**
     * Created on first use and reused afterwards; onDestroy calls clean on it.
     */
    private MapApiClient getGeoCoder(){
        Activity activity = getActivity();
        if (geoCoder == null) {
            if ("fleetalpha".equals("fleetbravo") || "fleetalpha".equals("fleetcharlie") || "fleetalpha".equals("fleetdelta") || "fleetalpha".equals("fleetecho")) {
                geoCoder = new MapApiClient(
                        getString(R.string.cryptographicSecret),
                        LocationHelper.getInstance(activity).isInChina(),
                        AppPreferences.getInstance(activity).getServerLocation(),
                        AppPreferences.getInstance(activity).getFleetId(),
                        AppPreferences.getInstance(activity).getTokenMap(),
                        "android_v3_fleetalpha",
                        null
                );
            }else {
                geoCoder = new MapApiClient(
                        LocationHelper.getInstance(activity).isInChina(),
                        AppPreferences.getInstance(activity).getServerLocation(),
                        AppPreferences.getInstance(activity).getFleetId(),
                        AppPreferences.getInstance(activity).getTokenMap(),
                        "android_v3_fleetalpha",
                        null
                );
            }
        }
        return geoCoder;
    }

    /**
     * Reverse-geocodes the fix into a pickup place, then sends cabHailing with a new booking
     * holding only that pickup. The reply goes to onCabHailingResponse.
     */
    private void requestCabHailing(Location location) {
        try {
            DialogHelper.showProgress(getActivity());
            this.location = location;
           // The query string is "lat,lon", for example "10.8,106.7".
           getGeoCoder().geoCoding(this.location.getLatitude() + "," + this.location.getLongitude(), new MapApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    //update pickup location
                    try {
                        // A response of another type throws here and is only logged.
                        PlaceDetailsResult placeDetailsResult = (PlaceDetailsResult) response;
                        hailingBook = new RideBooking();
                        hailingBook.setPickup(placeDetailsResult.getSearchDetail());
                        JSONObject jsonData = new JSONObject(hailingBook.toJson());
                        SocketRequest request = new SocketRequest(jsonData, "cabHailing", HomeFragment.this);
                        callSocket(request);
                    }catch (Exception ex){
                        ErrorLogger.printStackTrace(ex);
                    }
                }
                @Override
                public void onFailure(String error) {
                    BaseDriverActivity.isProcessingHailing = false;
                    DialogHelper.showMessage(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + error);
                }
               @Override
               public void onAuthError() {
                   BaseDriverActivity.isProcessingHailing = false;
                   ((BaseDriverActivity)getActivity()).getMapToken();
                   DialogHelper.showMessage(getActivity(), getString(R.string.server_unavailable) + "401");
               }
               @Override
               public void onNetworkError() {
                   BaseDriverActivity.isProcessingHailing = false;
                   DialogHelper.showToast(getActivity(), R.string.no_connection, false);
               }
            });
        }catch (Exception e){
            ErrorLogger.printStackTrace(e);
        }
    }

    private void onBookOffResponse(Object o) {
        // The model is an integer status. Only 1 counts as booked off; it stores status 2,
        // switches the UI to not-available and clears the queue state.
        int bookOffStatus = (int) o;
        if (bookOffStatus != 1) {
            DialogHelper.showToast(getActivity(), R.string.book_off_error, true);
        } else {
            if (driverMarker != null) {
                driverMarker.setIcon(R.drawable.ic_driver_un);
            }
            //update driver's status
            DatabaseManager.getInstance(getActivity()).updateStatusDriver(2);

            actionBar.setTitle(R.string.notAvailable);
            bookInMenuItem.setIcon(R.drawable.btn_power_on);
            actionBar.setBackgroundDrawable(new ColorDrawable(resolveColor(R.color.grey)));
            if (findView(R.id.viewHeading) != null) {
                findView(R.id.viewHeading).setBackgroundColor(resolveColor(R.color.grey));
                viewHeadingHome.setBackgroundColor(resolveColor(R.color.grey));
            }
            //update position and visibility
            llQueue.setVisibility(View.GONE);
            resetQueueState();
        }
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {
        // Unsuccessful responses are dropped before the switch. Each case casts getModel to the
        // type its handler expects.
        if (!response.isSuccess()) {
            return;
        }

        switch (action) {
            case "bookOff":
                DialogHelper.closeMessage();
                onBookOffResponse(response.getModel());
                break;

            case "bookIn":
                DialogHelper.closeMessage();
                onBookInResponse(response.getModel());
                break;

            case "location":
                // A location push simply reruns refreshLocation.
                refreshLocation();
                break;

            case "cabHailing":
                DialogHelper.closeMessage();
                onCabHailingResponse(response.getModel());
                break;

            case "getListQueue":
                DialogHelper.closeMessage();
                onListQueueResponse(response.getModel());
                break;

            case "joinQueue":
                DialogHelper.closeMessage();
                onJoinQueueResponse(response.getModel());
                break;

            case "leaveQueue":
                DialogHelper.closeMessage();
                onLeaveQueueResponse(response.getModel());
                break;

            case "getPosition":
                // The poll can answer after the fragment has detached, and getString would then
                // throw.
                if (getActivity() == null) {
                    return;
                }

                String position = (String) response.getModel();
                tvPosition.setText(getString(R.string.position, position));
                break;
            case "getBannerAds":
                onBannerAdsResponse(response.getModel());
                break;

            case "checkDriverBalance": {
                onDriverBalanceResponse((JSONObject) response.getModel());
                break;
            }
        }
    }

    /**
     * A "code" of false means low balance. It finds the deposit entry whose currency matches the
     * zone and shows it formatted, in a dialog whose check-balance button posts AppEvent 10.
     */
    private void onDriverBalanceResponse(JSONObject data) {
        try {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (!data.getBoolean("code")) {
                String zoneCurrency = data.getString("zoneCurrencyISO");
                JSONArray valueByCurrency = data.getJSONObject("driverDeposit")
                        .getJSONArray("valueByCurrencies");
                int length = valueByCurrency.length();
                String deposite = null;
                // The first match wins; with no match, deposite stays null and is passed to the
                // message as it is.
                for (int i = 0; i < length; i++) {
                    JSONObject object = valueByCurrency.getJSONObject(i);
                    if (zoneCurrency.equals(object.getString("currencyISO"))) {
                        String s = object.getString("value");
                        // An empty value string counts as 0.
                        double value = !TextUtils.isEmpty(s) ? Double.parseDouble(s) : 0;
                        deposite = NumberFormatter.roundNumber(zoneCurrency, value);
                        break;
                    }
                }
                DialogHelper.showMessageConfirm(activity, getString(R.string.cash_run_out, deposite), R.string.close,
                        R.string.check_balance, () -> postEvent(new AppEvent(10)));
            }
        } catch (Throwable ignored) {
            ErrorLogger.printStackTrace(ignored);
        }
    }

    /**
     * An empty or missing banner list stores nothing and shows no overlay.
     */
    private void onBannerAdsResponse(Object o) {
        BannerResponse response = BannerResponse.get(o);
        if (response.getResponse() == null || response.getResponse().isEmpty()) {
            return;
        }
        DatabaseManager.getInstance(getActivity()).addBanners(response);
        addAdsView();
    }

    private void onLeaveQueueResponse(Object o) {
        try {
            JSONObject json = (JSONObject) o;
            // Only code 1 clears the queue state; any other code keeps the driver shown as queued.
            if (json.getInt("code") != 1) {
                DialogHelper.showMessage(getActivity(), R.string.server_unavailable);
            } else {
                resetQueueState();
            }
        } catch (JSONException ex) {
            ErrorLogger.printStackTrace(ex);
        }
    }

    /**
     * Puts the queue UI and fields back to the not-queued state and stops both the chronometer and
     * the poll. Used after leaving, booking off, the end of a shift, and at startup when not
     * joined.
     */
    private void resetQueueState() {
        inQueue = false;
        queueStartTime = 0;
        queueElapsed = 0;
        btnStandQueue.setText(getString(R.string.stand_in_queue));
        btnStandQueue.setVisibility(View.VISIBLE);
        tvPosition.setVisibility(View.GONE);
        llDuration.setVisibility(View.GONE);
        tvDuration.stop();
        cancelPositionTask();
        DatabaseManager.getInstance(getActivity()).setJoinQueue(false);
    }

    private void onJoinQueueResponse(Object o) {
        try {
            JSONObject json = (JSONObject) o;
            // Code 1 starts a new count from zero and stores the joined queue id and position,
            // which leaveQueue and the poll read back.
            switch (json.getInt("code")) {
                case 1: {
                    //visibility
                    String position = json.getString("position");
                    inQueue = true;
                    // Zero makes startElapsedTimer use the current time, so the timer starts at
                    // 00:00.
                    queueStartTime = 0;
                    queueElapsed = 0;
                    tvPosition.setVisibility(View.VISIBLE);
                    llDuration.setVisibility(View.VISIBLE);
                    tvPosition.setText(getString(R.string.position, position));

                    btnStandQueue.setText(getString(R.string.leave_queue));
                    startElapsedTimer();
                    schedulePositionTask();
                    Activity activity = getActivity();
                    DatabaseManager.getInstance(activity).updateOperation(true, json.getString("queueId"), position);
                    DialogHelper.showMessage(activity, String.format(getString(R.string.join_queue_ok), position));
                    break;
                }
                case 0:
                    DialogHelper.showMessage(getActivity(), R.string.join_queue_fail);
                    break;

                default:
                    DialogHelper.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
            }
        } catch (JSONException ex) {
            ErrorLogger.printStackTrace(ex);
        }
    }

    /**
     * Pauses the queue work while hidden: the chronometer stops, the elapsed time is stored, and
     * the base is rewritten so onStart resumes from the same count.
     */
    @Override
    public void onStop() {
        tvDuration.stop();
        DatabaseManager.getInstance(getActivity()).updateDuration(queueElapsed, SystemClock.elapsedRealtime());
        // For example, 120000 ms elapsed at elapsedRealtime 500000 gives base 380000; restarting
        // with that base shows 00:02 and keeps counting.
        queueStartTime = SystemClock.elapsedRealtime() - queueElapsed;
        wasStopped = true;
        // No position polling while stopped; onStart reschedules it if the driver is still queued.
        cancelPositionTask();
        if (map != null) {
            map.onPause();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(geoCoder != null){
            geoCoder.clean();
        }
        // shutdownNow interrupts a poll that is running and drops pending runs.
        scheduler.shutdownNow();
        super.onDestroy();
        
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wasStopped) {
            // Restarts the chronometer from the queueStartTime set in onStop; the poll resumes
            // only while the driver is queued.
            startElapsedTimer();

            if (inQueue) {
                schedulePositionTask();
            }
        }
        wasStopped = false;
    }

    private void cancelPositionTask() {
        if (positionTask != null) {
            // cancel(true) interrupts a poll in progress; nulling the field makes a second call do
            // nothing.
            positionTask.cancel(true);
            positionTask = null;
        }
    }

    private void schedulePositionTask() {
        cancelPositionTask();
        // The first poll comes after 100 ms, then one every 60000 ms (one minute) at a fixed rate.
        positionTask = scheduler.scheduleAtFixedRate(positionRefresher, 100, 60000, TimeUnit.MILLISECONDS);
    }

    /**
     * Converts the JSON array to QueueItems with Gson; a null or empty array leaves list null. The
     * picker opens only if the user asked for it.
     */
    private void onListQueueResponse(Object o) {
        JSONArray json = (JSONArray) o;
        List<QueueItem> list = null;
        if (json != null && json.length() > 0) {
            Type listType = new TypeToken<List<QueueItem>>() {
            }.getType();

            list = (List<QueueItem>) new Gson().fromJson(json.toString(), listType);
        }

        if (queueRequested) {
            queueRequested = false;
            showQueueDialog(list);
        }
    }

    private void showQueueDialog(List<QueueItem> list) {
        if (list == null || list.isEmpty()) {
            // onListQueueResponse clears queueRequested before calling, so an empty server list
            // shows the "no queues" message instead of requesting again.
            if (queueRequested) {
                // no queue list yet, fetch it from the server
                requestQueueList();
            } else {
                DialogHelper.showMessage(getActivity(), getString(R.string.list_queue_empty));
            }
        } else {
            // A one-element array lets the click lambdas update the choice; it starts at 0 to
            // match the preselected first row.
            int[] selectedIndex = new int[1];
            final FragmentActivity activity = getActivity();
            final QueueAdapter adapter = new QueueAdapter(activity, list);
            DialogHelper.getBuilder(activity).setTitle(getString(R.string.queuing))
                    .setSingleChoiceItems(adapter, 0,
                            (dialog, which) -> {
                                selectedIndex[0] = which;
                                adapter.setSelectedIndex(which);

                            }).setPositiveButton(R.string.queue, (dialog, which) -> {
                dialog.cancel();
                // Joins the highlighted queue; the cancel button sends nothing.
                QueueItem queueItem = adapter.getItem(selectedIndex[0]);
                if (queueItem != null) {
                    joinQueue(queueItem.getId());
                }
            }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).create().show();
        }
    }

    private void onCabHailingResponse(Object o) {
        try {
            JSONObject json = (JSONObject) o;
            // Code 1 completes hailingBook with the server's id and tip, marks it a started trip
            // with status 3, stores it locally and posts AppEvent 1. Other codes only show a
            // message.
            switch (json.getInt("code")) {
                case 1: {
                    FragmentActivity activity = getActivity();
                    VehicleDetail carDetail = DatabaseManager.getInstance(activity).getVehicle();
                    String fleetId = AppPreferences.getInstance(activity).getFleetId();

                    // hailingBook was set in the geocoding callback before cabHailing was sent.
                    hailingBook.setBookId(json.getString("bookId"));
                    hailingBook.setTip(json.getDouble("tip"));
                    hailingBook.setIsStartTrip(true); // by default is start trip
                    hailingBook.setStatus(3);
                    hailingBook.setVehicleType(carDetail.getType());
                    hailingBook.setFleetId(fleetId);

                    JSONObject requestModel = json.getJSONObject("request");
                    // These optional fields are copied only when present.
                    if (requestModel.has("serviceActive")) {
                        hailingBook.setServiceActive(requestModel.getBoolean("serviceActive"));
                    }
                    if (requestModel.has("services")) {
                        hailingBook.setServices(Service.get(requestModel.getString("services")));
                    }

                    //reset carinfo trip
                    BaseDriverActivity.carInfoTrip = null;

                    // A hailed trip ends any stored queue membership and clears tracking and
                    // messages for this booking id before the booking is added.
                    DatabaseManager.getInstance(activity).setJoinQueue(false);
                    DatabaseManager.getInstance(activity).cleanTrackingAndMessage(hailingBook.getBookId());
                    DatabaseManager.getInstance(activity).addBook(hailingBook);
                    // On this reply path the flag is cleared only here, after the booking is
                    // stored.
                    BaseDriverActivity.isProcessingHailing = false;

                    // show status
                    showMessage(hailingBook.getBookId());

                    //request start trip
                    requestStartTrip();
                    break;
                }
                case 2:
                    DialogHelper.showMessage(getActivity(), R.string.driver_is_book_off);
                    break;

                case 3:
                    DialogHelper.showMessage(getActivity(), R.string.car_hailing_out_zone);
                    break;
                case -1:
                    DialogHelper.showMessage(getActivity(), R.string.error_car_hailing_off);
                    break;
                default:
                    DialogHelper.showMessage(getActivity(), R.string.server_unavailable);
                    break;
            }
        } catch (JSONException ex) {
            ErrorLogger.printStackTrace(ex);
        }
    }

    private void requestStartTrip() {
        try {
            // AppEvent 1 goes out through postEvent as the request to start the trip.
            AppEvent event = new AppEvent(1);
            postEvent(event);
        } catch (Exception ex) {
            ErrorLogger.printStackTrace(ex);
        }
    }

    /**
     * Cycles banner images in the overlay every five seconds and makes a tap run the current
     * banner's action. stopRotation must be called to end the interval subscription.
     */
    public class BannerRotator {
        private Disposable rotationSubscription;
        private Banner currentBanner;
        private List<Banner> banners;
        private ImageView bannerView;
        /**
         * Both callbacks return false so Glide still applies the result itself: a failed load
         * hides the overlay and a loaded image shows it again.
         */
        private RequestListener<String, GlideDrawable> imageListener = new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (adsView != null) {
                    adsView.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstReso) {
                if (adsView != null && getActivity() != null) {
                    adsView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        };

        BannerRotator(ImageView bannerView, List<Banner> banners) {
            this.banners = banners;
            this.bannerView = bannerView;
            // A tap acts on currentBanner, the banner last loaded, according to its action text:
            // open a link, place a call after permission, or compose an email.
            bannerView.setOnClickListener(v -> {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                switch (currentBanner.getAction()) {
                    case "Link to website":
                        try {
                            Uri uri = Uri.parse(currentBanner.getTxtAction());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception ignored) {
                        }
                        break;

                    case "Make a call":
                        int permissionPhone = ActivityCompat.checkSelfPermission(activity, permission.CALL_PHONE);
                        if (permissionPhone != PackageManager.PERMISSION_GRANTED) {
                            // Without the permission, this tap only requests it; the driver must
                            // tap again to place the call.
                            requestPermissions(new String[]{permission.CALL_PHONE}, 102);
                            return;
                        } else {
                            String phoneTo = "tel: " + currentBanner.getTxtAction();
                            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneTo));
                            startActivity(dialIntent);
                        }
                        break;

                    case "Send an email":
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        String[] clientMail = new String[]{currentBanner.getTxtAction()};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, clientMail);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        emailIntent.setType("message/rfc822");
                        // Goes through a chooser so the user picks the mail app; recipient is the
                        // banner's action text, with an empty subject and body.
                        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                        break;

                    default:
                        break;
                }
            });
        }

        void stopRotation() {
            if (rotationSubscription != null && !rotationSubscription.isDisposed()) {
                rotationSubscription.dispose();
            }
        }

        void startRotation() {
            // The first tick comes after 100 ms, then one every 5000 ms. Each tick loads
            // banners[bannerIndex] with the configured image base URL as prefix, then advances.
            rotationSubscription = Observable.interval(100, 5000,
                    TimeUnit.MILLISECONDS)
                    .compose(RxSchedulers.apply()).subscribe(time -> {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        String imgUrl = AppPreferences.getInstance(activity)
                                .getImageUrl() + banners.get(bannerIndex).getUrl();
                        Glide.with((Activity) activity).load(imgUrl)
                                .listener(imageListener)
                                .transform(new DensityFixTransform(activity))
                                .into(bannerView);

                        currentBanner = banners.get(bannerIndex);
                        bannerIndex++;
                        // Wraps after the last banner: with 3 banners, index 2 becomes 3, which is
                        // more than 2, so it resets to 0.
                        if (bannerIndex > banners.size() - 1) {
                            bannerIndex = 0;
                        }
                    }, (throwable) -> ErrorLogger.printStackTrace(throwable));
        }

        /**
         * Index of the banner the next tick will show.
         */
        private int bannerIndex = 0;

        /**
         * Identity transformation that returns the bitmap unchanged; getId supplies the key string
         * Glide uses to cache its result.
         */
        class DensityFixTransform extends BitmapTransformation {
            DensityFixTransform(Context context) {
                super(context);
            }

            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            @Override
            public String getId() {
                return "fixXHDPIDensity()";
            }
        }
    }
}
