/*
 * Drives the screen shown while a passenger is on board, using one booking loaded by id from
 * DatabaseManager: its addresses, promo, fare estimate and an on-board chronometer, plus editing
 * of the destinations and launching of outside navigation apps. A drop-off runs as a chain of
 * asynchronous steps. finishDropOff stores the meter values in fields, resolves an end position
 * and geocodes it into the booking's destination, then fetchDirection asks for a route and
 * handleDistance sends either a "drop" or a "getFleetFareForHW" socket request. Replies come back
 * through onSocketResponse, which stores the receipt and booking status in the database and posts
 * a NavigationEvent. The static BaseDriverActivity.isProcessingReceipt flag is set when a drop
 * starts and cleared by the failure callbacks and once a receipt is stored.
 */
package com.mivitra.taxidriver.client.feature.drop;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsReporter;
import unnamed.ApiResponse;
import unnamed.BaseDriverActivity;
import unnamed.RideBooking;
import unnamed.BookingUpdateEvent;
import unnamed.CarInfo;
import unnamed.DialogHelper;
import unnamed.DatabaseManager;
import unnamed.DropResponse;
import unnamed.ErrorLogger;
import unnamed.FareResponse;
import unnamed.FleetInfoResponse;
import unnamed.Location2;
import unnamed.LocationHelper;
import unnamed.MapApiCallback;
import unnamed.MapApiClient;
import unnamed.NavigationEvent;
import unnamed.NumberFormatter;
import unnamed.PlaceDetailsResult;
import unnamed.Receipt;
import unnamed.RefreshEvent;
import unnamed.RideInfo;
import unnamed.RouteResult;
import unnamed.SearchDetailResult;
import unnamed.AppPreferences;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.StringUtils;
import unnamed.JsonRequestBuilder;
import unnamed.WayPoints;

/**
 * Lifecycle steers the chronometer: onStop saves the elapsed time and stops it, onStart restarts
 * it only after a stop, and onDestroy cleans the map client if one was built.
 */
