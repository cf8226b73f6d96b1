/*
 * Serves as the shared base for the app's driver screens: it binds to a background service for
 * socket calls, injects dependencies from a per-activity object graph, listens on an event bus for
 * socket, booking, meter, location and network events, and draws a bottom status strip and a
 * short-lived connection banner. Socket requests made before the service is bound wait in
 * pendingRequests, and outgoing events raised while the screen is not resumed wait in
 * pendingIntents; onServiceConnected and onResume flush them. Car and ride updates from the meter
 * drive the trip flow, either by swapping fragments in the main activity or by starting it with an
 * AppEvent. Static in-progress flags shared across all screens guard that flow. Subclasses supply
 * the layout and handle socket responses.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.FragmentModule;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must return a layout from getLayoutResId and handle replies in onSocketResponse,
 * which runs only on the UI thread and only while the activity is neither finishing nor destroyed.
 * The class is its own ServiceConnection, so every bindService call in this class routes to
 * onServiceConnected and onServiceDisconnected below.
 */
public abstract class BaseDriverActivity extends AppCompatActivity implements ServiceConnection, SocketResponseListener, CarListener {

    /**
     * These statics are shared by every screen, so a value set by one activity's subscriber is
     * what the next resumed activity shows in updateStatusViews. current3GStatus and
     * currentGPSStatus hold string resource ids, not text, and are resolved with getString when
     * drawn.
     */
    public static int current3GSignal = -1;
    public static int current3GStatus = R.string.three_g_disconnect;
    public static int currentGPSStatus = R.string.gps_strong;
    public static boolean currentHWStatus;
    /**
     * Each flag is set when its drop-off, hailing or receipt flow starts, or is deferred while
     * offline; while it is set, repeated car or ride events do not restart that flow.
     * onSocketAbstractResponse clears all three on any failed response.
     */
    public static boolean isProcessingDropOff;
    public static boolean isProcessingHailing;
    public static boolean isProcessingReceipt;
    public static boolean isShowAdd = true;
    public static CarInfo carInfoTrip;
    /**
     * Evaluated per instance at construction, so it holds the concrete subclass name, such as
     * RequestActivity, not the base class name.
     */
    protected final String className = getClass().getSimpleName();
    @Inject
    public Bus bus;
    @Inject
    public LifecycleTracker lifecycleTracker;
    protected Toolbar toolbar;
    /**
     * Per-instance companions to the static processing flags. They are set when an event arrives
     * while the server is unreachable, or when the socket reports "reconnect". Either way, the
     * next matching event may run its flow again even though the static flag is still set.
     */
    boolean pendingHailing, pendingDropOff, pendingReceipt;
    /**
     * Lifecycle marker: 1 after onCreate, 2 after onStart, 3 after onResume, 4 after onStop and 5
     * after onDestroy. onPause leaves it at 3. postEvent, flushPendingEvents and the UI runnables
     * in onSocketAbstractResponse depend on these exact values.
     */
    private int state;
    private ObjectGraph objectGraph;
    private TextView statusText;
    private QUPService service;
    /**
     * Set to 0 by most socket status messages and to 2 by "txghw_not_c"; onCarChanged moves it to
     * 1, but only from 2. The meter row's text follows currentHWStatus, not this field.
     */
    private int connectionStatus;
    private Unbinder unbinder;
    /**
     * Holds requests made while service is null; flushPendingRequests drains it once the binding
     * completes.
     */
    private final Set<SocketRequest> pendingRequests = new HashSet<>();
    /**
     * Holds both Intents stalled by startActivityWithEvent and bus events deferred by postEvent;
     * flushPendingEvents tells them apart by type.
     */
    private final Set<Object> pendingIntents = new HashSet<>();
    private NetworkChangeReceiver networkReceiver;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Tells whether unbindService may be called. onServiceConnected sets it, and a disconnect or
     * onDestroy clears it.
     */
    protected boolean serviceBound = false;
    /**
     * True only when busSubscriber was registered in onCreate, so unregisterAll does not try to
     * remove it on the splash and sign-in screens.
     */
    private boolean busRegistered = false;
    /**
     * Latest meter events that arrived while service was null; onServiceConnected replays them.
     */
    private CarInfo pendingCarInfo;
    private HardwareMeterEndData pendingEndData;

    /**
     * Sends the refreshed push token to the server as a "deviceToken" field under
     * "updateDeviceToken". If the put fails, the request is still sent without that key. If the
     * service is not bound yet, callSocket queues the request.
     */
    private void sendDeviceToken(TokenHolder tokenHolder) {
        JSONObject data = new JSONObject();
        try {
            data.put("deviceToken", tokenHolder.getToken());
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
        callSocket(new SocketRequest(data, "updateDeviceToken", null));
    }

    /**
     * Update status Views
     */
    private void updateStatusViews() {
        // Redraws all three status rows from the static fields, so a screen resumed after another
        // screen changed them shows current values. Any exception, such as a row missing from the
        // layout, is logged and the remaining rows are skipped.
        try {
            LinearLayout llStatusBottom = getStatusBottomLayout();
            if (llStatusBottom != null) {
                TextView tv3G = (TextView) llStatusBottom.findViewById(R.id.tv3G);
                tv3G.setText(Html.fromHtml(getString(R.string.three_g) + getString(current3GStatus)));

                TextView tvGPS = (TextView) llStatusBottom.findViewById(R.id.tvGPS);
                tvGPS.setText(Html.fromHtml(getString(R.string.gps) + getString(currentGPSStatus)));

                TextView tvMeter = (TextView) llStatusBottom.findViewById(R.id.tvMeter);
                DatabaseManager dbm = DatabaseManager.getInstance(this);
                // The meter row is shown when any of these three conditions holds and hidden
                // otherwise; when shown, its text follows currentHWStatus.
                if (dbm.getHardwareMeter() ||
                        "sampledriver".equalsIgnoreCase("fleetdriver") ||
                        "sampledriver".equalsIgnoreCase("fleetdrivermobile")
                ) {
                    tvMeter.setVisibility(View.VISIBLE);
                    if (currentHWStatus) {
                        tvMeter.setText(Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect)));
                    } else {
                        tvMeter.setText(Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
                    }
                } else {
                    llStatusBottom.findViewById(R.id.tvMeter).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Returns null when this screen's layout has no status strip, and every caller checks for that
     * before touching a row.
     */
    private LinearLayout getStatusBottomLayout() {
        try {
            return (LinearLayout) findViewById(R.id.ll_status_bottom);
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Handles the meter's end-of-ride data, but only when the first stored booking has status 3.
     * Offline, it marks the receipt as pending and in progress. Online, it proceeds when no
     * receipt is in progress or one is pending. With the main activity on top, the drop-off
     * fragment is shown and handed the data; otherwise the main activity is started with AppEvent
     * 7 carrying it.
     */
    @Override
    public void onRideChanged(HardwareMeterEndData endData) {
        if (service == null) {
            pendingEndData = endData;
            return;
        }
        try {
            DatabaseManager databaseManager = DatabaseManager.getInstance(this);
            RideBooking book = null;
            List<RideBooking> bookList = databaseManager.getBook();
            // Only the first stored booking is considered; an empty list leaves book null, and
            // nothing further happens.
            if (bookList.size() > 0) {
                book = bookList.get(0);
            }
            if ((book != null) && (book.getStatus() == 3)) {
                if (!service.isConnectToServer()) {
                    pendingReceipt = true;
                    isProcessingReceipt = true;
                } else {
                    // Worked example: the first event arriving online, with both flags false, runs
                    // and sets isProcessingReceipt. A second event is then skipped until a failed
                    // socket response clears that flag or a reconnect sets pendingReceipt.
                    if (!isProcessingReceipt || (pendingReceipt && service.isConnectToServer())) {
                        pendingReceipt = false;
                        isProcessingReceipt = true;
                        Context context = lifecycleTracker.getContext();
                        if (context instanceof QUpMainActivity) {
                            QUpMainActivity myContext = (QUpMainActivity) context;
                            FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
                            if (!(currentFragment instanceof DropOffFragment)) {
                                FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                                DropOffFragment drop = new DropOffFragment();
                                Bundle bData = new Bundle();
                                bData.putString("bookId", book.getBookId());
                                drop.setArguments(bData);
                                // commitAllowingStateLoss lets the swap happen even after the
                                // state has been saved. executePendingTransactions runs it at
                                // once, so the new fragment is attached before the drawer is
                                // updated and before its method is called below.
                                fTransaction.replace(R.id.content_frame, drop).commitAllowingStateLoss();
                                fragmentManager.executePendingTransactions();
                                // Drawer position 1 is selected and checked so the main screen's
                                // menu matches the fragment just shown.
                                myContext.mDrawerList.setSelection(1);
                                myContext.mDrawerList.setItemChecked(1, true);
                                myContext.drawerToggle.setDrawerIndicatorEnabled(true);
                                myContext.setCurrentPosition(1);
                                drop.processDropOffHardwareMeter(endData, true);
                            } else {
                                DropOffFragment drop = (DropOffFragment) currentFragment;
                                drop.processDropOffHardwareMeter(endData, true);
                            }
                        } else {
                            // This path starts the main activity directly rather than through
                            // startActivityWithEvent, so it is never stalled behind
                            // RequestActivity and does not finish this screen.
                            Intent goToDropOff = new Intent(this, QUpMainActivity.class);
                            goToDropOff.putExtra("event", new AppEvent(7, endData));
                            goToDropOff.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(goToDropOff);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Maps the first stored booking's status and the new car status to one trip step. Booking 3
     * with car 4 or 5 goes to drop-off with the car info. Booking 2 with car 2 or 3 triggers
     * pick-up with the meter. No booking with car 2 or 3 starts hailing. Booking 6 with car 3
     * rewrites the booking to status 3 and shows drop-off. The first three steps use the same
     * offline, pending and in-progress gate as onRideChanged. The cmd argument is not read.
     */
    @Override
    public void onCarChanged(final CarInfo endCarInfo, String cmd) {
        try {
            // When this check holds and the socket had last reported "txghw_not_c" (status 2), a
            // car update moves the status to 1 and refreshes the meter row.
            if (("sampledriver".equalsIgnoreCase("fleetdriver")
                    || "sampledriver".equalsIgnoreCase("fleetdrivermobile"))
                    && connectionStatus == 2) {
                connectionStatus = 1;
                updateMeterStatus();
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
        if (service == null) {
            pendingCarInfo = endCarInfo;
            return;
        }
        try {
            DatabaseManager databaseManager = DatabaseManager.getInstance(this);
            RideBooking book = null;
            List<RideBooking> bookList = databaseManager.getBook();
            if (bookList.size() > 0) {
                book = bookList.get(0);
            }
            if ((book != null) && (book.getStatus() == 3 && (endCarInfo.getCarStatus() == 4 || endCarInfo.getCarStatus() == 5))) {
                if (!service.isConnectToServer()) {
                    pendingReceipt = true;
                    isProcessingReceipt = true;
                } else {
                    if (!isProcessingReceipt || (pendingReceipt && service.isConnectToServer())) {
                        pendingReceipt = false;
                        isProcessingReceipt = true;
                        Context context = lifecycleTracker.getContext();
                        if (context instanceof QUpMainActivity) {
                            QUpMainActivity myContext = (QUpMainActivity) context;
                            FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
                            if (!(currentFragment instanceof DropOffFragment)) {
                                FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                                DropOffFragment drop = new DropOffFragment();
                                Bundle bData = new Bundle();
                                bData.putString("bookId", book.getBookId());
                                drop.setArguments(bData);
                                fTransaction.replace(R.id.content_frame, drop).commitAllowingStateLoss();
                                fragmentManager.executePendingTransactions();
                                myContext.mDrawerList.setSelection(1);
                                myContext.mDrawerList.setItemChecked(1, true);
                                myContext.drawerToggle.setDrawerIndicatorEnabled(true);
                                myContext.setCurrentPosition(1);
                                drop.processDropOffHardwareMeter(endCarInfo, true);
                            } else {
                                DropOffFragment drop = (DropOffFragment) currentFragment;
                                drop.processDropOffHardwareMeter(endCarInfo, true);
                            }
                        } else {
                            startActivityWithEvent(QUpMainActivity.class, new AppEvent(7, endCarInfo));
                        }
                    }
                }
            } else if ((book != null) && (book.getStatus() == 2 && (endCarInfo.getCarStatus() == 2 || endCarInfo.getCarStatus() == 3))) {
                if (!service.isConnectToServer()) {
                    pendingDropOff = true;
                    isProcessingDropOff = true;
                } else {
                    if (!isProcessingDropOff || (pendingDropOff && service.isConnectToServer())) {
                        pendingDropOff = false;
                        isProcessingDropOff = true;
                        Context context = lifecycleTracker.getContext();
                        if (context instanceof QUpMainActivity) {
                            QUpMainActivity myContext = (QUpMainActivity) context;
                            FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
                            if (!(currentFragment instanceof PickUpFragment)) {
                                FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                                PickUpFragment pick = new PickUpFragment();
                                fTransaction.replace(R.id.content_frame, pick).commitAllowingStateLoss();
                                fragmentManager.executePendingTransactions();
                                myContext.mDrawerList.setSelection(1);
                                myContext.mDrawerList.setItemChecked(1, true);
                                myContext.drawerToggle.setDrawerIndicatorEnabled(true);
                                myContext.setCurrentPosition(1);
                                pick.callSocketPickUpWithMeter();
                            } else {
                                PickUpFragment pick = (PickUpFragment) currentFragment;
                                pick.callSocketPickUpWithMeter();
                            }
                        } else {
                            startActivityWithEvent(QUpMainActivity.class, new AppEvent(6));
                        }
                    }
                }
            } else if (book == null && (endCarInfo.getCarStatus() == 2 || endCarInfo.getCarStatus() == 3)) {
                if (!service.isConnectToServer()) {
                    pendingHailing = true;
                    isProcessingHailing = true;
                } else {
                    if (!isProcessingHailing || (pendingHailing && service.isConnectToServer())) {
                        pendingHailing = false;
                        isProcessingHailing = true;
                        Context context = lifecycleTracker.getContext();
                        if (context instanceof QUpMainActivity) {
                            QUpMainActivity myContext = (QUpMainActivity) context;
                            FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
                            if (!(currentFragment instanceof HomeFragment)) {
                                FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                                HomeFragment home = new HomeFragment();
                                fTransaction.replace(R.id.content_frame, home).commitAllowingStateLoss();
                                fragmentManager.executePendingTransactions();
                                myContext.mDrawerList.setSelection(1);
                                myContext.mDrawerList.setItemChecked(1, true);
                                myContext.drawerToggle.setDrawerIndicatorEnabled(true);
                                myContext.setCurrentPosition(1);
                                home.processHailingCab(false);
                            } else {
                                HomeFragment home = (HomeFragment) currentFragment;
                                home.processHailingCab(false);
                            }
                        } else {
                            startActivityWithEvent(QUpMainActivity.class, new AppEvent(5));
                        }
                    }
                }
            } else if ((book != null) && (book.getStatus() == 6) && (endCarInfo.getCarStatus() == 3)) {
                databaseManager.updateStatus(book.getBookId(), 3);
                Context context = lifecycleTracker.getContext();
                if (context instanceof QUpMainActivity) {
                    QUpMainActivity myContext = (QUpMainActivity) context;
                    FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
                    if (!(currentFragment instanceof DropOffFragment)) {
                        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                        DropOffFragment drop = new DropOffFragment();
                        Bundle bData = new Bundle();
                        bData.putString("bookId", book.getBookId());
                        drop.setArguments(bData);
                        fTransaction.replace(R.id.content_frame, drop).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                        myContext.mDrawerList.setSelection(1);
                        myContext.mDrawerList.setItemChecked(1, true);
                        myContext.drawerToggle.setDrawerIndicatorEnabled(true);
                        myContext.setCurrentPosition(1);
                    }
                } else {
                    startActivityWithEvent(QUpMainActivity.class, new AppEvent(1));
                }
            }
            // Recorded only after the branches finish without an exception; a throw leaves the
            // previous value in place.
            carInfoTrip = endCarInfo;
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Refreshes only the meter row's text; the visibility chosen in updateStatusViews is left
     * unchanged.
     */
    private void updateMeterStatus() {
        try {
            LinearLayout llStatusBottom = getStatusBottomLayout();
            if (llStatusBottom != null) {
                TextView tvMeter = (TextView) llStatusBottom.findViewById(R.id.tvMeter);
                if (currentHWStatus) {
                    tvMeter.setText(Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect)));
                } else {
                    tvMeter.setText(Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
                }
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * The order matters. The layout must be set before ButterKnife binds and the toolbar is looked
     * up, and inject must run before bus is used, because bus is an injected field. The screen
     * stays on while this activity is shown, and every screen except the main activity gets an Up
     * arrow, handled in onOptionsItemSelected.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        unbinder = ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!(this instanceof QUpMainActivity)) {
                ActionBar supportActionBar = getSupportActionBar();
                assert supportActionBar != null;
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        inject(this);
        // splash and sign-in screens do not listen to the bus subscriber
        if (!(this instanceof SplashActivity) && !(this instanceof SignInActivity)) {
            bus.register(busSubscriber);
            busRegistered = true;
        }
        // The location-provider and connectivity receivers are registered on every screen and
        // removed in unregisterAll.
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(providerReceiver, filter);
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, networkFilter);

        // Registers the activity itself as well, for any subscriber methods a subclass declares;
        // this is separate from busSubscriber.
        bus.register(this);
        state = 1;
    }

    /**
     * Runs the task after a single emission passed through the shared schedulers.
     *
     * @param callback the task to run.
     */
    protected void runWhenReady(final Callback callback) {
        // The single emission passes through RxSchedulers.apply, so callback runs wherever those
        // schedulers deliver it. The subscription is kept in subscriptions, which onDestroy
        // clears, and errors from the chain go to ErrorLogger.
        subscriptions.add(Observable.<String>create(emitter -> {
            emitter.onNext("value");
            emitter.onComplete();
        }).compose(RxSchedulers.<String>apply()).subscribe(value -> callback.call(), ErrorLogger::printStackTrace));
    }

    /**
     * Generic lookup that returns the view already typed as the caller expects, so no explicit
     * cast is needed.
     */
    public <T extends View> T findById(int id) {
        return ButterKnife.findById(this, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = 2;
        bindService(new Intent(this, QUPService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleTracker.onActivityResumed(getIntent(), this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationUtils.requestPermission(this, 1180, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else {
            if (!(this instanceof SplashActivity))
                LocationUtils.isProviderEnabled(this, 1170, null);
        }
        applyLocale();
        updateStatusViews();
        // Only a resume after onStop (state 4) flushes queued events. The first resume comes from
        // state 2, so anything queued during start-up waits for a later stop and resume. The flush
        // runs before state becomes 3.
        if (state == 4) {
            flushPendingEvents();
        }
        state = 3;
        if (getApplication() != null) {
            Tracker t = ((DriverApplication) getApplication()).getTracker();
            // The screen name is the simple class name without "Activity", so RequestActivity
            // gives "Request".
            t.setScreenName(className.replace("Activity", ""));
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        AnalyticsReporter.register(this, AppPreferences.getInstance(this).getServer());
    }

    /**
     * Overwrites the shared resources' locale with the one LocaleUtils picks, on every resume.
     * Strings fetched afterwards, including the status rows drawn right after this call, use that
     * locale.
     */
    private void applyLocale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = LocaleUtils.getSupportLocale(this);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // state is set before the super call, so it already reads 4 when anything checks it later.
        state = 4;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        state = 5;
        unregisterAll();
        objectGraph = null;
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        subscriptions.clear();
        super.onDestroy();
    }

    /**
     * Each try block swallows its errors, so calling this when something is already unregistered
     * does not crash. A failure while unregistering providerReceiver skips the network receiver in
     * the same block.
     */
    protected void unregisterAll() {
        try {
            unregisterReceiver(providerReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Throwable ignored) {
        }
        try {
            bus.unregister(this);
            if (busRegistered) {
                bus.unregister(busSubscriber);
                busRegistered = false;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Starts the service explicitly, with "startByUser" set, only when no activity is tracked and
     * the service is not already running.
     */
    protected void startServiceIfNeeded() {
        if (lifecycleTracker.getContext() == null && !DeviceUtils.isMyServiceRunning(this, QUPService.class)) {
            Intent service = new Intent(this, QUPService.class);
            service.putExtra("startByUser", true);
            startService(service);
        }
    }

    /**
     * Subclasses may override this to add modules; inject reads the list only once, when it first
     * builds the graph.
     */
    protected List<Object> getModules() {
        return Arrays.<Object>asList(new ActivityModule(this), new FragmentModule());
    }

    /**
     * Builds the activity-scoped graph lazily on the first call, by extending the application
     * graph with getModules, and reuses it for every later target; onDestroy drops it. The
     * application must be a DriverApplication, or the cast throws.
     */
    @SuppressWarnings("unchecked")
    public void inject(Object target) {
        if (objectGraph == null) {
            objectGraph = (((DriverApplication) getApplication()).getAppGraph()).plus(getModules().toArray());
        }
        objectGraph.inject(target);
    }

    /**
     * Each provider change reruns the check with request code 1170, so a cancelled settings prompt
     * ends up in onActivityResult.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationUtils.isProviderEnabled(BaseDriverActivity.this, 1170, null);
        }
    };

    /**
     * Registered only outside the splash and sign-in screens. Every other live screen registers
     * its own copy, so each of them receives and handles these events.
     */
    private Object busSubscriber = new Object() {
        @SuppressWarnings("unused")
        @Subscribe
        public void onCancelEvent(BookingUpdateEvent cancelEvent) {
            handleCancelEvent(cancelEvent);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onReceiveLoginEvent(SocketMessage socketMessage) {
            handleSocketStatus(socketMessage);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onReceiveFinishEvent(ClassListHolder classListHolder) {
            socketEventFinish(classListHolder);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onCancelResponse(BookEvent bookEvent) {
            handleCancelResponse(bookEvent);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onCarInfo(CarInfo endCarInfo) {
            // A literal command is passed along, but onCarChanged does not read it.
            onCarChanged(endCarInfo, "txghw_c");
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onRideInfo(HardwareMeterEndData endHardwareMeterData) {
            onRideChanged(endHardwareMeterData);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onHardwareConnectionError(MeterConnectionEvent event) {
            // The row is refreshed before the dialog is considered, so the strip shows the meter
            // state even when showHardwareLostDialog returns without a dialog.
            updateMeterStatus();
            showHardwareLostDialog(event.isPulsar());
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onUpdateLocation(Location location) {
            try {
                LinearLayout llStatusBottom = getStatusBottomLayout();
                // Accuracy is in metres: (0, 20] is strong, (20, 100) is weak, and anything else
                // is poor. For example, 15 is strong, 50 is weak, and 0 or 100 are poor. The
                // static is updated even when this screen has no status strip.
                if(0.0f < location.getAccuracy() && location.getAccuracy() <= 20f) {
                    currentGPSStatus = R.string.gps_strong;
                } else if (20f < location.getAccuracy() && location.getAccuracy() < 100f) {
                    currentGPSStatus = R.string.gps_weak;
                } else {
                    currentGPSStatus = R.string.gps_poor;
                }
                if (llStatusBottom != null) {
                    TextView tvGPS = (TextView) llStatusBottom.findViewById(R.id.tvGPS);
                    tvGPS.setText(Html.fromHtml(getString(R.string.gps) + getString(currentGPSStatus)));
                }
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onHardwareState(MeterStateEvent event) {
            // Only action 12 refreshes the meter row; any other action is ignored here.
            if (event.getAction() == 12) {
                updateMeterStatus();
            }
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onUpdate3GNetwork(Update3GNetworkEvent event) {
            // The event's contents are not read; the row is redrawn from the static
            // current3GStatus.
            try {
                LinearLayout llStatusBottom = getStatusBottomLayout();
                if (llStatusBottom != null) {
                    TextView tv3G = (TextView) llStatusBottom.findViewById(R.id.tv3G);
                    tv3G.setText(Html.fromHtml(getString(R.string.three_g) + getString(current3GStatus)));
                }
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
        }

        @Subscribe
        public void onTokenUpdate(TokenHolder tokenHolder) {
            sendDeviceToken(tokenHolder);
        }
    };

    /**
     * Branches on bookEvent.isContinue(). For 0 on the request screen, it closes the open message
     * unless the job was already accepted, then posts the continue notification; elsewhere it
     * offers a phone call to the stored number or a return to the main activity with AppEvent 3.
     * For 2 and 3 it shows a message and then closes request screens or returns to the main
     * activity. Any other value does nothing.
     */
    private void handleCancelResponse(final BookEvent bookEvent) {
        final Context context = lifecycleTracker.getContext();
        switch (bookEvent.isContinue()) {
            case 0:
                if (context instanceof RequestActivity) {
                    RequestActivity request = (RequestActivity) context;
                    if (!request.isIsAccepted())
                        DialogHelper.closeMessage();
                    NotificationHandler.onContinue(context, bookEvent.getBook());
                } else {
                    DialogHelper.showMessageConfirm(BaseDriverActivity.this, R.string.inform_job_cannot_cancel, R.string.call, R.string.continue_ride,
                            () -> {
                                try {
                                    DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                                    String uri = "tel: " + databaseManager.getPhone();
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                    // Without CALL_PHONE permission the callback does nothing,
                                    // because starting ACTION_CALL would throw a
                                    // SecurityException.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ErrorLogger.printStackTrace(e);
                                }
                            },
                            () -> startActivityWithEvent(QUpMainActivity.class, new AppEvent(3, bookEvent.getBook())));
                }
                break;
            case 2:
                // On the request screen, the job is marked accepted first; after the dialog, the
                // messages and request screens of exactly those classes finish.
                if (context instanceof RequestActivity) {
                    RequestActivity request = (RequestActivity) context;
                    request.setIsAccepted(true);
                    DialogHelper.showMessage(BaseDriverActivity.this, R.string.inform_job_accepted_as_other_driver, () -> {
                        List<Class<? extends BaseDriverActivity>> classList = new ArrayList<>();
                        classList.add(MessagesActivity.class);
                        classList.add(RequestActivity.class);
                        socketEventFinish(new ClassListHolder(classList));
                    });
                } else {
                    DialogHelper.showMessage(BaseDriverActivity.this, R.string.inform_job_cancel_as_other_driver_accepted, () -> {
                        // Elsewhere, the main activity is opened only if the trip had already
                        // started.
                        if (bookEvent.getBook().isStartTrip()) {
                            startActivityWithEvent(QUpMainActivity.class, new AppEvent(1));
                        }
                    });
                }
                break;
            case 3:
                DialogHelper.showMessage(BaseDriverActivity.this, getString(R.string.inform_cc_assign_other_driver, bookEvent.getBook().getBookId(),
                        bookEvent.getBook().getPickup().getAddress()),
                        () -> startActivityWithEvent(QUpMainActivity.class, new AppEvent(1)));
                break;
        }
    }

    /**
     * Clears every notification this app has posted; the sign-out paths call it before sending the
     * driver back to sign-in.
     */
    protected final void cancelNotifications() {
        NotificationManager systemService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (systemService != null) {
            systemService.cancelAll();
        }
    }

    /**
     * Finishes this activity only if its exact runtime class is in the list, because equals does
     * not match subclasses. Every registered screen receives the holder through the bus, so each
     * one decides for itself.
     */
    public void socketEventFinish(final ClassListHolder classListHolder) {
        Observable.fromIterable(classListHolder.getClassList())
                .filter(classFilter -> BaseDriverActivity.this.getClass().equals(classFilter))
                .subscribe(classFilter -> finish());
    }

    /**
     * handle socket connect, disconnect, reconnect and server messages
     */
    private void handleSocketStatus(SocketMessage socketMessage) {
        try {
            switch (socketMessage.status) {
                case "reconnecting":
                    connectionStatus = 0;
                    if (statusText != null) {
                        // Cancels any pending hide, so the banner for the new state is not cleared
                        // right after it appears.
                        statusText.removeCallbacks(hideStatusTask);
                    }
                    showStatusText(R.string.connecting, R.color.yellow);
                    break;
                case "disconnect":
                    connectionStatus = 0;
                    if (statusText != null) {
                        statusText.removeCallbacks(hideStatusTask);
                    }
                    showStatusText(R.string.no_connection, R.color.red);
                    break;
                // A reconnect arms all three pending flags, so the next car or ride event can
                // restart a flow that was left marked in progress while offline.
                case "reconnect":
                    pendingHailing = true;
                    pendingDropOff = true;
                    pendingReceipt = true;
                    connectionStatus = 0;
                    switch (socketMessage.action) {
                        // Action 7 opens the update screen, 4 shows an error and returns to
                        // sign-in, and 3 shows the duplicate-account dialog. Any other action
                        // turns the banner green, but only if a banner already exists.
                        case 7:
                            startActivityOf(UpdateActivity.class);
                            break;
                        case 4:
                            DialogHelper.showMessage(BaseDriverActivity.this, R.string.error_sign_not_operation, () -> {
                                cancelNotifications();
                                startActivityOf(SignInActivity.class);
                                finish();
                            });
                            break;
                        case 3:
                            showDuplicateAccountDialog();
                            break;
                        default:
                            if (statusText != null) {
                                showStatusText(R.string.connected, R.color.green);
                            }
                            break;
                    }
                    // The banner is hidden 4000 ms later; if no banner exists, nothing is
                    // scheduled.
                    if (statusText != null) {
                        statusText.postDelayed(hideStatusTask, 4000L);
                    }
                    break;
                case "duplicatedAccount":
                    showDuplicateAccountDialog();
                    break;
                // The server's data string is passed to the sign-in screen as "msg", and this
                // screen is finished.
                case "doAnything":
                    connectionStatus = 0;
                    cancelNotifications();
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("msg", socketMessage.data);
                    startActivity(intent);
                    finish();
                    break;
                case "serverMsg":
                    connectionStatus = 0;
                    DialogHelper.showMessage(this, socketMessage.data, () -> {
                        cancelNotifications();
                        startActivityOf(SignInActivity.class);
                        finish();
                    });
                    break;
                // Sets status 2 only once; repeated reports while it is already 2 skip the meter
                // refresh.
                case "txghw_not_c":
                    if (connectionStatus != 2) {
                        connectionStatus = 2;
                        updateMeterStatus();
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Like the other sign-out paths, this clears the connection status and returns to sign-in only
     * after the driver dismisses the dialog.
     */
    private void showDuplicateAccountDialog() {
        connectionStatus = 0;
        DialogHelper.showMessage(this, R.string.duplicated_account, () -> {
            cancelNotifications();
            startActivityOf(SignInActivity.class);
            finish();
        });
    }

    /**
     * No dialog appears when the main activity is on top and already shows the hardware meter
     * fragment. The dialog's callback opens that fragment at drawer position 6 with the is_pulsar
     * flag. On any other screen, it opens the main activity with AppEvent 8 carrying the flag.
     */
    private void showHardwareLostDialog(final boolean isPulsar) {
        final Context context = lifecycleTracker.getContext();
        if (context instanceof QUpMainActivity) {
            FragmentManager fragmentManager = ((QUpMainActivity) context).getSupportFragmentManager();
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
            if (currentFragment instanceof HardwareMeterFragment) {
                return;
            }
        }
        DialogHelper.showMessageConfirm(BaseDriverActivity.this, R.string.hw_lost_connection, R.string.cancel, R.string.try_again, () -> {
            // context was captured when the dialog opened, not when the callback runs, so a screen
            // change in between is not seen.
            if (context instanceof QUpMainActivity) {
                FragmentManager fragmentManager = ((QUpMainActivity) context).getSupportFragmentManager();
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
                if (!(currentFragment instanceof HardwareMeterFragment)) {
                    HardwareMeterFragment fragment = new HardwareMeterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_pulsar", isPulsar);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                    QUpMainActivity myContext = (QUpMainActivity) context;
                    myContext.mDrawerList.setSelection(6);
                    myContext.mDrawerList.setItemChecked(6, true);
                    myContext.drawerToggle.setDrawerIndicatorEnabled(true);
                    myContext.setCurrentPosition(6);
                }
            } else {
                startActivityWithEvent(QUpMainActivity.class, new AppEvent(8, Boolean.valueOf(isPulsar)));
            }
        });
    }

    /**
     * Turns a booking update into a message dialog. If shouldFinish is true when the dialog is
     * dismissed, it closes the message and request screens and opens the main activity with the
     * chosen AppEvent. Away from the request screen, shouldFinish starts out true.
     */
    private void handleCancelEvent(BookingUpdateEvent cancelEvent) {
        final Context context = lifecycleTracker.getContext();

        // if not in requesting state, directly go to main
        boolean isCountDown = context instanceof RequestActivity;
        boolean shouldFinish = !isCountDown;
        AppEvent newEvent = new AppEvent();
        String message = null;

        switch (cancelEvent.getAction()) {
            case 1:
                try {
                    JSONObject obj = new JSONObject(String.valueOf(cancelEvent.getObject()));
                    message = obj.getString("message");
                    boolean isBySameBooking = context instanceof RequestActivity
                            && obj.getString("bookId").equals(((RequestActivity) context).getBookId());
                    // Worked example: on the request screen for booking A, an update for booking B
                    // with "finish" false keeps shouldFinish false and only shows the message. The
                    // same update for A, or with "finish" true, sets it to true.
                    if ((!shouldFinish && obj.getBoolean("finish")) || (isBySameBooking || shouldFinish)) {
                        shouldFinish = true;
                    }
                    newEvent.setAction(1);
                    // The action becomes 9 if the trip had started, otherwise 1. A missing key
                    // throws JSONException after message may already be set, so a dialog can still
                    // appear with the action as last set.
                    if (obj.getBoolean("isStarted")) {
                        newEvent.setAction(9);
                    }
                } catch (JSONException e) {
                    ErrorLogger.printStackTrace(e);
                }
                break;
            case 4:
                // Case 4 never navigates: the message names the edited booking, and the dialog
                // simply closes.
                message = getString(R.string.edit_booking_by_cc, ((RideBooking) cancelEvent.getObject()).getBookId());
                shouldFinish = false;
                break;
            case 3:
                message = (String) cancelEvent.getObject();
                newEvent.setAction(9);
                break;
            case 5:
                message = (String) cancelEvent.getObject();
                newEvent.setAction(1);
                break;
        }

        // Unknown actions leave message null, and an empty message is skipped as well, so neither
        // a dialog nor any navigation happens.
        if (!TextUtils.isEmpty(message)) {
            final AppEvent finalEvent = newEvent;
            final boolean finalFinish = shouldFinish;
            DialogHelper.showMessage(BaseDriverActivity.this, message, () -> {
                if (finalFinish) {
                    List<Class<? extends BaseDriverActivity>> classList = new ArrayList<>();
                    classList.add(MessagesActivity.class);
                    classList.add(RequestActivity.class);
                    socketEventFinish(new ClassListHolder(classList));
                    if (isCountDown) {
                        Intent intent = new Intent(BaseDriverActivity.this, QUpMainActivity.class);
                        intent.putExtra("event", finalEvent);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        startActivityWithEvent(QUpMainActivity.class, finalEvent);
                    }
                }
            });
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of the target in
     * the task; this screen itself is not finished here.
     */
    protected final void startActivityOf(Class<? extends BaseDriverActivity> targetActivity) {
        Intent intent = new Intent(this, targetActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * There are three outcomes, depending on the tracked top screen. A RequestActivity on top
     * stalls the Intent in pendingIntents until this activity flushes them. The exact main
     * activity class on top gets the event through postEvent, with no new Intent. Any other
     * screen, or none, starts the target and finishes this screen unless it is itself the target.
     */
    protected final void startActivityWithEvent(Class<? extends BaseDriverActivity> targetActivity, Serializable serializable) {
        Intent intent = new Intent(this, targetActivity);
        intent.putExtra("event", serializable);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Context context = lifecycleTracker.getContext();

        if (context instanceof RequestActivity) {
            //stall this event
            pendingIntents.add(intent);
        } else {
            // getClass().equals matches only the exact class, so a subclass of the main activity
            // on top gets a new Intent instead.
            if (context != null && context.getClass().equals(QUpMainActivity.class)) {
                postEvent(serializable);
            } else {
                startActivity(intent);

                if (!targetActivity.equals(this.getClass())) {
                    finish();
                }
            }
        }
    }

    /**
     * The banner is created lazily and added over the window content at full width; later calls
     * only change its colour and text. message and color are resource ids.
     */
    private void showStatusText(final int message, final int color) {
        if (statusText == null) {
            ViewGroup.LayoutParams _params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            statusText = new TextView(BaseDriverActivity.this);
            statusText.setLayoutParams(_params);
            statusText.setPadding(0, 1, 0, 1);
            statusText.setGravity(Gravity.CENTER);
            statusText.setTextColor(Color.WHITE);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
            getWindow().addContentView(statusText, _params);
        }
        statusText.setBackgroundResource(color);
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
    }

    private Runnable hideStatusTask = new Runnable() {
        @Override
        public void run() {
            BaseDriverActivity.this.hideStatusText();
        }
    };

    /**
     * The field is nulled after hiding, so the next showStatusText adds a new view instead of
     * reusing this one.
     */
    private void hideStatusText() {
        if (statusText != null && statusText.getVisibility() == View.VISIBLE) {
            statusText.setVisibility(View.GONE);
            statusText = null;
        }
    }

    /**
     * Replies may arrive off the UI thread, so both the error toast and the subclass callback are
     * posted to it and recheck state when they run, because the activity can be destroyed in
     * between. A failure also clears all three static processing flags, so the next car or ride
     * event can start its flow again. The subclass still receives the failed response after the
     * toast.
     */
    @Override
    public void onSocketAbstractResponse(String methodName, SocketResponse socketResponse) {
        if (!socketResponse.isSuccess()) {
            isProcessingDropOff = false;
            isProcessingHailing = false;
            isProcessingReceipt = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state != 5 && !isFinishing())
                        DialogHelper.showToast(BaseDriverActivity.this, getString(R.string.error_connection), false);
                }
            });
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state != 5 && !isFinishing())
                    onSocketResponse(methodName, socketResponse);
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        serviceBound = true;
        QUPService.LocalBinder serviceBinder = (QUPService.LocalBinder) binder;
        service = serviceBinder.getService();
        flushPendingRequests();
        if (pendingEndData != null) {
            HardwareMeterEndData endData = pendingEndData;
            pendingEndData = null;
            onRideChanged(endData);
        }
        if (pendingCarInfo != null) {
            CarInfo carInfo = pendingCarInfo;
            pendingCarInfo = null;
            onCarChanged(carInfo, "txghw_c");
        }
        onServiceReady();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.serviceBound = false;
    }

    /**
     * Hook for subclasses, called every time the binding completes; it is empty by default.
     */
    protected void onServiceReady() {
    }

    /**
     * Iterates over a copy, and each request is sent only if it could still be removed from the
     * live set, so a request already taken is not sent twice; the set is cleared afterwards.
     * Because service is set by now, callSocket sends directly instead of queueing again.
     */
    private synchronized void flushPendingRequests() {
        if (!pendingRequests.isEmpty()) {
            Set<SocketRequest> requestSet = new HashSet<>(pendingRequests);
            Observable.fromIterable(requestSet).filter(pendingRequests::remove).forEach(this::callSocket);
            pendingRequests.clear();
        }
    }

    /**
     * get hardware connection status
     *
     * @return hardware connection status
     */
    public int getHardwareConnectionState() {
        // While the service is not bound, the state reads 0 here and getHardwareName below returns
        // null.
        if (service != null) {
            return service.getHardwareConnectionState();
        }
        return 0;
    }

    String getHardwareName() {
        if (service != null) {
            return service.getHardwareName();
        }
        return null;
    }

    /**
     * get token map
     */
    public void getMapToken() {
        // The stored device token is wrapped by JsonRequestBuilder and sent in mode 1; like every
        // request, it is queued if the service is not bound yet.
        DatabaseManager dbm = DatabaseManager.getInstance(this);
        String deviceToken = dbm.getDeviceToken();
        JSONObject tokenMap = JsonRequestBuilder.getTokenMap(deviceToken);
        SocketRequest socketRequest = new SocketRequest(tokenMap, "getTokenMapProvider", null);
        socketRequest.setMode(1);
        callSocket(socketRequest);
    }

    /**
     * call socket request
     *
     * @param socketRequest object contain socket parameters
     */
    public synchronized void callSocket(final SocketRequest socketRequest) {
        // With a bound service, the request goes out at once. Otherwise it is queued and a new
        // binding is requested, and onServiceConnected then flushes the queue. synchronized keeps
        // this consistent with flushPendingRequests.
        if (service != null) {
            service.callSocketAbstract(socketRequest);
        } else {
            if (serviceBound) {
                unbindService(this);
            }
            pendingRequests.add(socketRequest);
            bindService(new Intent(this, QUPService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    void pickUp(String bookId) {
        // Precondition: call only after onServiceConnected has run, since service is null until
        // then.
        service.onPickUp(bookId);
    }

    /**
     * Posts at once only while the screen is resumed (state 3); otherwise the event waits in
     * pendingIntents for flushPendingEvents, which runs only when resuming from state 4. This
     * method and the flush share the instance lock.
     */
    final synchronized void postEvent(Object event) {
        if (state == 3) {
            bus.post(event);
        } else {
            pendingIntents.add(event);
        }
    }

    private synchronized void flushPendingEvents() {
        // Works on a copy, so items can be removed from the live set inside the loop. A stalled
        // Intent is started and this activity finished; any other object is posted to the bus.
        // HashSet order is unspecified, so several queued items run in no fixed order.
        if (!pendingIntents.isEmpty()) {
            Set<Object> pendingEvents = new HashSet<>(pendingIntents);
            for (Object event : pendingEvents) {
                if (event instanceof Intent) {
                    startActivity((Intent) event);
                    finish();
                } else {
                    bus.post(event);
                }
                pendingIntents.remove(event);
            }
        }
    }

    /**
     * With the service bound, it returns the service's current location, falling back to
     * LocationHelper's last known one. While unbound, it returns null at once, queues a "location"
     * request with code 11 carrying the listener, and rebinds.
     */
    protected Location requestLocation(SocketResponseListener listener) {
        Location location = null;
        if (service != null) {
            location = service.getCurrentLocation();
            if (location == null) {
                LocationHelper helper = LocationHelper.getInstance(this);
                location = helper.getLastKnowLocation();
            }
        } else {
            if (serviceBound) {
                unbindService(this);
            }
            pendingRequests.add(new SocketRequest("location", 11, listener));
            bindService(new Intent(this, QUPService.class), this, Context.BIND_AUTO_CREATE);
        }
        return location;
    }

    /**
     * Never starts a binding; while unbound, it goes straight to the last known location, which
     * may be null.
     */
    protected Location getLastLocation() {
        Location location = null;
        if (service != null) {
            location = service.getCurrentLocation();
            if (location == null) {
                LocationHelper helper = LocationHelper.getInstance(this);
                location = helper.getLastKnowLocation();
            }
        } else {
            LocationHelper helper = LocationHelper.getInstance(this);
            location = helper.getLastKnowLocation();
        }
        return location;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1170:
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                } else {
                    //request location
                    SocketRequest request = new SocketRequest("location", 16, null);
                    callSocket(request);
                }
                break;
            case 1190:
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1180:
                if (LocationUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //request location
                    SocketRequest request = new SocketRequest("location", 16, null);
                    callSocket(request);
                } else {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                }
                break;
        }
    }

    /**
     * Inflated in onCreate, which looks up R.id.toolbar and R.id.ll_status_bottom in it for the
     * toolbar and the status strip.
     */
    public abstract int getLayoutResId();

    /**
     * Called on the UI thread for every reply, successful or not, unless the activity is finishing
     * or destroyed.
     */
    public abstract void onSocketResponse(String methodName, SocketResponse socketResponse);


}