public class DropOffFragment extends SocketFragment {
    @BindView(R.id.tvAddressFromPickUp)
    TextView tvAddressFromPickUp;
    @BindView(R.id.tvAddressToPickUp)
    TextView tvAddressToPickUp;
    @BindView(R.id.tvAddressExtraDestination)
    TextView tvAddressExtraDestination;
    @BindView(R.id.tvDurationNM)
    Chronometer tvDurationNM;
    @BindView(R.id.tvHourlyRate)
    TextView tvHourlyRate;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.tvEstimateDrop)
    TextView tvEstimateDrop;
    @BindView(R.id.tvEditToDrop)
    View mEditToDrop;
    @BindView(R.id.tvEditExtraDestination)
    View tvEditExtraDestination;
    @BindView(R.id.rlExtraDes)
    View rlExtraDes;
    @BindView(R.id.ic_ex_des)
    ImageView ic_ex_des;
    @BindView(R.id.imvRideSharing)
    ImageView imvRideSharing;
    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;
    /**
     * Chronometer base on the SystemClock.elapsedRealtime timeline. refreshBooking restores it
     * from the database and onStop recomputes it; a value of 0 makes startTimer begin from the
     * present.
     */
    public long lastPause;
    /**
     * Milliseconds from the chronometer base to the latest tick. It changes only on ticks, so it
     * can trail real time by up to one tick.
     */
    public long duration = 0;
    /**
     * Built lazily by getMapApi and set to null after an auth error, so the next call builds it
     * again with whatever token is stored then.
     */
    private MapApiClient mapApiClient;
    private boolean hardwareMeter;
    /**
     * Values captured by finishDropOff so the later map and socket callbacks can use them.
     * pendingLatitude and pendingLongitude hold the end position being geocoded.
     */
    private double pendingFare, pendingLatitude, pendingLongitude, otherFees, tourDistance;
    /**
     * Raw meter payload, sent with the hardware fare request only when it is not empty.
     */
    private String hwData;
    /**
     * Receipt from a hardware fare reply that arrived while the fragment was not added; onAttach
     * saves it later.
     */
    private Receipt pendingReceipt;
    /**
     * Set by onStop so that onStart restarts the timer only after a real stop, not on the first
     * start.
     */
    private boolean paused;
    /**
     * The booking this screen shows. When it is null there is nothing to show, and the fragment
     * posts NavigationEvent(1) instead.
     */
    private RideBooking booking;

    /**
     * Sends a "drop" analytics report. Its reporter part holds the driver's full phone from
     * DatabaseManager and its error part holds the book id and message. With no activity the phone
     * is null, and org.json's put then leaves that key out. A JSONException while filling the
     * objects is only logged, and the report is still sent.
     */
    private void reportError(String stacktrace, String bookId) {
        FragmentActivity context = getActivity();
        String phone = context != null ? DatabaseManager.getInstance(context).getFullPhone(): null;
        JSONObject reporter = new JSONObject();
        JSONObject error = new JSONObject();
        try {
            reporter.put("phone", phone);
            error.put("bookId", bookId);
            error.put("stacktrace", stacktrace);
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        AnalyticsReporter.report("drop", reporter, error);
    }

    /**
     * Builds the client once from the server location, fleet id and map token in AppPreferences,
     * together with LocationHelper's isInChina flag, and reuses it until an auth error resets the
     * field.
     */
    private MapApiClient getMapApi() {
        FragmentActivity activity = getActivity();
        if (mapApiClient == null) {
            // some builds sign their map requests with the cryptographic secret
            if ("tenantone".equals("tenanttwo") || "tenantone".equals("tenantthree") ||
              "tenantone".equals("tenantfour") || "tenantone".equals("tenantfive")) {
                mapApiClient = new MapApiClient(getString(R.string.cryptographicSecret), LocationHelper.getInstance(activity).isInChina(), AppPreferences.getInstance(activity).getServerLocation(), AppPreferences.getInstance(activity).getFleetId(), AppPreferences.getInstance(activity).getTokenMap(), "android_v3_tenantone", null);
            } else {
                mapApiClient = new MapApiClient(LocationHelper.getInstance(activity).isInChina(), AppPreferences.getInstance(activity).getServerLocation(), AppPreferences.getInstance(activity).getFleetId(), AppPreferences.getInstance(activity).getTokenMap(), "android_v3_tenantone", null);
            }
        }
        return mapApiClient;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String bookId = null;

        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId");
        } else {
            if (getArguments() != null) {
                bookId = getArguments().getString("bookId");
            }
        }

        // On this path the booking is read from the database, not from the bundle, so changes
        // stored while the fragment was gone are picked up.
        if (bookId != null) {
            booking = DatabaseManager.getInstance(getActivity()).getBooking(bookId);
        }

        // With no id or no stored booking the screen cannot work, so it navigates away and skips
        // refreshBooking, whose code reads the booking right away.
        if (booking == null) {
            postEvent(new NavigationEvent(1));
            return;
        }

        refreshBooking();
    }

    /**
     * Only the booking id is saved; the booking itself is reloaded from DatabaseManager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (booking != null) {
            outState.putString("bookId", booking.getBookId());
        }

        super.onSaveInstanceState(outState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.drop_off_activity;
    }

    /**
     * Static, so it holds the visibility hint of whichever instance received one last, not of this
     * fragment alone.
     */
    public static boolean isAmVisible;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isAmVisible = isVisibleToUser;
    }

    @OnClick(R.id.tvEditToDrop)
    protected void onEditTo() {
        Intent searchLocation = new Intent(getActivity(), SearchLocationActivity.class);
        searchLocation.putExtra("searchType", SearchLocationActivity.SearchType.drop);
        startActivityForResult(searchLocation, 1);
    }

    @OnClick(R.id.tvEditExtraDestination)
    protected void onEditExtraTo() {
        Intent searchLocation = new Intent(getActivity(), SearchLocationActivity.class);
        searchLocation.putExtra("searchType", SearchLocationActivity.SearchType.extra);
        startActivityForResult(searchLocation, 1);
    }

    @OnClick(R.id.llyNavigatorDropOff)
    protected void onNavigatorDropOffClick() {
        final Activity activity = getActivity();
        int checkMultiNavigation = DatabaseManager.getInstance(activity).checkMultiNavigation();
        if (checkMultiNavigation == 0) {
            startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false));
        } else {
            AlertDialog.Builder navigatorBuilder = DialogHelper.getBuilder(activity);
            navigatorBuilder.setTitle(getString(R.string.select_navigation));
            navigatorBuilder.setItems(R.array.navigation_option, (dialog, which) -> {
                Location location;
                Intent intent;
                switch (which) {
                    case 0:
                        startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false));
                        dialog.cancel();
                        break;

                    case 1:
                        try {
                            // Falls back to LocationHelper's last known position when the fragment
                            // has no current fix.
                            location = getCurrentLocation();
                            if(location == null)
                                location = LocationHelper.getInstance(activity).getLastKnowLocation();

                            // With a destination, a web maps URL routes from the driver's position
                            // to it. Without one, the maps app is started by explicit class name
                            // with no route. Any exception, such as no activity being found, is
                            // only logged, and the dialog stays open.
                            if(booking.getDestination() != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?saddr="+location.getLatitude()+","+location.getLongitude()+"&daddr="+booking.getDestination().getLatLngString()+"&output=classic&dg=brw"));
                            } else {
                                intent = new Intent();
                                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            }
                            startActivity(intent);
                            dialog.cancel();

                        } catch (Exception e) {
                            ErrorLogger.printStackTrace(e);
                        }
                        break;

                    case 2:
                        // If the package is installed, its deep link navigates to the booking
                        // destination or, when there is none, opens at the driver's position. With
                        // neither, the break leaves the switch and nothing opens. If the package
                        // is not installed, a store intent for it is used instead.
                        if (isAppInstalled("com.waze", activity)) {
                            // Waze is installed: open it through its deep link
                            location = getCurrentLocation();
                            if(location == null)
                                location = LocationHelper.getInstance(activity).getLastKnowLocation();

                            if(booking.getDestination() != null)
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + booking.getDestination().getLatLngString() + "&navigate=yes"));
                            else if (location != null)
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + location.getLatitude() + "," + location.getLongitude() + "&z=10"));
                            else
                                break;
                        }
                        else
                        {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        }

                        // If no activity handles the deep link or the store intent, the web store
                        // page for the same package opens instead.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                        }
                        break;
                }
            }).setPositiveButton(
                    R.string.cancel,
                    (dialog, which) -> dialog.cancel()
            );
            final AlertDialog navDialog = navigatorBuilder.create();
            navDialog.show();
        }
    }

    /**
     * Asks PackageManager for the package info. A NameNotFoundException means the package is
     * absent, so the method returns false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Posts a RefreshEvent and fills every view from the current booking. It runs again whenever a
     * BookingUpdateEvent with action 4 replaces the booking.
     */
    private void refreshBooking() {
        FragmentActivity context = getActivity();

        bus.post(new RefreshEvent());

        // The promo line appears only when DatabaseManager allows promos and the booking has a
        // promo value. Minus signs are stripped, so a value of "-5" is shown as "5" followed by
        // the discount label.
        if(DatabaseManager.getInstance(getActivity()).isShowPromo() && !TextUtils.isEmpty(booking.getPromoValue())) {
            tvDiscount.setVisibility(View.VISIBLE);
            String promo = booking.getPromoValue().replace("-","")+ " "+ getString(R.string.discount);
            tvDiscount.setText(promo);
        }
        if (booking == null) {
            postEvent(new NavigationEvent(1));
            return;
        }

        // Restores this booking's stored chronometer base so the on-board timer carries on across
        // screens; startTimer treats 0 as no stored value.
        lastPause = DatabaseManager.getInstance(getActivity()).getLastTimeDuration(booking.getBookId());
        startTimer();

        tvHourlyRate.setText(booking.getPackageRateName());
        // The package rate name is set first. For type mode 4 the round-trip label replaces it and
        // the view is made visible.
        if(booking.getTypeMode() == 4) {
            tvHourlyRate.setVisibility(View.VISIBLE);
            tvHourlyRate.setText(R.string.round_trip);
        }
        boolean isEA = DatabaseManager.getInstance(context).isEa(booking.getVehicleType());
        // The estimate is visible only when DatabaseManager's isEa accepts the vehicle type and
        // the fare is above 0. The text is set either way, rounded by NumberFormatter in the
        // booking's currency.
        tvEstimateDrop.setVisibility(isEA && booking.getFare() > 0 ? View.VISIBLE : View.GONE);
        String estimate = String.format(Locale.getDefault(), "%s %s", getString(R.string.estimate), NumberFormatter.roundNumber(booking.getCurrencyISO(), booking.getFare()));
        tvEstimateDrop.setText(estimate);

        tvAddressFromPickUp.setText(booking.getPickup().getAddress());
        updateDestination(booking.getDestination());
        // Only the first extra destination is shown. A null or empty list leaves the extra row as
        // it was.
        if (booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty()) {
            Location2 extraDes = booking.getExtraDestination().get(0);
            updateExtraDestination(extraDes);
        }
        String vehicleType = DatabaseManager.getInstance(context).getVehicleType();
        // The vehicle type comes from DatabaseManager, not the booking. The reply lets
        // handleFleetInfoResponse show or hide the edit buttons and the timer.
        requestFleetInfo(booking.getFleetId(), vehicleType, booking.getCorporateId());

        if (booking.getPricingType() == 1)
            imvAffiliateBook.setVisibility(View.VISIBLE);
        else
            imvAffiliateBook.setVisibility(View.GONE);

        if (booking.isDispatchRideSharing()){
            imvRideSharing.setVisibility(View.VISIBLE);
        } else {
            imvRideSharing.setVisibility(View.GONE);
        }

    }

    /**
     * Sends getFleetInfo in socket mode 3 with this fragment as callback; the reply arrives in
     * onSocketResponse under "getFleetInfo". Being synchronized, it keeps two callers on the same
     * fragment from building and sending at once.
     */
    private synchronized void requestFleetInfo(String fleetId, String vehicleType, String corporateId) {
        JSONObject getFleetInfo = JsonRequestBuilder.getJSONGetFleetInfo(fleetId, vehicleType, corporateId);
        SocketRequest request = new SocketRequest(getFleetInfo, "getFleetInfo", this);
        request.setMode(3);
        callSocket(request);
    }

    @Subscribe
    public void updateBook(BookingUpdateEvent event) {
        switch (event.getAction()) {
            case 6:
                DialogHelper.closeMessage();
                postEvent(new NavigationEvent(1));
                break;
            case 4:
                RideBooking book = (RideBooking) event.getObject();
                // Only a booking with the same id replaces the current one, or any booking when
                // none is loaded, so updates for other rides do not redraw this screen.
                if (booking == null || booking.getBookId().equals(book.getBookId())) {
                    booking = book;
                    refreshBooking();
                }
                break;

            case 2:
                Location2 firstLocation = (Location2) event.getObject();
                // The event carries a Location2 whose book id is used to reload that booking from
                // the database before its destinations are shown.
                RideBooking mBook = DatabaseManager.getInstance(getActivity()).getBooking(firstLocation.getBookId());
                updateDestination(mBook.getDestination());
                if (mBook.getExtraDestination() != null && !mBook.getExtraDestination().isEmpty()) {
                    Location2 extraDes = mBook.getExtraDestination().get(0);
                    updateExtraDestination(extraDes);
                }
                break;
        }
    }

    /**
     * The chronometer displays elapsedRealtime minus its base. Example: a stored base of 100000,
     * read when elapsedRealtime is 160000, shows 1:00 at once, while a base of 0 starts from the
     * present at 0:00.
     */
    private void startTimer() {
        if (lastPause != 0) {
            tvDurationNM.setBase(lastPause);
        } else {
            tvDurationNM.setBase(SystemClock.elapsedRealtime());
        }

        // Keeps duration in step with the display on every tick; onStop relies on it to save
        // progress.
        tvDurationNM.setOnChronometerTickListener(chronometer -> duration = (int) (SystemClock.elapsedRealtime() - chronometer.getBase()));
        tvDurationNM.start();
    }

    public String getTitle() {
        return StringUtils.capitalize(getString(R.string.psg_on_board));
    }

    @Override
    public void onStop() {
        // Stops the chronometer and stores duration, together with the current elapsedRealtime,
        // for this booking before calling super.onStop.
        tvDurationNM.stop();
        if (booking != null) {
            DatabaseManager.getInstance(getActivity()).updateDuration(duration, SystemClock.elapsedRealtime(), booking.getBookId());
        }
        // Recovers the base. Example: with base 100000 and a stop at 160000 right on a tick,
        // duration is 60000 and lastPause becomes 160000 - 60000 = 100000. Because the base stays
        // on the elapsedRealtime timeline, time spent stopped is counted when startTimer uses it
        // again.
        lastPause = SystemClock.elapsedRealtime() - duration;
        paused = true;
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first start is left to refreshBooking; only a start that follows onStop restarts the
        // timer from lastPause.
        if (paused) {
            startTimer();
        }
        paused = false;
    }

    @Override
    public void onDestroy() {
        if (mapApiClient != null) {
            mapApiClient.clean();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btDropOff)
    protected void onDropOffClick() {
        FragmentActivity activity = getActivity();
        if (DatabaseManager.getInstance(activity).getHardwareMeter() && DatabaseManager.getInstance(activity).isForceMeter()) {
            int currentHardwareStatus = getHardwareState();
            switch (currentHardwareStatus) {
                case 3:
                    DialogHelper.showMessage(activity, R.string.printer_connect_end_trip);
                    break;
                default:
                    DialogHelper.showMessage(activity, R.string.printer_not_connect_end_trip);
            }
        } else {
            // After confirmation a drop runs with every value at 0, so finishDropOff takes the
            // current location and the server's fare stays unchanged.
            DialogHelper.showMessageConfirm(activity, R.string.confirm_drop_off, () -> processDropOff(0, 0,0,0, 0));
        }
    }

    /**
     * Carries the meter's distance, money, extra charges, end position and raw data into the drop.
     * digiTrip decides whether handleDistance asks for the hardware fare.
     */
    public void processDropOffHardwareMeter(CarInfo carInfo, boolean digiTrip) {
        BaseDriverActivity.isProcessingReceipt = true;
        finishDropOff(carInfo.getDistance(), carInfo.getMoney(), carInfo.getExtra(), carInfo.getLatitude(), carInfo.getLongitude(), carInfo.get_hwData(), digiTrip);
    }

    /**
     * Works like the CarInfo overload, except other fees are passed as 0 because no extra value is
     * read from RideInfo.
     */
    public void processDropOffHardwareMeter(RideInfo rideInfo, boolean digiTrip) {
        BaseDriverActivity.isProcessingReceipt = true;
        finishDropOff(rideInfo.getDistance(), rideInfo.getAmount(), 0, rideInfo.getEndLatitude(), rideInfo.getEndLongitude(), rideInfo.get_hwData(), digiTrip);
    }

    /**
     * Software path: no raw meter data and digiTrip false, so handleDistance sends the "drop"
     * request.
     */
    public void processDropOff(double distance, double fare, double otherFees, double latitude, double longitude) {
        BaseDriverActivity.isProcessingReceipt = true;
        finishDropOff(distance, fare, otherFees, latitude, longitude, null, false);
    }

    /**
     * Saves the inputs in fields for the later callbacks, then resolves the end position. If it is
     * still missing, geocoding is skipped and the route uses the destination the booking already
     * has. Otherwise the position is geocoded first and becomes the new destination.
     */
    private void finishDropOff(double distance, double fare, double otherFees, double latitude, double longitude, String hwData, boolean digiTrip) {
        FragmentActivity activity = getActivity();

        pendingFare = fare;
        this.otherFees = otherFees;
        tourDistance = distance;
        hardwareMeter = digiTrip;
        this.hwData = hwData;

        // A zero in either coordinate counts as missing, and the current fix, when there is one,
        // replaces both values.
        if (latitude == 0 || longitude == 0) {
            final Location currentLocation = getCurrentLocation();
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
            }
        }

        // The progress dialog stays open through the chain, and the failure callbacks close it
        // with DialogHelper.closeMessage.
        DialogHelper.showProgress(activity);
        if (latitude == 0 || longitude == 0) {
            fetchDirection();
        } else {
            pendingLatitude = latitude;
            pendingLongitude = longitude;
            String latLng = pendingLatitude + "," + pendingLongitude;
            // Reverse-geocodes the position, formatted as "latitude,longitude", for example
            // "10.5,106.7", into a place.
            getMapApi().geoCoding(latLng, new MapApiCallback() {

                @Override
                public void onFailure(String message) {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    reportError("Place Detail Error Code: " + pendingLatitude + "," + pendingLongitude+ message, booking.getBookId());
                    DialogHelper.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + message, false);
                }

                @Override
                public void onResponse(ApiResponse response) {
                    PlaceDetailsResult placeDetailsResult = (PlaceDetailsResult) response;
                    Location2 location2 = placeDetailsResult.getSearchDetail();
                    // The geocoded place replaces the destination both in memory and in the
                    // database before the route is fetched, so the drop uses where the car ended.
                    booking.setDestination(location2);
                    DatabaseManager.getInstance(getActivity()).updateDestination(booking.getBookId(), location2);
                    fetchDirection();
                }

                @Override
                public void onAuthError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    DialogHelper.showToast(getActivity(), getString(R.string.server_unavailable), false);
                    ((BaseDriverActivity) getActivity()).getMapToken();
                    // Starts a token refresh through the activity and drops the client, so the
                    // next getMapApi call builds a new one. The drop is not retried here.
                    mapApiClient = null;
                }

                @Override
                public void onNetworkError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    DialogHelper.showToast(getActivity(), R.string.error_connection, false);
                }
            });
        }
    }

    /**
     * Asks the map API for a route from the pickup to the current destination and hands its
     * distance to handleDistance. With no destination it shows the drop-off location error and
     * ends the drop.
     */
    private void fetchDirection() {
        final FragmentActivity activity = getActivity();
        if (booking.getDestination() != null) {
            String origin = booking.getPickup().getLatLngString();
            String destination = booking.getDestination().getLatLngString();

            // The origin is the pickup, not the driver's position, so the route distance covers
            // pickup to drop point.
            getMapApi().direction(origin, destination, true, new MapApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    RouteResult routeInfo = (RouteResult) response;
                    handleDistance(routeInfo.getDistance());
                }

                @Override
                public void onFailure(String message) {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    reportError("Direction Error Code: " + origin + "; " + destination + "; "+ message, booking.getBookId());
                    DialogHelper.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + message, false);
                }

                @Override
                public void onAuthError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    reportError("onAuthError: " + origin + "; " + destination + "; ", booking.getBookId());
                    DialogHelper.showToast(getActivity(), getString(R.string.server_unavailable), false);
                    ((BaseDriverActivity) getActivity()).getMapToken();
                    mapApiClient = null;
                }

                @Override
                public void onNetworkError() {
                    BaseDriverActivity.isProcessingReceipt = false;
                    DialogHelper.closeMessage();
                    reportError("onNetworkError: " + origin + "; " + destination + "; ", booking.getBookId());
                    DialogHelper.showToast(getActivity(), R.string.error_connection, false);
                }
            });

        } else {
            BaseDriverActivity.isProcessingReceipt = false;
            DialogHelper.closeMessage();
            DialogHelper.showMessage(activity, R.string.error_location_drop_off);
        }
    }

    /**
     * Sends the drop to the server in one of two forms, chosen by hardwareMeter (the digiTrip
     * flag). The argument is the map route distance, while the tour distance comes from the meter,
     * the static carInfoTrip or the recorded way points. Any exception is noted to QUPService and
     * analytics and shown as a connection error.
     */
    private void handleDistance(double distance) {
        try {
            if (booking.getDestination() != null) {
                Activity activity = getActivity();
                WayPoints wayPoints = DatabaseManager.getInstance(activity).getWayPoints(booking.getBookId());
                if (hardwareMeter) {
                    // A positive meter distance wins; otherwise the total of the way points
                    // recorded for this booking is used. Example: a tourDistance of 12.4 is kept
                    // as 12.4, while 0 falls back to the way point total.
                    booking.getDestination().setDistanceTour(tourDistance > 0 ? tourDistance : wayPoints.getDistance());
                    DatabaseManager.getInstance(activity).updateDestinationAndDistanceHardware(booking.getDestination());
                    JSONObject data;

                    try {
                        data = new JSONObject();
                        data.put("fleetId", AppPreferences.getInstance(activity).getFleetId());
                        data.put("bookId", booking.getBookId());
                        // The raw meter data and its fare are sent only together, and only when
                        // hwData is not empty; the reply goes to handleFareResponse.
                        if (!TextUtils.isEmpty(hwData)) {
                            data.put("hwData", hwData);
                            data.put("hwDFare", pendingFare);
                        }
                        SocketRequest requestFare = new SocketRequest(data, "getFleetFareForHW", this);
                        callSocket(requestFare);
                    } catch (Exception e) {
                        ErrorLogger.printStackTrace(e);
                    }
                } else {
                    JSONObject data;
                    // A positive distance from the static carInfoTrip wins; otherwise the way
                    // point distance is used. Either way, the destination carrying that distance
                    // becomes the request body through Gson.
                    if (BaseDriverActivity.carInfoTrip != null && BaseDriverActivity.carInfoTrip.getDistance() > 0){
                        booking.getDestination().setDistanceTour(BaseDriverActivity.carInfoTrip.getDistance());
                        data = new JSONObject(new Gson().toJson(booking.getDestination()));
                    } else {
                        booking.getDestination().setDistanceTour(wayPoints.getDistance());
                        data = new JSONObject(new Gson().toJson(booking.getDestination()));
                    }
                    // distanceGG carries the route distance alongside the recorded tour distance,
                    // so the request holds both.
                    data.put("distanceGG", distance);
                    data.put("bookId", booking.getBookId());
                    SocketRequest request = new SocketRequest(data, "drop", this);
                    callSocket(request);
                    // Reports the drop to QUPService with the recorded trip path and distance. A
                    // failure there is only logged and does not undo the request already sent.
                    try {
                        QUPService.getInstance().onDropOff(booking.getPickup().getLatLngString(), booking.getDestination().getLatLngString(), wayPoints.getTripLocation(),"distance: "+wayPoints.getDistance(), booking.getBookId());
                    } catch (Exception e) {
                        ErrorLogger.printStackTrace(e);
                    }
                }
            } else {
                DialogHelper.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        } catch (Exception e) {
            try {
                QUPService.getInstance().onDropOff(booking.getPickup().getLatLngString(), booking.getDestination().getLatLngString(), null," DropOff Error "+hardwareMeter+e.getMessage()+" - "+e.getLocalizedMessage(), booking.getBookId());
            } catch (Exception ig) {
                ErrorLogger.printStackTrace(ig);
            }
            DialogHelper.showMessage(getActivity(), R.string.error_connection);
            reportError(e.getMessage(), booking.getBookId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1, the code both edit buttons use, is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            handleSearchResult(data);
        }
    }

    /**
     * The result intent carries the chosen place and the search type: drop replaces the main
     * destination and extra replaces the extra destination. Each change is saved to the database,
     * shown, then sent over the socket, and onSocketResponse closes any open message when the
     * reply arrives.
     */
    private void handleSearchResult(Intent data) {
        SearchDetailResult searchDetailResult = (SearchDetailResult) data.getSerializableExtra("searchResult");
        Location2 location2 = searchDetailResult.getSearchDetail();
        FragmentActivity activity = getActivity();
        SearchLocationActivity.SearchType type = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
        switch (type) {
            case drop: {
                DatabaseManager.getInstance(activity).updateDestination(booking.getBookId(), location2);
                updateDestination(location2);
                // update socket
                try {
                    JSONObject json = new JSONObject(new Gson().toJson(location2));
                    SocketRequest socketRequest = new SocketRequest(json, "updateBDestination", this);
                    callSocket(socketRequest);
                } catch (JSONException e) {
                    ErrorLogger.printStackTrace(e);
                }

                break;
            }
            case extra: {
                // The extra destination is sent as a list, so the single pick is wrapped in a
                // one-item list before Location2.to converts it.
                ArrayList<Location2> list = new ArrayList<>();
                list.add(location2);
                DatabaseManager.getInstance(activity).updateExDestination(booking.getBookId(), location2);
                updateExtraDestination(location2);
                // update socket
                try {
                    JSONArray extraDes = new JSONArray(Location2.to(list));
                    JSONObject json = new JSONObject();
                    json.put("bookId", booking.getBookId());
                    json.put("fleetId", booking.getFleetId());
                    json.put("extraDestination", extraDes);
                    SocketRequest socketRequest = new SocketRequest(json, "updateBExtraDestination", this);
                    callSocket(socketRequest);
                } catch (JSONException e) {
                    ErrorLogger.printStackTrace(e);
                }
                break;
            }
        }
    }

    /**
     * A null destination or an empty address leaves the shown text unchanged rather than blanking
     * it.
     */
    public void updateDestination(Location2 des) {
        if (des != null && !TextUtils.isEmpty(des.getAddress())) {
            tvAddressToPickUp.setText(des.getAddress());
        }
    }

    /**
     * Shows the extra destination row and icon only when there is an address.
     */
    public void updateExtraDestination(Location2 exDes) {
        if (exDes != null && !TextUtils.isEmpty(exDes.getAddress())) {
            rlExtraDes.setVisibility(View.VISIBLE);
            ic_ex_des.setVisibility(View.VISIBLE);
            tvAddressExtraDestination.setText(exDes.getAddress());
        }
    }

    @Override
    public void onSocketResponse(String callBack, SocketResponse response) {
        if (!response.isSuccess()) {
            return;
        }
        switch (callBack) {
            case "drop":
                DialogHelper.closeMessage();
                Object object = response.getModel();
                handleDropResponse(object);
                break;
            case "updateBDestination":
                DialogHelper.closeMessage();
                break;
            case "updateBExtraDestination":
                DialogHelper.closeMessage();
                break;
            case "getFleetInfo":
                Object fleetObject = response.getModel();
                handleFleetInfoResponse(fleetObject);
                break;
            case "getFleetFareForHW":
                Object objectFare = response.getModel();
                handleFareResponse(objectFare);
                DialogHelper.closeMessage();
                break;
        }
    }

    /**
     * A return code other than 1 ends the hardware drop and reports it. On 1 the server receipt is
     * taken, and a positive meter fare or positive other fees override its values. Example:
     * pendingFare 25.5 with otherFees 0 sets the fare to 25.5 and keeps the server's other fees.
     */
    private void handleFareResponse(Object object) {
        FareResponse fareResponse = FareResponse.get(object);
        int code = fareResponse.getReturnCode();
        if (code != 1) {
            BaseDriverActivity.isProcessingReceipt = false;
            reportError("Get Fare Error Code: " + code, booking.getBookId());
        }  else {
            pendingReceipt = fareResponse.getData();
            if (pendingFare > 0) {
                pendingReceipt.setFare(pendingFare);
            }
            if (otherFees > 0) {
                pendingReceipt.setOtherFees(otherFees);
            }
            // Saving needs an attached activity. While detached, the receipt stays in
            // pendingReceipt and onAttach saves it.
            if (isAdded()) {
                saveReceipt();
            }
        }
    }

    /**
     * Adds the stored tip, sets booking status 6, stores the receipt, then clears pendingReceipt
     * and the processing flag before leaving with the booking attached to the NavigationEvent.
     * Clearing pendingReceipt keeps onAttach from saving it a second time.
     */
    private void saveReceipt() {
        Activity activity = getActivity();
        pendingReceipt.setTip(DatabaseManager.getInstance(activity).getTip(pendingReceipt.getBookId()));
        DatabaseManager.getInstance(activity).updateStatus(6, pendingReceipt.getBookId());
        DatabaseManager.getInstance(activity).addReceipt(pendingReceipt);
        pendingReceipt = null;
        BaseDriverActivity.isProcessingReceipt = false;
        postEvent(new NavigationEvent(1, booking));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingReceipt != null) {
            saveReceipt();
        }
    }

    /**
     * Applies the fleet settings: both edit buttons follow isEditDestination and the chronometer
     * follows isPobTimer. Hiding the chronometer does not stop it. The method also clears
     * isProcessingReceipt.
     */
    private void handleFleetInfoResponse(Object fleetObject) {
        FleetInfoResponse fleetInfoResponse = FleetInfoResponse.get(fleetObject);
        mEditToDrop.setVisibility(fleetInfoResponse.isEditDestination() ? View.VISIBLE : View.GONE);
        tvEditExtraDestination.setVisibility(fleetInfoResponse.isEditDestination() ? View.VISIBLE : View.GONE);
        tvDurationNM.setVisibility(fleetInfoResponse.isPobTimer() ? View.VISIBLE : View.GONE);
        BaseDriverActivity.isProcessingReceipt = false;
    }

    /**
     * Return code 200 counts as success: the timer stops, the receipt is stored with status 4, and
     * the screen leaves. Any other code shows a server error and is reported. The processing flag
     * is cleared in both cases.
     */
    private void handleDropResponse(Object object) {
        DropResponse dropResponse = DropResponse.get(object);
        int code = dropResponse.getReturnCode();
        if (code != 200) {
            DialogHelper.showMessage(getActivity(), R.string.server_unavailable);
            reportError("Internal server error " + code, booking.getBookId());
        } else { // success
            stopTimer();
            Receipt receipt = dropResponse.getResponse();
            // Positive fare and distance values from the static carInfoTrip override the server's
            // receipt. It is then set to null so the next trip cannot reuse the same meter values.
            if(BaseDriverActivity.carInfoTrip != null) {
                if(BaseDriverActivity.carInfoTrip.getMoney() > 0) {
                    receipt.setFare(BaseDriverActivity.carInfoTrip.getMoney());
                }
                if (BaseDriverActivity.carInfoTrip.getDistance() > 0) {
                    receipt.setDistanceTour(BaseDriverActivity.carInfoTrip.getDistance());
                }
                BaseDriverActivity.carInfoTrip = null;
            }
            Activity activity = getActivity();
            DatabaseManager.getInstance(activity).updateStatus(4, receipt.getBookId());
            DatabaseManager.getInstance(activity).addReceipt(receipt);
            postEvent(new NavigationEvent(1, booking));
        }
        BaseDriverActivity.isProcessingReceipt = false;
    }

    private void stopTimer() {
        tvDurationNM.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();

        if (booking != null) {
            booking = DatabaseManager.getInstance(getContext()).getBooking(booking.getBookId());
        }

        if (booking == null) {
            postEvent(new NavigationEvent(1));
            return;
        }

        // Cancels all of the app's notifications while this screen is in front. If the map token
        // has expired, it asks the main activity for a new one, and any Throwable, including a
        // failed cast to QUpMainActivity, is ignored.
        NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        try {
            if (AppPreferences.getInstance(activity).isTokenExpired()) {
                ((QUpMainActivity) activity).getMapToken();
            }
        } catch (Throwable ignored) {
        }

    }
}
