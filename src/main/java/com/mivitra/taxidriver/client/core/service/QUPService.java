/*
 * Runs as the app's bound and started background service. It holds the socket.io connection to the
 * dispatch server, signs the driver in, and passes server events on to the database, the Otto bus,
 * notifications and screens. Outgoing requests go through callSocketAbstract, which dispatches on
 * each request's mode. Requests made before the socket is connected and authenticated wait in
 * pendingRequests, and flushPendingRequests replays them once a registration reply succeeds;
 * startRequestTimeout keeps one timeout-and-retry timer per action. Location fixes from the fused
 * provider, or from the Tencent provider when that fallback is active, are filtered in
 * onLocationChanged, sent to the server and stored as ride tracks. A Bluetooth taxi meter is
 * driven either through a direct connection whose events arrive in hardwareHandler or through the
 * meter library's local broadcasts, while a 12 second ping watches the link and reconnects when
 * replies stop.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.socket.client.Socket;
import io.socket.client.IO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import ca.centrodyne.meter.BtMessageFactory;
import ca.centrodyne.meter.BtMeterApplication;
import ca.centrodyne.meter.enums.MeterState;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.BaseModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.squareup.otto.Bus;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CancelEvent;
import unnamed.CancelResponse;
import unnamed.CarInfo;
import unnamed.CarListener;
import unnamed.ChatMessage;
import unnamed.ClassListHolder;
import unnamed.Config;
import unnamed.ConfigVersion;
import unnamed.ConnectionKeeper;
import unnamed.ErrorLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import unnamed.HardwareMeterEndData;
import unnamed.LocationHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import unnamed.BookingUpdateEvent;
import unnamed.BookEvent;
import com.google.android.gms.common.GoogleApiAvailability;
import unnamed.RouteStop;
import unnamed.AnalyticsReporter;
import unnamed.Tls12SocketFactory;
import unnamed.ChinaBounds;
import unnamed.Location2;
import unnamed.BaseDriverActivity;
import unnamed.SocketRequest;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.RideBooking;
import unnamed.DriverStatus;
import unnamed.ServiceFlags;
import unnamed.UserInfo;
import unnamed.SocketResponse;
import unnamed.SignInResponse;
import unnamed.DriverInfoResponse;
import unnamed.NotificationHandler;
import unnamed.SocketResponseListener;
import unnamed.SocketMessage;
import unnamed.DateFormatter;
import unnamed.EmailSender;
import unnamed.NumberFormatter;
import unnamed.RxSchedulers;
import unnamed.JsonRequestBuilder;
import unnamed.BluetoothMeterConnection;
import unnamed.MeterHandler;
import unnamed.MeterCommandEvent;
import unnamed.MeterConnectionEvent;
import unnamed.MeterStateEvent;
import unnamed.DataChangedEvent;
import unnamed.ActionResult;
import unnamed.DeviceUtils;
import com.google.android.gms.common.ConnectionResult;

/**
 * The background service.  Maintains the movement information and the socket connection
 * with the server.  All jobs/bookings information are handled from this service.
 */
public class QUPService extends Service implements
        LocationListener,
        CarListener, LifecycleTracker.LifecycleListener,
        TencentLocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Reassigned to "registerUsername" or "register" from the stored registration preference
     * before each sign-in attempt, so its value depends on the last attempt; onStartCommand's
     * no-user branch reports under whatever value it last held.
     */
    public static String ACTION_REGISTER = "register";
    private final long locationInterval = 700L;
    private final long fastestLocationInterval = 350L;
    private final int minDisplacement = 3;  // meters
    /**
     * Becomes true when a registration reply has returnCode 1, or when acceptLicence runs. While
     * it is false, callSocket, callSocketWithoutError and callSocketWithoutOn queue requests
     * instead of sending them. Error, disconnect, reconnecting, duplicate-account and ping-timeout
     * handling set it back to false.
     */
    public boolean isAuthenticate = false;
    private final IBinder binder = new LocalBinder();
    /**
     * Fused updates are requested every 700 ms, accepted as often as every 350 ms, only after 3 m
     * of movement and at high accuracy; onConnected and onConnectLocation register this request.
     */
    private final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(locationInterval)
            .setFastestInterval(fastestLocationInterval)
            .setSmallestDisplacement(minDisplacement)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Used only by onConnectionFailed, when fused location cannot be used and the map-switch
     * setting is on.
     */
    private final TencentLocationRequest tencentRequest = TencentLocationRequest.create()
            .setInterval(locationInterval)
            .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
    /**
     * Tag for the Log calls that trace every emitted action.
     */
    private final String logTag = QUPService.class.getSimpleName();
    /**
     * Pre-bookings shown in RequestActivity, each mapped to the wall-clock millis at which it was
     * shown; handleRequestJob subtracts that time to find how much of the booking's offer interval
     * is left.
     */
    private final HashMap<RideBooking, Long> offeredBookings = new HashMap<>();
    /**
     * One timeout Disposable per action name. A second request with the same action cancels and
     * replaces the first request's timer, and a reply handler cancels the timer stored under its
     * action.
     */
    private final HashMap<String, Disposable> timeoutTimers = new HashMap<>();
    /**
     * Chat message ids awaiting a server ack: 0 while waiting, 1 once acked, -1 once the timeout
     * task has fired. Only the first change away from 0 counts, so a late ack after a timeout is
     * ignored and vice versa.
     */
    private final HashMap<String, Integer> chatAckStatus = new HashMap<>();
    /**
     * Immediate requests (no pickup time) that are on screen or waiting behind the one on screen;
     * callRemoveQueue shows the next one.
     */
    private final Set<RideBooking> queuedBookings = new HashSet<>();
    /**
     * Requests held until the socket is connected and authenticated; each also has a timeout from
     * startRequestTimeout that retries or fails it if no flush happens first.
     */
    private final Set<SocketRequest> pendingRequests = new HashSet<>();

    /**
     * The three receivers forward local broadcasts from the meter library to this service;
     * onConnected and connectHardware register them and onDestroy unregisters them.
     */
    private final BroadcastReceiver meterStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QUPService.this.onMeterStatus(intent);
        }
    };
    private final BroadcastReceiver meterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QUPService.this.onMeterState(intent);
        }
    };
    private final BroadcastReceiver meterConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QUPService.this.onMeterConnectionChanged(intent);
        }
    };
    /**
     * Injected fields are filled once in onCreate through the graph plus QUpServiceModule.
     */
    @Inject
    protected Bus bus;
    @Inject
    protected LifecycleTracker lifecycleTracker;
    @Inject
    protected QUpNotificationManager notificationManager;
    /**
     * Fixes collected per book id while a booking has status 3; onPickUp starts an empty list and
     * onDropOff writes the list into its report.
     */
    private HashMap<String, ArrayList<Location>> trackingLocations = new HashMap<>();
    private Socket socket;
    /**
     * revision starts at the built-in value and is replaced by currentRev from each successful
     * sign-in; lastHwCommand holds the first three characters of the last command sent to the
     * direct meter connection.
     */
    private String sessionId, revision = "4.6.2100", lastHwCommand;
    /**
     * lastSentLocation is the last fix sent as "f1", lastTrackLocation the last fix saved to the
     * database track, and lastLocation the last fix accepted by the jump filter or recorded at
     * pickup.
     */
    private Location lastSentLocation;
    private Location lastTrackLocation;
    private Location lastLocation;
    private GoogleApiClient googleApiClient;
    /**
     * Set only by the Tencent listener; once set, getCurrentLocation returns it in preference to
     * the fused provider.
     */
    private Location trackerLocation;
    private BluetoothMeterConnection hardwareConnection;
    /**
     * Settings version from the last sign-in reply, compared with the stored one to decide whether
     * driver info must be fetched again.
     */
    private ConfigVersion rvsSetting;
    /**
     * startByUser marks a connection started from the UI: an error or disconnect then stops the
     * socket and answers the listener with returnCode -1. hwConnectRequested marks a pending
     * library meter connect, so a failed state posts MeterStateEvent(13) instead of a
     * lost-connection event.
     */
    private boolean startByUser, hwConnectRequested;
    private ConnectionKeeper connectionKeeper;
    /**
     * lastConnectTime drives the 1 s connect debounce and the choice between registration and
     * reRegister; lastDisconnectTime and lastErrorTime gate the reconnecting notice; lastPongTime
     * is the last buzz reply, used by the ping check.
     */
    private long lastConnectTime, lastDisconnectTime, lastErrorTime, lastPongTime;
    /**
     * Device payload for "buzz", built once on the first ping and cleared by logOut.
     */
    private JSONObject heartbeatInfo;
    private Disposable pingSubscription;
    /**
     * Attempt count from the last "reconnecting" event; reported in diagnostics and reset to 0 by
     * reportConnected.
     */
    private int reconnectAttempts = 0;
    /**
     * Created with the looper of the thread that builds the service. connectHardware wraps it in a
     * MeterHandler for BluetoothMeterConnection, whose events arrive here with msg.what as the
     * event code and msg.obj carrying a device name, the written bytes, a reply string or a
     * ready-made bus event.
     */
    private Handler hardwareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // codes posted by the meter connection
            switch (msg.what) {
                // Code 10 is received and ignored.
                case 10:
                    break;
                case 12:
                    // Marks the meter present, saves its address with the flag true, names the
                    // connection after msg.obj, tells subscribers and starts the three-step status
                    // poll.
                    BaseDriverActivity.currentHWStatus = true;
                    AppPreferences.getInstance(QUPService.this).addHWAddress(hardwareConnection.getAddress(), true);
                    hardwareConnection.setName((String) msg.obj);
                    bus.post(new MeterStateEvent(msg.what, (String) msg.obj));
                    startMeterPolling();
                    break;
                case 14:
                    // Marks the meter absent and posts a connection event carrying true.
                    BaseDriverActivity.currentHWStatus = false;
                    bus.post(new MeterConnectionEvent(true));
                    break;
                case 13:
                    bus.post(new MeterStateEvent(msg.what));
                    break;
                case 11:
                    hardwareConnection.setName((String) msg.obj);
                    bus.post(new MeterStateEvent(msg.what, (String) msg.obj));
                    break;
                case 22:
                    // The bytes just written are turned into a string and only their first three
                    // characters are posted, tagged "|WR", so msg.obj must hold at least three
                    // bytes.
                    String written = new String((byte[]) msg.obj);
                    bus.post(new MeterCommandEvent("|WR", written.substring(0, 3)));
                    break;
                case 23:
                    // msg.obj is already a bus event and is posted unchanged; subscribers pick it
                    // up by its type.
                    bus.post(msg.obj);
                    break;
                case 21:
                    String command = (String) msg.obj;
                    // An "|AK" reply while handleInactive's check is running (hwCheckCount above
                    // 0) ends the check: the count is reset, status true is reported, which also
                    // logs out with "inActive", and the polling timer is cancelled.
                    if (command.equals("|AK")) {
                        if (hwCheckCount > 0) {
                            hwCheckCount = 0;
                            updateDriverConfigFlag(true);
                            hardwareTimer.cancel();
                        }
                    }
                    // Each reply is posted together with the code of the last command sent, so
                    // subscribers can tell which command it answers.
                    bus.post(new MeterCommandEvent(command, lastHwCommand));
                    break;
            }
        }
    };
    /**
     * Last meter status the server confirmed with code 1; null forces sendHardwareStatus to send.
     * connect resets it so each new session reports again.
     */
    private Boolean hwMeterStatus;
    private Timer hardwareTimer;
    /**
     * Null until the first accepted fix, so the first check always stores the region result.
     */
    private Boolean inChina;
    /**
     * 0 outside an inactive check; set to 1 when one starts and counted up to 4 by its timer.
     */
    private int hwCheckCount;
    /**
     * Count of "|CE" commands sent by the current startMeterPolling timer, from 0 to 3.
     */
    private int hwRetryCount;
    /**
     * Counts fixes of accuracy 20 m or better that jumped more than 700 m from lastLocation; reset
     * to 0 each time a fix is accepted.
     */
    private int lowAccuracyCount;
    private Date createdTime;
    private Date destroyedTime;
    /**
     * Guards against injecting and registering the lifecycle listener twice.
     */
    private boolean injected;
    private UserInfo userInfo;
    /**
     * Set when the server or the user ends the session, so the resulting disconnect is not
     * reported to the pending request's listener as an error; cleared at the end of each
     * disconnect handling.
     */
    private boolean kickedOut;

    /**
     * Builds a socket for the default server so the field is never null before connect runs;
     * connect replaces it with one for the stored server.
     */
    public QUPService() {
        try {
            socket = IO.socket("https://dispatch.fleet-server.example:443");
        } catch (URISyntaxException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Convert integer value from Centrodyne meter to double value to display on screen.
     * Example: 501 means 5.01.
     * 501/100 = 5 then, 501%100 = 1
     * so 5.01 is 5 + 1 * 0.01
     */
    public static double convertDataFromCentrodyneMeter(int value) {
        return (value / 100 + value % 100 * 0.01);
    }

    /**
     * Returns null until onCreate, onBind or onRebind has run in this process.
     */
    public static QUPService getInstance() {
        return instance;
    }

    private static QUPService instance;

    /**
     * Wipes the stored account and bookings; used by logout, duplicate-account and kick-out
     * handling before the socket is closed.
     */
    public static void clearAllUserInfo(Context context) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        databaseManager.reset(context);
    }

    /**
     * Only a local binder is returned, so binding works in this process only; binding also
     * publishes the static instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        instance = this;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        instance = this;
        super.onRebind(intent);
    }

    /**
     * Sends a sign-in request while the socket is connected. A one-shot handler is registered
     * under the action name because the server answers on an event with the same name; the handler
     * removes itself, cancels the timeout and passes the reply, together with the sent payload, to
     * handleAuthResponse.
     */
    public void registration(final SocketRequest socketRequest) {
        final String action = socketRequest.getAction();
        final Object args0 = socketRequest.getObject();
        final SocketResponseListener listener = socketRequest.getListener();
        if (socket != null && socket.connected()) {
            socket.on(action, args -> {
                socket.off(action);
                // An empty reply gives a null object here, which handleAuthResponse cannot read,
                // and the resulting exception is not caught there.
                Object obj = args != null && args.length > 0 ? args[0] : null;
                cancelTimer(action);
                handleAuthResponse(obj, action, listener, (JSONObject) args0);
            });

            // 20 s timeout, unless the request carries its own retry time; on expiry
            // startRequestTimeout either retries through callSocketAbstract or reports a timeout
            // error.
            startRequestTimeout(socketRequest, 20000L);

            try {

                Log.i(logTag, "SentRegistration $action: " + action);
                // The request itself is passed as the emit acknowledgement callback.
                socket.emit(action, new Object[]{args0}, socketRequest);
            } catch (Throwable e) {
                // ignored
            }
        } else if (listener != null) {
            // When the socket is down nothing is queued: the listener gets an immediate error, and
            // with no listener the call is dropped.
            listener.onSocketAbstractResponse(action, SocketResponse.error(action, "Socket not connected"));
        }
    }

    /**
     * Handles a sign-in reply; args0 is the server reply and args1 is the payload that was sent,
     * read only to copy credentials. On returnCode 1 it stores the user, settings and driver
     * status, marks the service authenticated, replays queued requests, and either answers the
     * listener directly or lets fetchDriverInfo do it.
     */
    private void handleAuthResponse(Object args0, String action, SocketResponseListener listener, JSONObject args1) {
        JSONObject jsonObject = (JSONObject) args0;
        try {

            // Only returnCode 1 is the success path; any other reply is forwarded unchanged as a
            // successful response so the screen can read its code.
            if (jsonObject.getInt("returnCode") == 1) {
                // Clears the flag so later errors no longer stop reconnection as they do during a
                // user-started sign-in.
                startByUser = false;
                SignInResponse signInResponse = SignInResponse.get(args0.toString());
                userInfo = signInResponse.getUserInfo();
                // The sent payload must hold "deviceToken"; password and username are copied only
                // when present. A missing key throws JSONException, which is caught at the end and
                // leaves the listener without an answer.
                userInfo.setDeviceToken(args1.getString("deviceToken"));
                if (args1.has("password"))
                    userInfo.setPassword(args1.getString("password"));
                if (args1.has("username"))
                    userInfo.setUserName(args1.getString("username"));

                rvsSetting = signInResponse.getRvsSetting();
                revision = signInResponse.getCurrentRev();
                String imagesUrl = signInResponse.getImagesUrl();
                String tokenMapProvider = signInResponse.getTokenMapProvider();
                boolean hasPassword = signInResponse.isDriver();
                // The isDriver value is saved as the password setting together with the images URL
                // and map token.
                AppPreferences.getInstance(this).addPasswordSettingAndImageUrl(imagesUrl, hasPassword, tokenMapProvider);

                DriverStatus op = signInResponse.getOperation();
                if (op != null) {
                    DatabaseManager.getInstance(this).addOperation(op);
                    // With no current book in the server's status, the stored book and receipt are
                    // cleared so the app does not resume an old ride.
                    if (op.getCurrentBook() == null || op.getCurrentBook().isEmpty()) {
                        DatabaseManager.getInstance(this).clearBook();
                        DatabaseManager.getInstance(this).clearReceipt();
                    }
                }

                // No stored settings means a first sign-in on this device, so driver info must be
                // fetched.
                ConfigVersion currentRvsSetting = DatabaseManager.getInstance(this).getRVSSetting();
                if (currentRvsSetting == null) {
                    if ((!userInfo.isAgreement()) && ("brandadriver".equalsIgnoreCase("brandc"))) {
                        if (listener != null)
                            listener.onSocketAbstractResponse(action, SocketResponse.success(new JSONObject().put("returnCode", 19)));
                    } else {
                        isAuthenticate = true;
                        flushPendingRequests();
                        fetchDriverInfo(userInfo, rvsSetting, listener);
                    }
                } else {
                    // Authentication is set before flushing, otherwise the replayed requests would
                    // only be queued again.
                    isAuthenticate = true;
                    flushPendingRequests();
                    boolean isChanged = rvsSetting.isChanged(currentRvsSetting);
                    // Driver info is fetched again only when the settings changed or no payment
                    // methods are stored; otherwise the listener is answered here with returnCode
                    // 1 and the current revision.
                    if (!isChanged && DatabaseManager.getInstance(this).getListPaymentMethod() != null) {
                        DatabaseManager.getInstance(this).addRVSSetting(rvsSetting);
                        if (listener != null)
                            listener.onSocketAbstractResponse(action, SocketResponse.success(new JSONObject().put("returnCode", 1)
                                    .put("currentRev", revision)));
                        // Sends the current position and the meter status once the session is
                        // usable.
                        syncAfterLogin();
                        if (DatabaseManager.getInstance(this).getHardwareMeter()) {
                            // auto connect to the previous Pulsar device
                            if (AppPreferences.getInstance(this).isHWPulsar()) {
                                String device = AppPreferences.getInstance(this).getHWAddress();
                                if (!TextUtils.isEmpty(device)) {
                                    connectHardware(true, device);
                                }
                            } else {
                                // auto connect to Centrodyne device
                                if (!BtMeterApplication.getAppInstance().isMeterConnected()) {
                                } else {
                                    // With the meter library path, an already connected meter is
                                    // only re-enabled; no connection attempt is made here.
                                    BtMessageFactory.enableMeter();
                                }
                            }
                        }
                    } else {
                        // The listener is answered from fetchDriverInfo's reply in this case.
                        fetchDriverInfo(userInfo, rvsSetting, listener);
                    }
                }
                // Trips are loaded after signing in from the sign-in screen, or when the database
                // already holds data.
                if ((listener != null && listener instanceof SignInActivity) || DatabaseManager.getInstance(this).isNotEmpty()) {
                    loadTrips();
                }
            } else {
                if (listener != null)
                    listener.onSocketAbstractResponse(action, SocketResponse.success(jsonObject));
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Fetches the trip list through callSocket, so the request is queued if the session is not
     * ready; on success the bookings are stored and failures are dropped.
     */
    private void loadTrips() {
        JSONObject jsonObject = JsonRequestBuilder.getJSONGetListTrip(20, 0);
        this.callSocket(new SocketRequest(jsonObject, "getMyTrips", (event, response) -> {
            if (response.isSuccess()) {
                List<RideBooking> list = RideBooking.getList(response.getModel());
                DatabaseManager.getInstance(this).addListBooking(list);
            }
        }));
    }

    /**
     * When the user swipes the task away, notifications are cleared, the disconnect is reported
     * and the service stops itself.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) notificationManager.cancelAll();
        reportDisconnected();

        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Register a local broadcast receiver.
     *
     * @param receiver the receiver to handle incoming broadcasts.
     * @param filter   the filter to check the incoming broadcasts.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
    }

    /**
     * Unregister a local broadcast receiver from this service. When the service was created, it
     * may register a bunch of receiver.  It has to remove them before destroying itself.
     *
     * @param receiver the receiver to be removed.
     */
    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Turns a meter-library state broadcast into a CarInfo on the bus; missing extras read as 0.
     * For example, TOTAL_FARE 1250 becomes 12 + 50 * 0.01 = 12.5 and EXTRAS 75 becomes 0.75.
     */
    private void onMeterState(Intent intent) {
        int state = intent.getIntExtra("ACTIVE_STATE", 0);
        int fareRate = intent.getIntExtra("TOTAL_FARE", 0);
        int mrp = intent.getIntExtra("RATE", 0);
        int sbc = intent.getIntExtra("FARE", 0);
        int xrt = intent.getIntExtra("EXTRAS", 0);
        // RATE and FARE are read but not placed in the CarInfo.
        CarInfo meterInfo = new CarInfo();
        meterInfo.setMoney(QUPService.convertDataFromCentrodyneMeter(fareRate));
        meterInfo.setExtra(QUPService.convertDataFromCentrodyneMeter(xrt));
        // Hired, time-off and vacant meter states map to car status 3, 4 and 5; any other state
        // leaves the status unset.
        if (state == MeterState.HIRED.getValue()) {
            meterInfo.setCarStatus(3);
        } else if (state == MeterState.TIME_OFF.getValue()) {
            meterInfo.setCarStatus(4);
        } else if (state == MeterState.VACANT.getValue()) {
            meterInfo.setCarStatus(5);
        }
        bus.post(meterInfo);

    }

    protected void onMeterStatus(Intent intent) {
    }

    /**
     * Handles meter-library connection broadcasts; a missing CONNECTION_STATE reads as -1 and
     * matches no case.
     */
    protected void onMeterConnectionChanged(Intent intent) {
        int rs = intent.getIntExtra("CONNECTION_STATE", -1);
        switch (rs) {
            case 2:
                // State 2 marks the meter present, ends the pending request, saves the library's
                // stored address with the flag false and posts state 12 with the meter's display
                // name.
                BaseDriverActivity.currentHWStatus = true;
                hwConnectRequested = false;
                AppPreferences.getInstance(this).addHWAddress(BtMeterApplication.getAppInstance().getStoredMeterAddress(), false);
                bus.post(new MeterStateEvent(12, getString(R.string.hw_centrodyne)));
                // Enabling the meter and asking for its status are sent 500 ms later, posted on
                // the looper of the thread that receives the broadcast.
                new Handler().postDelayed(() -> {
                    BtMessageFactory.enableMeter();
                    BtMessageFactory.getMeterStatus();
                }, 500);
                break;
            case 1:
                bus.post(new MeterStateEvent(11, getString(R.string.hw_centrodyne)));
                break;
            case 0:
            case 3:

                // States 0 and 3 during a requested connect are reported as a failed attempt
                // (state 13); otherwise they are treated as losing the meter.
                if (hwConnectRequested) {
                    bus.post(new MeterStateEvent(13));
                } else {
                    BaseDriverActivity.currentHWStatus = false;
                    bus.post(new MeterConnectionEvent(false));
                }
                break;
        }
    }

    /**
     * Records the creation time for diagnostics, injects dependencies once, registers on the bus
     * and starts the location client connection; onConnected then requests updates.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createdTime = new Date();
        // Injection and the lifecycle listener are set up only once, guarded by the injected flag.
        if (!injected) {
            ((DriverApplication) getApplicationContext()).getAppGraph().plus(createGraphModule()).inject(this);
            lifecycleTracker.registerListener(this);
            injected = true;
        }
        // Must stay paired with the unregister in onDestroy; Otto rejects a second registration of
        // the same object.
        bus.register(this);

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous: onConnected requests updates, onConnectionFailed may switch
        // to the Tencent provider.
        googleApiClient.connect();

        instance = this;
    }



    /**
     * Provides the module used to inject this service.
     *
     * @return the service module.
     */
    @NonNull
    protected Object createGraphModule() {
        return new QUpServiceModule();
    }

    /**
     * Starts a sign-in whenever the service is started and a user is stored. The registration
     * result goes to the foreground screen, if that screen is a BaseDriverActivity; otherwise
     * there is no listener.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        UserInfo userInfo = DatabaseManager.getInstance(this).getUserInfo();

        SocketResponseListener socketResponseListener = null;
        Context context = lifecycleTracker.getContext();
        if (context != null && context instanceof BaseDriverActivity) {
            socketResponseListener = (SocketResponseListener) context;
        }


        if (userInfo != null) {
            int regBy = AppPreferences.getInstance(QUPService.this).getRegBy();
            boolean byUsername = regBy == 1;
            // Registration by username uses a different event name and payload; reRegister and
            // reconnectManually choose them the same way.
            ACTION_REGISTER = byUsername ? "registerUsername" : "register";

            JSONObject jsonObject = JsonRequestBuilder.getJSONAuthorise(userInfo, byUsername, this);
            try {
                // Every register path adds this same verifyCode field to the authorisation
                // payload.
                jsonObject.put("verifyCode", "1");
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
            // After a START_STICKY restart the intent is null, so the flag falls back to false.
            boolean startByUser = intent != null && intent.getBooleanExtra("startByUser", false);

            SocketRequest socketRequest = new SocketRequest(jsonObject, ACTION_REGISTER, socketResponseListener);
            // Mode 4 makes a timeout retry of this request go back through callSocketAbstract into
            // connect, reconnecting from scratch.
            socketRequest.setMode(4);
            connect(socketRequest, startByUser);
        } else {
            try {
                // With no stored user only the splash screen is told, with returnCode 2; a
                // ClassCastException or null listener here is swallowed.
                if (context instanceof SplashActivity) {
                    SocketResponse response = SocketResponse.success(new JSONObject().put("returnCode", 2));
                    socketResponseListener.onSocketAbstractResponse(ACTION_REGISTER, response);
                }

            } catch (Exception ex) {
                //ignore
            }
        }

        animation();

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    /**
     * Replaces any existing ConnectionKeeper with a new one and starts and resumes it; failures
     * are only logged.
     */
    private void startHardwareConnection() {
        try {
            if (connectionKeeper != null) {
                connectionKeeper.destroyConnection();
            }

            connectionKeeper = new ConnectionKeeper(this, this);
            connectionKeeper.startConnection();

            connectionKeeper.resumeConnection();
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Records the destroy time, saves the last known location for the next start, unregisters
     * receivers and stops timers, location updates and the socket.
     */
    @Override
    public void onDestroy() {
        destroyedTime = new Date();
        bus.unregister(this);
        Location last = getCurrentLocation();
        if (last != null) {
            LocationHelper.getInstance(this).addLastKnowLocation(last);
        }
        if ("brandadriver".equalsIgnoreCase("brandbdriver") || "brandadriver".equalsIgnoreCase("brandbdrivermobile")) {
            try {
                connectionKeeper.destroyConnection();
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
        }
        // Unregistering receivers that were never registered is harmless with
        // LocalBroadcastManager.
        unregisterLocalReceiver(meterStatusReceiver);
        unregisterLocalReceiver(meterConnectionReceiver);
        unregisterLocalReceiver(meterStateReceiver);
        cancelPing();
        // A null action disposes every pending request timeout.
        cancelTimer(null);
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        if (socket != null) {
            // Removing all socket handlers first keeps the following disconnect from running
            // handleSocketDisconnect and reporting errors to listeners.
            socket.off();
        }
        disconnect();
        super.onDestroy();
    }

    /**
     * Reports only the transport state; a connected socket may still be unauthenticated.
     */
    public boolean isConnectToServer() {
        if (socket != null && socket.connected()) {
            return true;
        }
        return false;
    }


    /**
     * Handle the Socket status.  Then forward corresponding socket events to the user interface
     */
    private void handleSocketEvent(String event, SocketRequest socketRequest) {
        Log.d(logTag, "action: " + event);
        switch (event) {
            case "error": {
                long currentTime = System.currentTimeMillis();
                // A second error within 1000 ms of the last handled one is ignored.
                if (currentTime - lastErrorTime < 1000) {
                    return;
                }
                lastErrorTime = currentTime;
                onError(socketRequest);
                break;
            }
            case "connect": {
                long now = System.currentTimeMillis();
                if (now - lastConnectTime < 1000) {
                    return;
                }
                // lastConnectTime is 0 on the first connect after a user-started connect, so the
                // original request and its listener are used; on later connects reRegister signs
                // in again from stored credentials without a listener.
                if (lastConnectTime > 0) {
                    reRegister();
                } else {
                    registration(socketRequest);
                }
                // Clears the no-connection notification and starts the ping through
                // reportConnected.
                notificationManager.cancelConnection();
                lastConnectTime = now;
                reportConnected();
                break;
            }
            case "reconnecting":
                // The notice is shown only when the last handled error came more than 45 s after
                // the last disconnect; for example, a disconnect at 0 s and an error at 50 s
                // qualify, an error at 30 s does not.
                if (lastErrorTime - lastDisconnectTime > (45 * 1000)) {
                    onReconnecting();
                }
                break;
            case "disconnect":
                handleSocketDisconnect(socketRequest);
                break;
        }
    }


    /**
     * Only a user-started connection reacts here: it stops the socket, cancels that request's
     * timer and answers with returnCode -1; background connections are left to keep reconnecting.
     */
    public void onError(SocketRequest socketRequest) {
        isAuthenticate = false;
        if (startByUser) {
            startByUser = false;
            disconnect();
            String action = socketRequest.getAction();
            cancelTimer(action);
            try {
                SocketResponseListener listener = socketRequest.getListener();
                if (listener != null)
                    listener.onSocketAbstractResponse(action, SocketResponse.success(new JSONObject().put("returnCode", -1)));
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Notifies through the status bar only while the app is in the background; the bus message
     * lets open screens show the state.
     */
    private void onReconnecting() {
        isAuthenticate = false;
        if (!lifecycleTracker.isAppIsInForeground()) {
            notificationManager.pushNotificationConnection(getString(R.string.no_connection));
        }
        bus.post(new SocketMessage("reconnecting"));
    }

    /**
     * Clears authentication and reports the drop to the listener of the request that opened this
     * socket, unless the session was ended on purpose.
     */
    private void handleSocketDisconnect(SocketRequest socketRequest) {
        isAuthenticate = false;

        SocketResponseListener listener = socketRequest.getListener();
        if (!kickedOut && !startByUser) {
            // The listener gets an error only when some request timer is still running, and only
            // for the action of the request that opened the socket.
            if (!timeoutTimers.isEmpty()) {
                String action = socketRequest.getAction();
                cancelTimer(action);
                SocketResponse response = SocketResponse.error(action, "Socket disconnect");
                if (listener != null) {
                    listener.onSocketAbstractResponse(action, response);
                }
            }
        }

        // A user-started connection stops here and gets returnCode -1, so the screen can show the
        // failure instead of waiting.
        if (startByUser) {
            startByUser = false;
            disconnect();
            String action = socketRequest.getAction();
            cancelTimer(action);
            try {
                SocketResponse response = SocketResponse.success(new JSONObject().put("returnCode", -1));
                if (listener != null)
                    listener.onSocketAbstractResponse(action, response);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }
        // Reset so the next unexpected drop is reported again.
        kickedOut = false;
        reportDisconnected();
    }

    /**
     * Assign socket handlers.
     */
    public void connect(final SocketRequest socketRequestEx, boolean startManually) {
        startByUser = startManually;
        if (startByUser) {
            // A user-started connect resets the debounce time, so the next connect event goes
            // through registration with this request rather than reRegister.
            lastConnectTime = 0;
        }
        if (socket != null) {
            // The old socket is disconnected, but its handlers are not removed and it is not
            // reused.
            socket.disconnect();
        }
        try {
            // Sets TLS 1.2 as the default for HttpsURLConnection, which the socket transport uses
            // for its HTTPS requests.
            HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
            IO.Options options = new IO.Options();
            options.rememberUpgrade = true;
            // With multiplex off, socket.io-client creates a new Manager instead of reusing a
            // cached one for the same URL, so the new socket does not share the old connection.
            options.multiplex = false;

            socket = IO.socket(AppPreferences.getInstance(this).getServer(), options);
        } catch (Throwable t) {
            ErrorLogger.printStackTrace(t);
        }

        // Clears the confirmed meter status so sendHardwareStatus reports again after this
        // sign-in.
        hwMeterStatus = null;
        // "reconnect" is treated like "connect" so a reconnected socket signs in again, and all
        // three error events share the debounced error path.
        socket
                .on("connect", args -> handleSocketEvent("connect", socketRequestEx))
                .on("reconnect", args -> handleSocketEvent("connect", socketRequestEx))
                .on("disconnect", args -> handleSocketEvent("disconnect", socketRequestEx))
                .on("connect_error", args -> handleSocketEvent("error", socketRequestEx))
                .on("error", args -> handleSocketEvent("error", socketRequestEx))
                .on("reconnect_error", args -> handleSocketEvent("error", socketRequestEx))
                .on("reconnecting", args -> {
                    handleSocketEvent("reconnecting", socketRequestEx);
                    // The first argument of "reconnecting" is stored as the attempt count for
                    // diagnostics.
                    reconnectAttempts = (int) args[0];
                })
                .on("rqJob", args -> handleRequestJob(args[0], false))

                .on("rqJobPre", args -> handleRequestJob(args[0], false))
                .on("assignedJob", args -> {
                    // An assigned job carries its data under "info"; it is acknowledged by id
                    // first and then handled as an assigned job.
                    JSONObject jsonObject = (JSONObject) args[0];
                    try {
                        sendAck(jsonObject.getString("id"));
                        handleRequestJob(jsonObject.getJSONObject("info"), true);
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                })
                .on("cancel", args -> {
                    try {
                        // A server cancel is acknowledged, shown through NotificationHandler and
                        // removed from the offered pre-bookings.
                        JSONObject jsonObject = (JSONObject) args[0];
                        sendAck(jsonObject.getString("id"));
                        JSONObject info = jsonObject.getJSONObject("info");
                        NotificationHandler.onCancelJob(info, QUPService.this, notificationManager);
                        removeOfferedBook(info);
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                })
                .on("cancelResult", args -> handleCancelResult(args[0]))
                .on("chat", args -> handleChat(args[0]))
                .on("updateDestinationPsg", args -> {
                    try {
                        JSONObject receivedData = (JSONObject) args[0];
                        // Destination changed by the passenger; applyDestinationChange is called
                        // with 1.
                        applyDestinationChange(receivedData.getString("bookId"),
                                Location2.get(receivedData.get("destination")), 1);
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                }).on("updateExtraDestinationPsg", args -> {
            try {
                JSONObject receivedData = (JSONObject) args[0];
                List<Location2> placeDetails = Location2.getList(receivedData.get("extraDestination"));
                // Only the first extra destination is applied, with change type 2; an empty list
                // throws an exception that this catch does not handle.
                applyDestinationChange(receivedData.getString("bookId"),
                        placeDetails.get(0), 2);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("updateDestinationMD", args -> {
            try {
                JSONObject receivedData = (JSONObject) args[0];
                // Destination changed by a dispatcher, change type 3.
                applyDestinationChange(receivedData.getString("bookId"),
                        Location2.get(receivedData.get("destination")), 3);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("rating", args -> handleRating(args[0])).on("complete", args -> {
            try {
                JSONObject jsonObject = (JSONObject) args[0];
                // The completion notice is shown before the ack is sent.
                NotificationHandler.onCompleteCC(jsonObject.getJSONObject("info"), QUPService.this, notificationManager);
                sendAck(jsonObject.getString("id"));
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("incident", args -> {
            try {
                JSONObject jsonObject = (JSONObject) args[0];
                NotificationHandler.onIncident(jsonObject.getJSONObject("info"), QUPService.this, notificationManager);
                sendAck(jsonObject.getString("id"));
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("editBooking", args -> handleEditBooking(args[0])).on("completeResult", args -> {
            // Any completion result clears every request timeout; the result is posted with 1 when
            // the card input screen is in front and 2 otherwise.
            cancelTimer(null);
            Context context = lifecycleTracker.getContext();
            if (context instanceof InputCCActivity) {
                bus.post(new ActionResult(args[0], 1));
            } else {
                bus.post(new ActionResult(args[0], 2));
            }
        }).on("completedPayInput3DS", args -> {
            // The 3DS payment result is delivered only when the card input screen is in front;
            // otherwise it is dropped after the timeouts are cleared.
            cancelTimer(null);
            Context context = lifecycleTracker.getContext();
            if (context instanceof InputCCActivity) {
                ((InputCCActivity) context).onPaymentComplete(new ActionResult(args[0], 2));
            }
        }).on("duplicatedAccount", args -> {
            // Another device signed in with this account: the session is marked kicked out so the
            // disconnect is not reported as an error, the UI is told and local data is wiped.
            isAuthenticate = false;
            kickedOut = true;
            bus.post(new SocketMessage("duplicatedAccount"));
            QUPService.clearAllUserInfo(QUPService.this);
            QUPService.this.disconnect();
        }).on("ack", args -> handleChatAck(args[0])).on("newInbox", args -> {
            try {
                JSONObject data = (JSONObject) args[0];
                sendAck(data.getString("id"));
                NotificationHandler.handelPushNewInbox(args[0], QUPService.this, notificationManager);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("endShift", args -> handleEndShift()).on("forceUpdate", args -> checkMinVersion(args[0]))
                .on("continue", args -> {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        sendAck(data.getString("id"));
                        NotificationHandler.onContinueBook(data, QUPService.this, notificationManager);
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                }).on("accepted", args -> {
            JSONObject data = (JSONObject) args[0];
            try {
                sendAck(data.getString("id"));
                handleAccepted(data);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("doAnything", args -> {
            JSONObject data = (JSONObject) args[0];
            try {
                // Only the "kickOut" action is handled; an "inActive" code first checks the meter
                // in handleInactive, any other code or none logs out at once.
                String action = data.getString("action");
                if (action.equals("kickOut")) {
                    kickedOut = true;
                    if (data.has("code")) {
                        String code = data.getString("code");
                        if (code.equals("inActive")) {
                            handleInactive();
                        } else {
                            logoutWithCode(code);
                        }
                    } else {
                        logoutWithCode(null);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("changeConfigDrv", args -> updateDriverConfig(args[0])).on("kickOutQueue", args -> handleKickOutQueue(args[0])).on("editNoteBooking", args -> handleEditNote(args[0])).on("changeSettingVT", args -> updateVehicleTypes(args[0].toString())).on("unavailable", args -> updateDriverStatus("bookOff", true))
                .on("getTokenMapProvider", args -> {
                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        int code = jsonObject.getInt("code");
                        // The map token is saved only when the reply code is 1.
                        if (code == 1) {
                            String tokenMapProvider = jsonObject.getString("tokenMapProvider");
                            AppPreferences.getInstance(QUPService.this).addMapToken(tokenMapProvider);
                        }
                    } catch (Exception e) {
                        ErrorLogger.printStackTrace(e);
                    }
                }).on("changeSettingPayment", args -> {
                    // Payment settings arrive as Config JSON; only the clearance houses are
                    // stored.
                    Config config = new Gson().fromJson(args[0].toString(), Config.class);
                    DatabaseManager.getInstance(QUPService.this).addPaymentMethods(config.getPaymentClearanceHouses());

                }).on("wrongPax", args -> {
            try {
                // Wrong-passenger notices are acknowledged by id before they are shown.
                JSONObject jsonObj = (JSONObject) args[0];
                sendAck(jsonObj.getString("id"));
                JSONObject info = jsonObj.getJSONObject("info");
                NotificationHandler.onWrongPax(info, QUPService.this, notificationManager);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }).on("flightNotification", args -> {
            try {
                JSONObject jsonObj = (JSONObject) args[0];
                // Flight notices are acknowledged and the whole payload goes to the notification
                // handler.
                sendAck(jsonObj.getString("id"));
                NotificationHandler.onNotificationFlight(jsonObj, QUPService.this, notificationManager);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        });
        // Connection is asynchronous; results arrive through the "connect" and error handlers
        // above.
        socket.connect();
    }

    /**
     * Tells the UI the logout code, wipes local data and closes the socket. A null or empty code
     * also updates the password toggle setting.
     */
    private void logoutWithCode(String code) {
        bus.post(new SocketMessage("doAnything", code));
        QUPService.clearAllUserInfo(QUPService.this);
        if (TextUtils.isEmpty(code))
            AppPreferences.getInstance(this).addPasswordToggleSetting();
        QUPService.this.disconnect();
    }

    /**
     * Every key read here is required; a missing one throws before anything is saved, so the
     * config update is all or nothing.
     */
    private void updateDriverConfig(Object data) {
        JSONObject jsonObject = (JSONObject) data;
        try {
            boolean carHailing = jsonObject.getBoolean("carHailing");
            boolean licensePlate = jsonObject.getBoolean("licensePlate");
            boolean standInQueue = jsonObject.getBoolean("standInQueue");
            boolean hardwareMeter = jsonObject.getBoolean("hardwareMeter");
            final boolean format24Hour = jsonObject.getBoolean("format24Hour");
            final int multipleOptions = jsonObject.getInt("multipleOptions");
            final int googleAddress = jsonObject.getInt("googleAddress");

            JSONObject arrive = jsonObject.getJSONObject("arrive");
            int arriveValue = arrive.getInt("value");
            boolean isLimited = arrive.getBoolean("isLimited");
            boolean showEnterCard = jsonObject.getBoolean("showEnterCard");
            // If standing in queue is no longer allowed, the driver is taken out of the queue
            // before the config is stored.
            if (!standInQueue) {
                DatabaseManager.getInstance(this).setJoinQueue(false);
            }
            DatabaseManager.getInstance(this).updateConfigDrv(carHailing, licensePlate, standInQueue, hardwareMeter, multipleOptions, arriveValue, isLimited, googleAddress, format24Hour, showEnterCard);
            DataChangedEvent event = new DataChangedEvent();
            bus.post(event);

        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Compares the server's minimum supported revision with the built-in one and, when
     * NumberFormatter reports the relation, posts a reconnect message with code 7 for the UI.
     */
    private void checkMinVersion(Object data) {
        try {
            JSONObject jsonObject = (JSONObject) data;
            String minRev = jsonObject.getString("minRevSupport");

            if (NumberFormatter.isOlderVersion(minRev, "4.6.2100")) {
                bus.post(new SocketMessage("reconnect", 7));
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Sign out from current account
     */
    public void logOut(SocketResponseListener socketResponseListener) {
        // Set before sending so the disconnect that follows logout is not reported as an error;
        // reset if logout fails.
        kickedOut = true;
        callSocket(new SocketRequest(new JSONObject(), "logout", (event, response) -> {
            socketResponseListener.onSocketAbstractResponse(event, response);
            if (response.isSuccess()) {
                // Heartbeat info is cleared so the next user's ping carries their own device data.
                heartbeatInfo = null;
                pendingRequests.clear();
                queuedBookings.clear();
                offeredBookings.clear();
                cancelTimer(null);
                QUPService.clearAllUserInfo(this);
                disconnect();
            } else {
                kickedOut = false;
            }
        }));
    }

    /**
     * Signs in again after a reconnect, using stored credentials and no UI listener; all results
     * go to the bus.
     */
    private void reRegister() {
        try {
            UserInfo userInfo = DatabaseManager.getInstance(this).getUserInfo();
            if (userInfo != null) {
                int regBy = AppPreferences.getInstance(QUPService.this).getRegBy();
                boolean byUsername = regBy == 1;
                ACTION_REGISTER = byUsername ? "registerUsername" : "register";

                JSONObject jsonObject = JsonRequestBuilder.getJSONAuthorise(userInfo, byUsername, this);
                jsonObject.put("verifyCode", "1");
                // The one-shot handler removes itself on the first reply. isAuthenticate is set,
                // and queued requests flush, only when the reply is a success.
                socket.on(ACTION_REGISTER, args -> {
                    socket.off(ACTION_REGISTER);
                    JSONObject jsonObject1 = (JSONObject) args[0];
                    // Stays -1 when the reply cannot be read, so the default branch posts a
                    // reconnect with -1 after the catch has already posted one without a code.
                    int returnCode = -1;
                    try {
                        returnCode = jsonObject1.getInt("returnCode");
                    } catch (Exception e) {
                        bus.post(new SocketMessage("reconnect"));
                        ErrorLogger.printStackTrace(e);
                    }
                    switch (returnCode) {
                        case 1:
                            isAuthenticate = true;
                            flushPendingRequests();
                            SignInResponse signInResponse = SignInResponse.get(jsonObject1.toString());
                            DriverStatus op = signInResponse.getOperation();
                            if (op != null) {
                                DatabaseManager.getInstance(QUPService.this).addOperation(op);
                                if (op.getCurrentBook() == null || op.getCurrentBook().isEmpty()) {
                                    DatabaseManager.getInstance(this).clearBook();
                                    DatabaseManager.getInstance(this).clearReceipt();

                                    // With no current book, the message screen is listed for the
                                    // UI and a BookingUpdateEvent of type 6 is posted.
                                    List<Class<? extends BaseDriverActivity>> listClass = new ArrayList<>();
                                    listClass.add(MessagesActivity.class);
                                    bus.post(new ClassListHolder(listClass));
                                    bus.post(new BookingUpdateEvent(6));
                                }
                            }
                            rvsSetting = signInResponse.getRvsSetting();
                            ConfigVersion rvsSettingInDB = DatabaseManager.getInstance(QUPService.this).getRVSSetting();
                            if (rvsSettingInDB != null) {
                                boolean isChanged = rvsSetting.isChanged(rvsSettingInDB);
                                // Driver info is fetched again only when settings changed or
                                // payment methods are missing, with a listener that ignores the
                                // reply.
                                if (isChanged || DatabaseManager.getInstance(QUPService.this).getListPaymentMethod() == null) {
                                    try {
                                        fetchDriverInfo(userInfo, rvsSetting, (event, response) -> {

                                        });
                                    } catch (JSONException e) {
                                        ErrorLogger.printStackTrace(e);
                                    }
                                }
                            } else {
                                try {
                                    fetchDriverInfo(userInfo, rvsSetting, (event, response) -> {

                                    });
                                } catch (JSONException e) {
                                    ErrorLogger.printStackTrace(e);
                                }
                            }
                            // The UI is told the reconnect succeeded before trips are reloaded.
                            bus.post(new SocketMessage("reconnect"));
                            if (DatabaseManager.getInstance(QUPService.this).isNotEmpty()) {
                                loadTrips();
                            }

                            break;
                        case 10:
                            // Return code 10 ends the session: the server's message is shown,
                            // local data is wiped and the socket is closed.
                            kickedOut = true;
                            try {
                                bus.post(new SocketMessage("serverMsg", jsonObject1.getString("msg")));
                            } catch (JSONException e) {
                                ErrorLogger.printStackTrace(e);
                            }
                            QUPService.clearAllUserInfo(QUPService.this);
                            QUPService.this.disconnect();
                            break;
                        default:
                            bus.post(new SocketMessage("reconnect", returnCode));
                            break;
                    }

                });
                try {
                    // The request id is added after the reply handler is registered and before the
                    // emit.
                    jsonObject.put("x-request-id", UUID.randomUUID().toString());
                } catch (Throwable t) {

                }

                try {

                    Log.i(logTag, "SentRegister $action: " + ACTION_REGISTER);
                    socket.emit(ACTION_REGISTER, new Object[]{jsonObject}, args -> {
                        // ignore
                    });
                } catch (Throwable e) {
                    // ignored
                }
            } else {
                // With no stored user there is nothing to sign in with; the UI only gets a
                // reconnect message.
                bus.post(new SocketMessage("reconnect"));
            }
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Stores the status locally and posts the DriverStatus with the ignore flag; nothing is sent
     * to the server.
     */
    private void updateDriverStatus(String status, boolean isIgnore) {
        DriverStatus op = new DriverStatus();
        op.setStatus(status);
        op.setIsIgnoeJob(isIgnore);
        DatabaseManager.getInstance(this).updateStatusDriver(op.getStatus());
        bus.post(op);
    }

    /**
     * Synchronize this method in order to differentiate between two separate cancel
     * Disposables (If it exists, old one is disposed when a new one is
     * set)
     */
    private synchronized void startRequestTimeout(final SocketRequest socketRequest, final long timeout) {
        // The timer fires once; for an over-retry request it reports a timeout, otherwise it marks
        // a retry and sends the request again through callSocketAbstract, which queues it again if
        // the session is still not ready.
        final SocketResponseListener listener = socketRequest.getListener();
        final String action = socketRequest.getAction();
        cancelTimer(action);
        // A request that has a retry time uses it instead of the caller's timeout.
        long timeOut = socketRequest.hasRetry() ? socketRequest.getTimeRetry() : timeout;
        Disposable disposable = Observable.timer(timeOut, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.apply())
                .subscribe(aLong -> {

                    if (socketRequest.isOverRetry()) {
                        pendingRequests.remove(socketRequest);
                        // Mode 1 requests never register a reply handler, so there is none to
                        // remove.
                        if (socketRequest.getMode() != 1) {
                            socket.off(action);
                        }
                        int connectedTimes = reconnectAttempts;
                        long lastPingTime = lastPongTime;
                        JSONObject jsonObject = (JSONObject) socketRequest.getObject();
                        // The error is written into the request's own payload, which must
                        // therefore be a JSONObject, and diagnostics are added before it goes to
                        // the listener.
                        jsonObject.put("error", "Socket timeout");
                        fillReportInfo(connectedTimes, lastPingTime, jsonObject);
                        SocketResponse response = SocketResponse.error(action, jsonObject);
                        if (listener != null) {
                            listener.onSocketAbstractResponse(action, response);
                        }
                    } else {
                        // Example: a queued request with a 5000 ms timeout fires, is marked as
                        // retried and goes back through callSocketAbstract; if the socket is still
                        // down it is queued again with a new timer until isOverRetry is true.
                        socketRequest.setRetry();
                        callSocketAbstract(socketRequest);
                    }
                }, throwable -> {
                    SocketResponse response = SocketResponse.error(action, throwable);
                    if (listener != null) listener.onSocketAbstractResponse(action, response);
                });
        // Stored under the action name, so a reply handler for that action cancels this timer.
        timeoutTimers.put(action, disposable);
    }

    /**
     * Cancel the timeout of the given action, or all timeouts when the action is null.
     *
     * @param action the action whose timeout is cancelled
     */
    public void cancelTimer(String action) {
        // A non-null action with no stored timer does nothing; the disposal of all timers happens
        // only for null, and only when nothing is stored under the null key.
        if (!timeoutTimers.isEmpty()) {
            Disposable cancelDisposable;
            try {
                cancelDisposable = timeoutTimers.get(action);
                if (cancelDisposable != null) {
                    cancelDisposable.dispose();
                    timeoutTimers.remove(action);
                } else if (action == null) {
                    // Disposes every timer, then empties the map.
                    Observable.fromIterable(timeoutTimers.values())
                            .forEachWhile(booleanDisposable -> {
                                booleanDisposable.dispose();
                                return true;
                            }, ErrorLogger::printStackTrace);
                    timeoutTimers.clear();
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * The server ended the shift: status 2 is stored and posted.
     */
    private void handleEndShift() {
        DatabaseManager.getInstance(this).updateStatusDriver(2);
        DriverStatus driverStatus = new DriverStatus(2);
        bus.post(driverStatus);
    }

    /**
     * Send a request without requiring authentication and pass the result to its listener.
     *
     * @param socketRequest arguments to send to the server
     */
    public void callSocketWithOutAuthenticate(final SocketRequest socketRequest) {
        final SocketResponseListener listener = socketRequest.getListener();
        final String action = socketRequest.getAction();
        if (socket != null && socket.connected()) {


            socket.on(action, args -> {
                socket.off(action);
                cancelTimer(action);
                Object obj = args != null && args.length > 0 ? args[0] : null;
                listener.onSocketAbstractResponse(action, SocketResponse.success(obj));

            });
            startRequestTimeout(socketRequest, 20000L);
            final Object object = socketRequest.getObject();

            try {

                Log.i(logTag, "SentWOA $action: " + action);
                socket.emit(action, new Object[]{object}, socketRequest);
            } catch (Throwable e) {
                // ignored
            }
        } else {
            if (listener != null) {
                listener.onSocketAbstractResponse(action, SocketResponse.error(action, "Socket not connected"));
            }
        }
    }

    /**
     * Dispatches a request by its mode; requests without a known mode go to callSocket. Being
     * synchronized keeps flushes and timeout retries from dispatching at the same time.
     */
    public synchronized void callSocketAbstract(final SocketRequest socketRequest) {
        int mode = socketRequest.getMode();
        switch (mode) {
            case 1:
                // A chat message sent this way starts its ack timeout before it is sent; the
                // payload must hold the chat id.
                if ("chat".equals(socketRequest.getAction())) {
                    try {
                        JSONObject jsonObject = (JSONObject) socketRequest.getObject();
                        String idChat = jsonObject.getString("id");
                        saveWaitingAckForChat(idChat);
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                }
                callSocketWithoutOn(socketRequest);
                break;
            case 17:
                // Mode 17 only clears every request timeout.
                cancelTimer(null);
                break;
            case 16:
                // Mode 16 restarts fused location updates.
                onConnectLocation();
                break;
            case 4:
                // Mode 4 reconnects from scratch as a user-started connection.
                connect(socketRequest, true);
                break;
            case 5:
                // Mode 5 closes the socket without the user-start handling for the disconnect.
                startByUser = false;
                disconnect();
                break;
            case 2:
                callSocketWithOutAuthenticate(socketRequest);
                break;
            case 6:
                registration(socketRequest);
                break;
            case 3:
                callSocketWithoutError(socketRequest);
                break;
            case 11:
                // Mode 11 answers the listener immediately with an empty success under "location"
                // and sends nothing.
                socketRequest.getListener().onSocketAbstractResponse("location", SocketResponse.success(null));
                break;
            case 7:
                logOut(socketRequest.getListener());
                break;
            case 10:
                acceptLicence(socketRequest.getListener());
                break;
            case 12:
                if (socketRequest.getObject() instanceof RideBooking) {
                    RideBooking rideBooking = (RideBooking) socketRequest.getObject();
                    // Mode 12 drops a finished request from the offer or queue containers and
                    // shows the next one.
                    callRemoveQueue(rideBooking);
                }
                break;
            case 13:
                // Mode 13 carries the connect flag as the object and the device address as the
                // action.
                connectHardware((Boolean) socketRequest.getObject(), socketRequest.getAction());
                break;

            case 14:
                disconnectHardware();
                break;

            case 15:
                // Mode 15 carries the meter command as the object.
                requestHardware((String) socketRequest.getObject(), socketRequest.getAction());
                break;
            default:
                callSocket(socketRequest);
                break;
        }
    }

    /**
     * Attempt the pending requests if any, and only call once per method call.
     */
    private synchronized void flushPendingRequests() {
        // Each queued request is taken out and sent once per call. The copy lets
        // callSocketAbstract add requests back to the set while it is iterated, and the remove
        // filter skips requests taken out meanwhile.
        if (!pendingRequests.isEmpty()) {
            Observable.fromIterable(new HashSet<>(pendingRequests))
                    .filter(pendingRequests::remove)
                    .forEach(socketRequest -> {
                        // The queued request's timer is cancelled before it is sent again, which
                        // starts a fresh timer.
                        cancelTimer(socketRequest.getAction());
                        callSocketAbstract(socketRequest);
                    });
        }
    }

    /**
     * If the connection is good and authenticated, the result is
     * sent to the activity, otherwise server disconnected or not
     * authenticated - save the socket request for the next call.
     *
     * @param socketRequest the operation function to be ran
     */
    public void callSocket(final SocketRequest socketRequest) {
        final SocketResponseListener listener = socketRequest.getListener();
        final String action = socketRequest.getAction();
        final Object object = socketRequest.getObject();
        // Sends only when connected and authenticated; otherwise the request is queued with a 5 s
        // timeout.
        if (socket.connected() && isAuthenticate) {
            // The reply handler, the 20 s timeout and the emit run when the Observable is
            // subscribed; the reply travels through RxSchedulers to the listener as a success.
            Observable.create(emitter -> {
                socket.on(action, args -> {
                    socket.off(action);
                    cancelTimer(action);
                    // An empty reply becomes an empty JSONObject so the listener gets a non-null
                    // model.
                    emitter.onNext(args != null && args.length > 0 ? args[0] : new JSONObject());
                    emitter.onComplete();
                });
                startRequestTimeout(socketRequest, 20000L);

                try {
                    Log.i(logTag, "Sent $action: " + action);
                    socket.emit(action, new Object[]{object}, socketRequest);
                } catch (Throwable e) {
                    // ignored
                }
                try {
                    AnalyticsReporter.report(action, null, object);
                } catch (Throwable e) {
                    //ignored
                }
            })
                    .compose(RxSchedulers.apply())
                    .subscribe(o -> {
                        if (listener != null) {
                            listener.onSocketAbstractResponse(action, SocketResponse.success(o));
                        }
                        try {
                            // The request is reported to analytics when it is sent and again when
                            // its reply arrives.
                            AnalyticsReporter.report(action, null, object);
                        } catch (Throwable e) {
                            //ignored
                        }
                        Log.i(logTag, "Socket receive $action " + action);
                    }, throwable -> {
                    });
        } else {
            // Removing before adding replaces an equal queued request with this one.
            pendingRequests.remove(socketRequest);
            pendingRequests.add(socketRequest);
            startRequestTimeout(socketRequest, 5000L);
        }
    }

    /**
     * Call socket without error handlers and receive object result if
     * connected and authenticated, otherwise, no error reporting, don't care.
     *
     * @param socketRequest arguments to be send to the server
     */
    public void callSocketWithoutError(final SocketRequest socketRequest) {
        final SocketResponseListener listener = socketRequest.getListener();
        final String action = socketRequest.getAction();
        final Object object = socketRequest.getObject();

        // Without a timeout, a reply that never comes leaves its handler registered until a later
        // reply or socket.off removes it.
        if (socket != null && socket.connected() && isAuthenticate) {
            socket.on(action, args -> {
                socket.off(action);
                cancelTimer(action);
                if (listener != null) {
                    Object obj = args != null && args.length > 0 ? args[0] : null;
                    listener.onSocketAbstractResponse(action, SocketResponse.success(obj));
                }
                Log.i(logTag, "Receive $action: " + action);
            });
            try {
                Log.i(logTag, "SentWOE $action: " + action);

                socket.emit(action, new Object[]{object}, socketRequest);
            } catch (Throwable e) {
                // ignored
            }
            try {
                // "f1" location updates are sent on each accepted move, so they are kept out of
                // analytics.
                if (!"f1".equals(action)) {
                    AnalyticsReporter.report(action, null, object);
                }
            } catch (Throwable e) {
                //ignored
            }
        } else {
            // Queued as mode 3 with no timeout, so the request waits for the next successful
            // sign-in or is lost when the service stops.
            socketRequest.setMode(3);
            pendingRequests.remove(socketRequest);
            pendingRequests.add(socketRequest);
        }
    }

    /**
     * Call socket without listening for the result. The request is queued
     * while not connected or not authenticated.
     *
     * @param socketRequest data to send to the server
     */
    public void callSocketWithoutOn(final SocketRequest socketRequest) {
        final Object object = socketRequest.getObject();
        final String action = socketRequest.getAction();

        if (socket != null && socket.connected() && isAuthenticate) {
            switch (action) {
                case "complete":
                    try {
                        JSONObject jsonObject = (JSONObject) object;
                        // Completion timeouts depend on paymentType: 7 waits 600000 ms, 2 waits
                        // 120000 ms and any other type 20000 ms; a payload without paymentType
                        // starts no timer.
                        int paymentType = jsonObject.getInt("paymentType");
                        switch (paymentType) {
                            case 7:
                                // 10 minutes
                                startRequestTimeout(socketRequest, 600000L);
                                break;
                            case 2:
                                // 2 minutes
                                startRequestTimeout(socketRequest, 120000L);
                                break;
                            default:
                                startRequestTimeout(socketRequest, 20000L);
                                break;
                        }
                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                    break;
                case "payForHardWare":
                    startRequestTimeout(socketRequest, 20000L);
                    break;
                case "cancel":
                    startRequestTimeout(socketRequest, 20000L);
                    break;
            }
            try {
                Log.i(logTag, "SentWOO $action: " + action);
                socket.emit(action, new Object[]{object}, socketRequest);
            } catch (Throwable e) {
                // ignored
            }
            try {
                AnalyticsReporter.report(action, null, object);
            } catch (Throwable e) {
                //ignored
            }
        } else {
            // Mode 1 is kept so that flushes and retries come back here rather than to callSocket.
            socketRequest.setMode(1);
            pendingRequests.remove(socketRequest);
            pendingRequests.add(socketRequest);
            startRequestTimeout(socketRequest, 5000L);
        }
    }

    /**
     * Accept the license and load the driver information.
     *
     * @param socketResponseListener receives the result.
     */
    public void acceptLicence(SocketResponseListener socketResponseListener) {
        // The session is marked authenticated and queued requests are flushed before "agreement"
        // is sent, so the agreement goes out at once.
        isAuthenticate = true;
        flushPendingRequests();
        // Only a failed agreement reaches the listener; success is reported by fetchDriverInfo.
        callSocket(new SocketRequest(new Object(), "agreement", (event, response) -> {
            if (!response.isSuccess()) {
                socketResponseListener.onSocketAbstractResponse(event, response);
            }
        }));
        try {
            fetchDriverInfo(userInfo, rvsSetting, socketResponseListener);
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Send current location and hardware meter status to server
     */
    private void syncAfterLogin() {
        sendCurrentLocation();
        sendHardwareStatus();
    }

    /**
     * Sends the current position as [latitude, longitude] under "f1"; with no location available
     * the null is caught and nothing is sent.
     */
    private void sendCurrentLocation() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(getCurrentLocation().getLatitude());
            jsonArray.put(getCurrentLocation().getLongitude());
            callSocketWithoutError(new SocketRequest(jsonArray, "f1", null));
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for driver info through callSocket. On success it may reconnect the meter, merges
     * stored credentials into the returned user, saves status, vehicle types, fleet info, user and
     * settings, answers the listener with returnCode 1, and syncs location and meter status.
     */
    private void fetchDriverInfo(UserInfo userInfo, ConfigVersion rvsSetting, SocketResponseListener listener) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userInfo.getUserId());
        jsonObject.put("fleetId", userInfo.getFleetId());
        callSocket(new SocketRequest(jsonObject, "getDriverInfo", (event, response) -> {
            if (!response.isSuccess()) {
                if (listener != null)
                    listener.onSocketAbstractResponse(event, response);
            } else {
                socket.off(event);
                DriverInfoResponse driverInfoResponse = DriverInfoResponse.get(response.getModel());
                Config fleetInfo = driverInfoResponse.getFleetInfo();

                // The meter is reconnected the same way as in handleAuthResponse, driven here by
                // the fleet's hardware-meter flag.
                if (fleetInfo.isHardwareMeter()) {
                    // auto connect to Pulsar device
                    if (AppPreferences.getInstance(this).isHWPulsar()) {
                        String device = AppPreferences.getInstance(this).getHWAddress();
                        if (!TextUtils.isEmpty(device)) {
                            connectHardware(true, device);
                        }
                    } else {
                        // auto connect to Centrodyne device
                        if (!BtMeterApplication.getAppInstance().isMeterConnected()) {
                            // do nothing
                        } else {
                            BtMessageFactory.enableMeter();
                        }
                    }
                }


                // keep these parameters
                UserInfo iUser = driverInfoResponse.getUserInfo();
                // Fields the driver-info reply does not carry are copied from the signed-in user
                // before it is saved.
                iUser.setUserId(userInfo.getUserId());
                iUser.setDeviceToken(userInfo.getDeviceToken());
                iUser.setPassword(userInfo.getPassword());
                iUser.setFleetId(userInfo.getFleetId());
                iUser.setPhoneFormat(userInfo.getPhoneFormat());
                iUser.setUserName(userInfo.getUserName());

                DriverStatus operation = driverInfoResponse.getOperation();
                // Data is saved, and the listener answered, only when the reply includes an
                // operation; without one the listener gets nothing while sync still runs.
                if (operation != null) {
                    DatabaseManager.getInstance(this).addOperation(operation);

                    List<ServiceFlags> vehicleTypes = driverInfoResponse.getVehicleTypes();
                    if (vehicleTypes != null && !vehicleTypes.isEmpty()) {
                        DatabaseManager.getInstance(this).addVehicleType(vehicleTypes);
                    }

                    DatabaseManager.getInstance(this).addFleetInfo(fleetInfo);
                    DatabaseManager.getInstance(this).addDriverInfo(iUser);
                    DatabaseManager.getInstance(this).addRVSSetting(rvsSetting);
                    if (listener != null)
                        try {
                            listener.onSocketAbstractResponse(event,
                                    SocketResponse.success(new JSONObject().put("returnCode", 1).put("currentRev", revision)));
                        } catch (JSONException e) {
                            ErrorLogger.printStackTrace(e);
                        }
                }
                syncAfterLogin();
            }
        }));
    }

    /**
     * Email the GPS track of a finished ride when connected to the dispatch server.
     */
    public void onDropOff(final String drop, final String n1, final List<RouteStop> n2, final String bookId, final String id) {
        // Reports are built only for the built-in default server.
        if ("https://dispatch.fleet-server.example:443".equals(AppPreferences.getInstance(this).getServer())) {
            try {
                RideBooking currentBook = DatabaseManager.getInstance(this).getBooking(id);
                StringBuilder logs = new StringBuilder();
                // add gps track info
                Location lastKnow = getCurrentLocation();
                // The report is built only for the default server. It assumes a current location
                // and a saved booking, and any null is caught below.
                String currentLocation = "GPS Tracking : " + (new Date()).toGMTString() + " , CurrentLocation: " + lastKnow.getLatitude() + "," + lastKnow.getLongitude();
                String customerInfo = "User: " + DatabaseManager.getInstance(this).getUserInfo().getUserId() + ", Book Id: " + currentBook.getBookId() + "\n" +
                        "From :" + currentBook.getPickup().getAddress()
                        + ", Start: " + drop + ", End: " + n1;
                // Fixes tracked since pickup are preferred, one line each with age in ms and
                // accuracy; route stops are used only when no track exists for this id.
                if (trackingLocations != null && trackingLocations.get(id) != null) {
                    ArrayList<Location> tracks = trackingLocations.get(id);
                    for (Location l : tracks) {
                        logs.append(l.getLatitude()).append(",").append(l.getLongitude()).append(" | ").
                                append("Age :").append(age_ms_for_track(l)).append(" | ").
                                append("Accuracy:").append(l.getAccuracy())
                                .append(" \n");
                    }
                } else if (n2 != null && n2.size() > 0) {
                    for (RouteStop r : n2) {
                        logs.append(r.toString()).append("\n");
                    }
                }
                String subject = "[DriverApp 2.0] GPS Tracking BookId #" + currentBook.getBookId() + " -" + bookId;
                EmailSender mail = new EmailSender(subject);
                String body = "Revision : 31160;\n" + customerInfo + ";\n" + currentLocation + ";\n" + logs;
                mail.sendEmail(body, "gps_report@fleet-server.example", this);
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Sorts a job request. Immediate jobs are shown at once or queued behind the one on screen;
     * pre-bookings are confirmed with "rqJob" and shown unless a request screen is already open.
     * The job is reported to analytics first.
     */
    private void handleRequestJob(final Object args, final boolean isAssignedJob) {
        RideBooking rideBooking = RideBooking.get((JSONObject) args);
        if (rideBooking != null) {
            reportRqJob(rideBooking.getBookId());
            rideBooking.setAssignedJob(isAssignedJob);
            // An assigned job is already the driver's: a reminder is scheduled and a BookEvent
            // with update status 2 is posted, and the job then continues through the same display
            // logic.
            if (isAssignedJob) {
                // schedule a reminder for the assigned job
                NotificationHandler.addRemind(this, rideBooking);
                rideBooking.setUpdateStatus(2);
                BookEvent bookEvent = new BookEvent(rideBooking);
                bus.post(bookEvent);
            }
            Context context = lifecycleTracker.getContext();
            // An empty pickup time marks an immediate job; otherwise it is a pre-booking.
            if (TextUtils.isEmpty(rideBooking.getPickUpTime())) {
                if (offeredBookings.isEmpty()) {//don't have any jobs in offer
                    if (queuedBookings.isEmpty()) {//don't have jobs in queue
                        showRequest(rideBooking, true);
                    } else {
                        // With queued jobs and the request screen open, the new job waits; with
                        // another screen in front the stale queue is cleared and the new job is
                        // shown.
                        if (context instanceof RequestActivity) {
                            queuedBookings.add(rideBooking);
                        } else {
                            queuedBookings.clear();
                            showRequest(rideBooking, true);
                        }
                    }
                } else {//have any jobs in offer
                    if (context instanceof RequestActivity) {
                        long currentTime = System.currentTimeMillis();
                        // For each offered pre-booking, the remaining offer time is its interval
                        // minus the time it has been shown, and the new job keeps only the rest of
                        // its own interval. Example: interval 30000 shown 12000 ms ago leaves
                        // 18000; a new job with interval 25000 keeps 7000, at most 10000, so
                        // "busy" is sent; one with 40000 keeps 22000 and is queued with that
                        // interval.
                        Observable.fromIterable(offeredBookings.entrySet())
                                .filter(bookingLongEntry -> bookingLongEntry.getValue() != 0)
                                .forEachWhile(bookingLongEntry -> {
                                    long timeAppear = Long.parseLong(bookingLongEntry.getKey()
                                            .getOfferInterval()) - (currentTime -
                                            bookingLongEntry.getValue());
                                    long newTimeAppear = Long.parseLong(rideBooking.getOfferInterval()) - timeAppear;
                                    if (newTimeAppear <= 10000) {
                                        callSocketWithoutOn(new SocketRequest(rideBooking.getBookId(), "busy", null));
                                    } else {
                                        rideBooking.setOfferInterval(String.valueOf(newTimeAppear));
                                        queuedBookings.add(rideBooking);
                                    }
                                    return true;
                                }, throwable -> {
                                    SocketResponse response = SocketResponse.error("rqJob", throwable);
                                });
                    } else {
                        // With no request screen in front, offered pre-bookings are dropped and
                        // the new job is shown.
                        offeredBookings.clear();
                        showRequest(rideBooking, true);
                    }
                }
            } else {
                // pre-booking
                if (DatabaseManager.getInstance(this).hasBook(rideBooking.getBookId())) {
                    return;
                }
                try {
                    // The pre-booking request is confirmed to the server by book id before it is
                    // shown.
                    callSocketWithoutOn(new SocketRequest(new JSONObject().put("bookId", rideBooking.getBookId()), "rqJob", null));
                } catch (JSONException e) {
                    ErrorLogger.printStackTrace(e);
                }

                // It is shown only when nothing is offered or queued; with the request screen open
                // it is neither shown nor kept.
                if (offeredBookings.isEmpty() && queuedBookings.isEmpty()) {
                    showRequest(rideBooking, false);
                } else if (context instanceof RequestActivity) {
                    // do nothing
                } else {
                    offeredBookings.clear();
                    queuedBookings.clear();
                    showRequest(rideBooking, false);
                }
            }

        }
    }

    /**
     * Called when a shown request is finished. It removes the booking from the container for its
     * kind, clears both containers if the booking was in neither, then shows one remaining queued
     * job or, failing that, one offered pre-booking.
     */
    public void callRemoveQueue(RideBooking rideBooking) {
        boolean isChanged;
        if (TextUtils.isEmpty(rideBooking.getPickUpTime())) {
            isChanged = queuedBookings.remove(rideBooking);
        } else {
            isChanged = offeredBookings.remove(rideBooking) != null;
        }
        if (!isChanged) {// if the containers are not changed -> clear
            offeredBookings.clear();
            queuedBookings.clear();
        }
        if (!queuedBookings.isEmpty()) {// send the request with queued bookings
            // HashSet order is unspecified, so any queued job may come next; it stays in the set
            // and showRequest adds it again without duplicating.
            Iterator iterator = queuedBookings.iterator();
            boolean shouldContinue = iterator.hasNext();
            if (shouldContinue) {
                RideBooking nextRQ = (RideBooking) iterator.next();
                showRequest(nextRQ, true);
            }
        } else if (!offeredBookings.isEmpty()) {// -> send the request with offered bookings
            Iterator<Map.Entry<RideBooking, Long>> iterator = offeredBookings.entrySet().iterator();
            boolean shouldContinue = iterator.hasNext();
            if (shouldContinue) {
                Map.Entry<RideBooking, Long> nextRQ = iterator.next();
                // The pre-booking is removed first so showRequest stores it again with a new shown
                // time.
                offeredBookings.remove(nextRQ.getKey());
                showRequest(nextRQ.getKey(), false);
            }
        }
    }

    /**
     * Display a request to drivers app with ride booking
     *
     * @param rideBooking the booking to show
     * @param isQueued    -> show request with queued bookings
     */
    private void showRequest(RideBooking rideBooking, boolean isQueued) {

        // Saved before display so the request screen and later events can read it from the
        // database.
        DatabaseManager.getInstance(this).addBook(rideBooking);
        if (isQueued) {
            queuedBookings.add(rideBooking);
        } else {
            offeredBookings.put(rideBooking, System.currentTimeMillis());
        }
        List<Class<? extends BaseDriverActivity>> listClass = new ArrayList<>();
        listClass.add(MessagesActivity.class);
        bus.post(new ClassListHolder(listClass));
        Intent intent = new Intent(QUPService.this, RequestActivity.class);
        // A service has no activity task of its own, so starting an activity needs
        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP brings an existing request screen forward with the new
        // intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rq", rideBooking);
        startActivity(intent);
    }

    /**
     * Handle the result of a cancel request.
     *
     * @param args data contains a bookId
     */

    private void handleCancelResult(Object args) {
        // Clears the timer started when "cancel" was sent through callSocketWithoutOn.
        cancelTimer("cancel");
        CancelResponse response = CancelResponse.get(args);
        // A driver no longer on shift is set to status 2 whatever the cancel result.
        if (!response.isOnShift()) {
            DatabaseManager.getInstance(this).updateStatusDriver(2);
            DriverStatus driverStatus = new DriverStatus(2);
            bus.post(driverStatus);
        }
        switch (response.getReturnCode()) {
            case 1:
                // Code 1 keeps the book and updates its status and cancel fields; code 2 deletes
                // the book and its reminder; other codes change nothing but are still posted.
                DatabaseManager.getInstance(this).updateStatusAndCancel(response.getBookId(), 0, 1);
                break;
            case 2:
                String bookId = response.getBookId();
                DatabaseManager.getInstance(this).deleteBook(bookId);
                NotificationHandler.deleteRemind(this, bookId);
                break;
            default:
                break;
        }

        bus.post(new CancelEvent(response.getReturnCode()));
    }

    /**
     * Applies whichever of "like" and "stars" is present; either may be missing.
     */
    private void handleRating(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            if (jsonObject.has("like")) {
                boolean islike = jsonObject.getBoolean("like");
                DatabaseManager.getInstance(this).updateLike(islike);
            }
            if (jsonObject.has("stars")) {
                int starValue = jsonObject.getInt("stars");
                DatabaseManager.getInstance(this).updateStar(starValue);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Records the pickup position and starts a new, empty track for this book, replacing any
     * earlier one; with no location the error is only logged.
     */
    public void onPickUp(String bookId) {
        try {
            lastLocation = getCurrentLocation();
            DatabaseManager.getInstance(this).updatePickUpLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
            trackingLocations.put(bookId, new ArrayList<>());
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }

    }

    /**
     * Acknowledges the edit, then changes only the fields present under dt.request on the stored
     * booking, saves it, posts an update of type 4 and notifies the driver. Edits for a booking
     * not stored are acknowledged and ignored.
     */
    private void handleEditBooking(Object arg) {
        JSONObject jsonObject = (JSONObject) arg;
        try {
            sendAck(jsonObject.getString("id"));

            JSONObject info = null;
            info = jsonObject.getJSONObject("info");

            final String bookId = info.getString("bookId");
            RideBooking book = DatabaseManager.getInstance(this).getBooking(bookId);
            if (book != null) {
                JSONObject dt = info.getJSONObject("dt");
                if (dt.has("request")) {
                    JSONObject requestObj = dt.getJSONObject("request");
                    // update destination if change destination
                    if (requestObj.has("destination")) {
                        Location2 destination = Location2.get(requestObj.get("destination"));
                        book.setDestination(destination);
                    }
                    // update pickup
                    if (requestObj.has("pickup")) {
                        Location2 pickup = Location2.get(requestObj.get("pickup"));
                        book.setPickup(pickup);
                    }
                    // update exDestination
                    if (requestObj.has("extraDestination")) {
                        ArrayList<Location2> listPlace = Location2.getList(requestObj.get("extraDestination"));
                        book.setExtraDestination(listPlace);
                    }
                    // update pickupTime
                    if (requestObj.has("pickUpTime")) {
                        book.setPickUpTime(requestObj.getString("pickUpTime"));
                    }
                    // update vehicle type
                    if (requestObj.has("vehicleTypeRequest")) {
                        book.setVehicleType(requestObj.getString("vehicleTypeRequest"));
                    }
                    if (requestObj.has("note")) {
                        book.setNote(requestObj.getString("note"));
                    }
                }

                String message = getString(R.string.edit_booking_by_cc, bookId);
                DatabaseManager.getInstance(this).updateBook(book);
                BookingUpdateEvent updateEvent = new BookingUpdateEvent(book, 4);
                bus.post(updateEvent);
                notificationManager.pushNotificationBook(message, book);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Updates the note on both the loaded booking and the database, then posts a BookEvent marked
     * with continue type 4; unknown bookings are ignored.
     */
    private void handleEditNote(Object arg) {
        JSONObject jsonObject = (JSONObject) arg;
        try {
            String bookId = jsonObject.getString("bookId");

            RideBooking book = DatabaseManager.getInstance(this).getBooking(bookId);
            if (book != null) {
                book.setNote(jsonObject.getString("note"));
                DatabaseManager.getInstance(this).updateNote(bookId, jsonObject.getString("note"));
                BookEvent bookEvent = new BookEvent(book);
                bookEvent.setIsContinue(4);
                bus.post(bookEvent);
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Notify about an accepted booking and remove it from the offered bookings.
     *
     * @param args json booking object.
     * @throws JSONException throws in case JSON cast objects
     */
    private void handleAccepted(JSONObject args) throws JSONException {
        NotificationHandler.onAccepted(args, this, notificationManager);
        removeOfferedBook(args);
    }

    /**
     * Iterates over a copy so entries can be removed from offeredBookings during the loop; every
     * offered booking with the same book id is removed.
     */
    private void removeOfferedBook(JSONObject info) throws JSONException {
        if (!offeredBookings.isEmpty()) {
            Map<RideBooking, Long> map = new HashMap<>(offeredBookings);
            Set<Map.Entry<RideBooking, Long>> mapEntries = map.entrySet();
            for (Map.Entry<RideBooking, Long> entry : mapEntries) {
                if (entry.getKey().getBookId().equals(info.getString("bookId"))) {
                    offeredBookings.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Chat ids have the form "chat-<bookId>-…"; only the first ack for an id still waiting marks
     * the message delivered and posts it, and other ids are ignored.
     */
    private void handleChatAck(Object args) {
        JSONObject jsonObject = (JSONObject) args;
        try {
            String bookId = "";
            String id = jsonObject.getString("id");
            String[] array = id.split("-");
            switch (array[0]) {
                case "chat":
                    switch (checkExistedPacketForChat(id)) {
                        case 1:
                            DatabaseManager.getInstance(this).updateMessageStatus(id, 1);
                            bookId = array[1];
                            ChatMessage chatMessage = new ChatMessage(bookId, id, true, null, null, 1);
                            bus.post(chatMessage);
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Returns null without the location permission or while the fused client is not connected,
     * starting a connection in the latter case. A Tencent fix wins once one exists; otherwise the
     * fused last location is returned and may itself be null.
     */
    public Location getCurrentLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (trackerLocation != null) {
            return trackerLocation;
        }

        if (googleApiClient.isConnecting()) {
            return null;
        }

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
            return null;
        }

        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    /**
     * Stores a destination change for a stored booking, posts it as update type 2 and notifies the
     * driver; unknown bookings are ignored. Type 2 updates the extra destination, any other type
     * the main destination, and only type 3 uses the dispatcher message.
     */
    private void applyDestinationChange(String bookId, Location2 placeDetail, int changedBy) {
        RideBooking currentBook = DatabaseManager.getInstance(this).getBooking(bookId);
        if (currentBook != null) {
            placeDetail.setBookId(bookId);
            String message;
            switch (changedBy) {
                case 2:
                    DatabaseManager.getInstance(this).updateExDestination(bookId, placeDetail);
                    message = getString(R.string.destination_changed_by_customer);
                    break;
                case 3:
                    message = getString(R.string.destination_changed_by_dispatcher);
                    DatabaseManager.getInstance(this).updateDestination(bookId, placeDetail);
                    break;
                default:
                    message = getString(R.string.destination_changed_by_customer);
                    DatabaseManager.getInstance(this).updateDestination(bookId, placeDetail);
                    break;

            }
            BookingUpdateEvent updateEvent = new BookingUpdateEvent(placeDetail, 2);
            bus.post(updateEvent);
            notificationManager.pushNotificationBook(message, currentBook);
        }
    }

    /**
     * Stores an incoming passenger message for a known booking, posts it, opens or notifies as
     * described below, then sends an "ack" built from the booking's passenger details and the
     * message id.
     */
    private void handleChat(Object object) {
        JSONObject obj = (JSONObject) object;
        try {
            String bookId = obj.getString("bookId");
            RideBooking bookBid = DatabaseManager.getInstance(this).getBooking(bookId);
            if (bookBid == null) {
                return;
            }
            String message = obj.getString("body");
            String idPsg = obj.getString("id");
            Date bookingDateTime = DateFormatter.formatDatePickUpTime(new Date());
            String realTime = DateFormatter.formatDate(bookingDateTime, this);
            ChatMessage chatMessage = new ChatMessage(bookId, idPsg, false, message, realTime, 1);
            DatabaseManager.getInstance(this).addMessageReceiver(chatMessage, bookId);
            bus.post(chatMessage);

            // A chat screen opens only when the app is in the foreground and the screen is on.
            // Otherwise the driver gets a notification, unless the message belongs to the chat
            // already open.
            if (lifecycleTracker.isAppIsInForeground() && DeviceUtils.isScreenOn(this)) {
                Context context = lifecycleTracker.getContext();
                if (!(context instanceof MessagesActivity)) {
                    Intent intent = new Intent(this, MessagesActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    MessagesActivity activity = (MessagesActivity) context;
                    RideBooking booking = activity.getBook();
                    String bookDriverId = booking.getBookId();
                    if (!bookId.equals(bookDriverId)) {
                        notificationManager.pushNotificationMessage(message, bookId);
                    }
                }
            } else {
                notificationManager.pushNotificationMessage(message, bookId);
            }

            // The ack goes through callSocketWithoutOn, so it is queued if the session is not
            // ready.
            JSONObject jsonObject = JsonRequestBuilder.getJSONSendMessage(bookBid.getPsgUserId(),
                    bookBid.getPsgFleetId(), bookBid.getBookId(),
                    bookBid.getPsgPhone(), null, idPsg, bookBid.getBookFrom());
            callSocketWithoutOn(new SocketRequest(jsonObject, "ack", null));

        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * The server removed the driver from the queue; the payload is not read.
     */
    private void handleKickOutQueue(Object object) {
        DatabaseManager.getInstance(this).setJoinQueue(false);
        DataChangedEvent event = new DataChangedEvent();
        bus.post(event);
    }

    /**
     * Gson needs the TypeToken to keep the List element type, which erasure would otherwise drop.
     */
    private void updateVehicleTypes(String arg) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ServiceFlags>>() {
        }.getType();
        List<ServiceFlags> vehicleTypes = gson.fromJson(arg, listType);
        DatabaseManager.getInstance(this).addVehicleType(vehicleTypes);

        DataChangedEvent event = new DataChangedEvent();
        bus.post(event);
    }

    /**
     * Server events are acknowledged by their id through callSocketWithoutOn, so acks wait in the
     * queue while the session is down.
     */
    private void sendAck(String id) {
        callSocketWithoutOn(new SocketRequest(id, "ack", null));
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without the permission no updates are requested, and onConnectLocation can be called
        // after it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
        if ("brandadriver".equalsIgnoreCase("brandbdriver") || "brandadriver".equalsIgnoreCase("brandbdrivermobile")) {
            startHardwareConnection();
        }

        // With a hardware meter enabled, the meter service is started when the library has a
        // stored address and the library's receivers are set up.
        if (DatabaseManager.getInstance(this).getHardwareMeter()) {
            if (BtMeterApplication.getAppInstance().getStoredMeterAddress() != null && BtMeterApplication.getAppInstance().getStoredMeterAddress().length() > 0) {
                BtMeterApplication.getAppInstance().startMeterService();
            }
            BtMessageFactory.init(this);
            // Unregistering first keeps the receivers from being registered twice when the client
            // connects again after a suspension.
            unregisterLocalReceiver(meterStatusReceiver);
            unregisterLocalReceiver(meterConnectionReceiver);
            unregisterLocalReceiver(meterStateReceiver);
            registerLocalReceiver(meterStatusReceiver, new IntentFilter("centrodyne.receivedMeterStatus"));
            registerLocalReceiver(meterConnectionReceiver, new IntentFilter("centrodyne.connectionChanged"));
            registerLocalReceiver(meterStateReceiver, new IntentFilter("centrodyne.receivedMeterState"));
        }


    }

    /**
     * Requests fused updates when the client is connected; otherwise connects, and onConnected
     * makes the request.
     */
    public void onConnectLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected then requests updates again.
        googleApiClient.connect();
    }

    /**
     * Filters a fix, appends it to the tracks of bookings with status 3, sends it as "f1" with
     * active book ids, saves track points and updates the region flag. Tencent fixes come through
     * here too.
     */
    @Override
    public void onLocationChanged(Location location) {
        List<RideBooking> bookings = DatabaseManager.getInstance(this).getBook();
        // A fix is used when it is the first, or when it moved more than 3 m and is under 5000 ms
        // old; for example a fix 2 m away, or 6 s old, is ignored completely.
        if (lastLocation == null || (lastLocation.distanceTo(location) > 3 && age_ms(location) < 5000)) {
            // Fixes are appended to ride tracks before the jump filter below, so a rejected jump
            // still appears in the track.
            for (RideBooking booking : bookings) {
                if (booking != null && booking.getStatus() == 3) {
                    ArrayList<Location> locations = trackingLocations.get(booking.getBookId());
                    if (locations == null) {
                        locations = new ArrayList<>();
                        trackingLocations.put(booking.getBookId(), locations);
                    }
                    locations.add(location);
                }
            }
            if (lastLocation != null) {
                // A jump of more than 700 m is accepted only on the third such fix with accuracy
                // of 20 m or better; until then the method returns, keeping lastLocation, so later
                // fixes are measured from the same point.
                if (lastLocation.distanceTo(location) > 700) {
                    if (location.getAccuracy() <= 20) {
                        lowAccuracyCount++;
                    }
                    if (lowAccuracyCount < 3) {
                        return;
                    }
                }
            }
            lowAccuracyCount = 0;
            lastLocation = location;
            try {
                // The server gets a fix only after 20 m of movement since the last one sent; the
                // array holds latitude, longitude, then the ids of books with status 3 or 2.
                if (lastSentLocation == null || lastSentLocation.distanceTo(location) > 20) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray();
                        jsonArray.put(location.getLatitude());
                        jsonArray.put(location.getLongitude());
                        Observable.fromIterable(bookings).filter(r -> (r != null && (r.getStatus() == 3 || r.getStatus() == 2))).forEach(rideBooking -> {
                            jsonArray.put(rideBooking.getBookId());
                        });
                        callSocketWithoutError(new SocketRequest(jsonArray, "f1", null));

                    } catch (JSONException e) {
                        ErrorLogger.printStackTrace(e);
                    }
                    lastSentLocation = location;
                    // The fix is posted on the bus only when it was sent to the server.
                    bus.post(location);
                }
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
            try {
                // Track points are saved for status-3 books with accuracy under 50 m, 20 m apart.
                // lastTrackLocation is set inside the loop, so for one fix the filter passes at
                // most one booking.
                Observable.fromIterable(bookings).filter(r -> ((lastTrackLocation == null || (lastTrackLocation.distanceTo(location) > 20)) && r != null && (r.getStatus() == 3 && location.getAccuracy() < 50))).forEach(rideBooking ->
                {
                    lastTrackLocation = location;
                    DatabaseManager.getInstance(this).addTrackingLocation(location.getLatitude(), location.getLongitude(), rideBooking.getBookId());
                });

            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
            // The region flag is written only when it changes, starting from the first accepted
            // fix.
            boolean is = ChinaBounds.contains(this, new LatLng(location.getLatitude(), location.getLongitude()));
            if (inChina == null || inChina != is) {
                inChina = is;
                LocationHelper.getInstance(this).setIsInChina(is);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Tencent updates start only when the map-switch setting is on and Play services cannot
        // fix the error through user action.
        boolean switchMap = DatabaseManager.getInstance(this).isSwitchMap();
        GoogleApiAvailability playServicesChecker = GoogleApiAvailability.getInstance();
        if (switchMap && !playServicesChecker.isUserResolvableError(connectionResult.getErrorCode())) {
            TencentLocationManager.getInstance(this).requestLocationUpdates(tencentRequest, this);
        }
    }

    /**
     * Same as age_ms; used for the age column of the drop-off report.
     */
    public long age_ms_for_track(Location loc) {

        // This returns the age of the fix in milliseconds.
        return age_ms(loc);
    }

    public long age_ms(Location loc) {
        return elapsedSinceFix(loc);
    }

    /**
     * Age is the difference of elapsed-realtime clocks, so wall-clock changes do not affect it;
     * for example 3,500,000,000 ns gives 3500 ms.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private long elapsedSinceFix(Location location) {
        long ageInNanos = SystemClock.elapsedRealtimeNanos()
                - location.getElapsedRealtimeNanos();
        return ageInNanos / 1000000;
    }

    /**
     * Safe to call before connect; the socket object and its handlers stay in place.
     */
    public void disconnect() {
        if (socket == null) {
            return;
        }
        socket.disconnect();
    }

    /**
     * Marks a chat id as waiting and starts a Timer whose task marks it timed out about 8000 ms
     * later unless an ack arrives first; the delay is clamped at zero.
     */
    public synchronized void saveWaitingAckForChat(String txIdChat) {
        chatAckStatus.put(txIdChat, 0);
        long curTime = System.currentTimeMillis();
        long diff = 8000L - (System.currentTimeMillis() - curTime);
        if (diff < 0) diff = 0;
        Timer timer = new Timer();
        timer.schedule(new ChatAckTimeoutTask(txIdChat), diff);
    }

    /**
     * Returns 1 and marks the id as acked only if it is still waiting; unknown, acked or timed-out
     * ids give 0.
     */
    public synchronized int checkExistedPacketForChat(String txIdChat) {
        try {
            for (Map.Entry<String, Integer> entry : chatAckStatus.entrySet()) {
                if (entry.getKey().equals(txIdChat)) {
                    if (entry.getValue() == 0) {
                        entry.setValue(1);
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The timeout side of the same check: returns true and marks the id -1 only if it is still
     * waiting.
     */
    public synchronized boolean checkPacketTimeoutForChat(String txIdChat) {
        try {
            for (Map.Entry<String, Integer> entry : chatAckStatus.entrySet()) {
                if (entry.getKey().equals(txIdChat)) {
                    if (entry.getValue() == 0) {
                        entry.setValue(-1);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Timer task for one chat id; it runs on the Timer's own thread.
     */
    class ChatAckTimeoutTask extends TimerTask {
        String chatId;

        ChatAckTimeoutTask(String chatId) {
            this.chatId = chatId;
        }

        @Override
        public void run() {
            // A timed-out message is stored and posted with status 0; the book id is the second
            // dash-separated part of the chat id.
            if (checkPacketTimeoutForChat(chatId)) {
                DatabaseManager.getInstance(QUPService.this).updateMessageStatus(chatId, 0);
                String[] array = chatId.split("-");
                String bookId = array[1];
                ChatMessage chatMessage = new ChatMessage(bookId, chatId, true, null, null, 0);
                bus.post(chatMessage);
            }
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int tencentLocationCode, String s) {
        // Copies the Tencent fix into a platform Location so the fused-provider path can process
        // it.
        trackerLocation = new Location(location.getProvider());
        trackerLocation.setAccuracy(location.getAccuracy());
        trackerLocation.setLatitude(location.getLatitude());
        trackerLocation.setLongitude(location.getLongitude());
        trackerLocation.setBearing(location.getBearing());
        trackerLocation.setAltitude(location.getAltitude());

        // Tencent gives elapsed realtime in ms, so it is scaled to ns for age_ms: 1500 ms becomes
        // 1,500,000,000 ns.
        trackerLocation.setElapsedRealtimeNanos(location.getElapsedRealtime() * 1000000); // millis to nanos

        onLocationChanged(trackerLocation);
    }

    /**
     * Handles an "inActive" kick-out while a hardware meter is in use. A meter on the direct
     * connection is checked with "|CD" commands before the flag is reported; a meter on the
     * library path is disabled at once. With no meter connected, the driver is logged out right
     * away.
     */
    private void handleInactive() {
        if (DatabaseManager.getInstance(this).getHardwareMeter() && (getHardwareConnectionState() == 3 || BtMeterApplication.getAppInstance().isMeterConnected())) {
            if (getHardwareConnectionState() == 3) {
                hwCheckCount = 1;
                hardwareTimer = new Timer();
                // Starting at 500 ms and repeating every 2000 ms, the task sends "|CD" at 500,
                // 2500 and 4500 ms, raising the count from 1 to 4; at 6500 ms it reports false and
                // stops, unless an "|AK" reply in hardwareHandler ends it first.
                hardwareTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public synchronized void run() {
                        try {
                            if (hwCheckCount == 4) {
                                updateDriverConfigFlag(false);
                                cancel();
                            } else {
                                requestHardware("|CD", null);
                                hwCheckCount++;
                            }
                        } catch (Exception e) {
                            ErrorLogger.printStackTrace(e);
                        }

                    }
                }, 500, 2000);
            } else {
                try {
                    // If disabling the meter throws, false is reported instead of true.
                    BtMessageFactory.disableMeter();
                    updateDriverConfigFlag(true);
                } catch (Exception e) {
                    updateDriverConfigFlag(false);
                }
            }
        } else {
            logoutWithCode("inActive");
        }
    }

    /**
     * Reports the meter-disable result to the server, then logs out with "inActive" whether or not
     * the report was sent.
     */
    private void updateDriverConfigFlag(boolean status) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            callSocketWithoutError(new SocketRequest(data, "disableMeter", null));
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
        logoutWithCode("inActive");

    }


    /**
     * Send "|CE" to the meter three times.
     */
    private void startMeterPolling() {
        hwRetryCount = 0;
        Timer timer = new Timer();
        // Starting at 500 ms and repeating every 1000 ms, the task sends "|CE" at 500, 1500 and
        // 2500 ms and cancels itself at 3500 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                if (hwRetryCount == 3) {
                    cancel();
                } else {
                    QUPService.this.requestHardware("|CE", null);
                    hwRetryCount++;
                }

            }
        }, 500, 1000);
    }


    /**
     * Does nothing without a direct meter connection; the command must be at least three
     * characters long, as its first three are kept to match the reply.
     */
    public void requestHardware(String command, String returnAction) {
        if (hardwareConnection != null) {
            lastHwCommand = command.substring(0, 3);
            hardwareConnection.sendAsciiMessage(command);
        }
    }

    /**
     * Returns 0 when there is no direct meter connection.
     */
    public int getHardwareConnectionState() {
        if (hardwareConnection != null) {
            return hardwareConnection.getState();
        }
        return 0;
    }

    public String getHardwareName() {
        if (hardwareConnection != null) {
            return hardwareConnection.getName();
        }

        return null;
    }

    /**
     * true uses a direct Bluetooth connection driven through hardwareHandler; false hands the
     * device to the meter library, which reports back through the local broadcasts.
     */
    public void connectHardware(boolean isConnect, String address) {
        if (isConnect) {
            // An already connected meter (state 3) is only polled again; otherwise any old
            // connection is closed before a new one is opened.
            if (hardwareConnection != null && hardwareConnection.getState() == 3) {
                // start polling status
                startMeterPolling();
                return;
            }
            if (hardwareConnection != null) {
                hardwareConnection.disconnect();
            }
            MeterHandler meterHandler = new MeterHandler(hardwareHandler);

            hardwareConnection = new BluetoothMeterConnection(meterHandler, address);
            hardwareConnection.connect();

        } else {
            // The device is looked up before the address is checked.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = btAdapter.getRemoteDevice(address);
            if (address != null) {
                hwConnectRequested = true;
                BtMeterApplication.getAppInstance().setStoredMeterAddress(address);
                BtMeterApplication.getAppInstance().setStoredDeviceName(device.getName());
                BtMeterApplication.getAppInstance().startMeterService();
                String hwAddress = AppPreferences.getInstance(this).getHWAddress();
                // Receivers are registered here only when no meter address is saved yet; otherwise
                // they are expected to have been registered in onConnected.
                if (TextUtils.isEmpty(hwAddress)) {
                    BtMessageFactory.init(this);
                    registerLocalReceiver(meterStatusReceiver, new IntentFilter("centrodyne.receivedMeterStatus"));
                    registerLocalReceiver(meterConnectionReceiver, new IntentFilter("centrodyne.connectionChanged"));
                    registerLocalReceiver(meterStateReceiver, new IntentFilter("centrodyne.receivedMeterState"));
                }
                // The library is asked to connect through a local broadcast carrying the Bluetooth
                // device.
                Intent connectIntent = new Intent("centrodyne.connect");
                connectIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(connectIntent);
            }
        }
    }


    public void disconnectHardware() {
        if (hardwareConnection != null)
            hardwareConnection.disconnect();
    }

    /**
     * Forwards the meter's end-of-ride data to bus subscribers.
     */
    @Override
    public void onRideChanged(HardwareMeterEndData rideData) {
        bus.post(rideData);
    }



    /**
     * The "txghw_not_c" tag marks the meter as unavailable and is posted as a socket message; any
     * other tag marks it present and posts the meter data. The server is then told if the status
     * changed.
     */
    @Override
    public void onCarChanged(CarInfo meterInfo, String tg) {
        if (tg.equals("txghw_not_c")) {
            BaseDriverActivity.currentHWStatus = false;
            bus.post(new SocketMessage("txghw_not_c"));
        } else {
            BaseDriverActivity.currentHWStatus = true;
            bus.post(meterInfo);
        }
        sendHardwareStatus();
    }

    private void sendHardwareStatus() {
        // Sends only when no status is confirmed yet or the current status differs from the
        // confirmed one; hwMeterStatus changes only when the reply has code 1, so failed replies
        // cause a resend on the next call.
        if (hwMeterStatus == null || (hwMeterStatus != BaseDriverActivity.currentHWStatus)) {
            try {
                JSONObject data = new JSONObject();
                data.put("status", BaseDriverActivity.currentHWStatus);
                callSocket(new SocketRequest(data, "hwMeterStatus", (result, response) -> {
                    if (response.isSuccess()) {
                        JSONObject jsonObject = (JSONObject) response.getModel();
                        try {
                            int retCode = jsonObject.getInt("code");
                            if (retCode == 1) {
                                hwMeterStatus = jsonObject.getBoolean("status");
                            }
                        } catch (JSONException e) {
                            ErrorLogger.printStackTrace(e);
                        }
                    }
                }));

            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Stops the ping interval if running; the field is cleared so startPing begins from scratch.
     */
    private void cancelPing() {
        if (pingSubscription != null && !pingSubscription.isDisposed()) {
            try {
                pingSubscription.dispose();
            } catch (Throwable e) {
                ErrorLogger.printStackTrace(e);
            }
            pingSubscription = null;
        }
    }

    /**
     * Every 12000 ms, while connected and authenticated, sends a buzz; if the last pong is more
     * than 45000 ms old, authentication is dropped and the socket is rebuilt. lastPongTime 0 means
     * no buzz has been sent since the last connect.
     */
    private void startPing() {
        cancelPing();
        pingSubscription = Observable.interval(12000L, TimeUnit.MILLISECONDS)

                .subscribe(aLong -> {
                    if (socket != null && socket.connected() && isAuthenticate) {
                        long curTime = System.currentTimeMillis();
                        if (lastPongTime != 0 && curTime - lastPongTime > 45000L) {
                            isAuthenticate = false;
                            reconnectManually();
                        } else {
                            sendBuzz();
                        }
                    }
                }, throwable -> {

                });
    }


    /**
     * Rebuilds the socket with a stored-credential register request as a background connection, so
     * errors keep reconnecting rather than stopping; does nothing without a stored user.
     */
    private void reconnectManually() {

        Log.d(logTag, "manualConnect");
        UserInfo userInfo = DatabaseManager.getInstance(this).getUserInfo();
        if (userInfo != null) {
            int regBy = AppPreferences.getInstance(this).getRegBy();
            boolean byUsername = regBy == 1;
            ACTION_REGISTER = byUsername ? "registerUsername" : "register";
            JSONObject jsonObject = JsonRequestBuilder.getJSONAuthorise(userInfo, byUsername, this);
            try {
                jsonObject.put("verifyCode", "1");
            } catch (Exception e) {
                ErrorLogger.printStackTrace(e);
            }
            // Counts as a disconnect for the 45 s check in handleSocketEvent.
            lastDisconnectTime = System.currentTimeMillis();
            SocketRequest socketRequest = new SocketRequest(jsonObject, ACTION_REGISTER, null);
            socketRequest.setMode(4);
            reportManualConnect();
            connect(socketRequest, false);
        }
    }

    /**
     * Sends the device payload as "buzz". The first buzz after a connect starts the pong clock at
     * the current time, so a missing reply is detected about 45 s later.
     */
    private void sendBuzz() {
        if (heartbeatInfo == null)
            heartbeatInfo = buildDeviceInfo();
        if (lastPongTime == 0)
            lastPongTime = System.currentTimeMillis();
        // Either the "buzz" reply event or the emit acknowledgement refreshes lastPongTime; the
        // one-shot handler removes itself on the first reply.
        socket.on("buzz", args -> {
            socket.off("buzz");
            lastPongTime = System.currentTimeMillis();
        });
        Log.i(logTag, "SentBuzz $action: " + "buzz");

        socket.emit("buzz", new Object[]{heartbeatInfo}, args -> lastPongTime = System.currentTimeMillis());
    }

    /**
     * Builds the device payload for buzz; a field that fails stops the rest from being added, and
     * whatever was added is still returned.
     */
    private JSONObject buildDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            String imei = DeviceUtils.getDeviceId(this);
            jsonObject.put("ime", imei);
            jsonObject.put("rv", "4.6.2100");
            jsonObject.put("appName", "rider_d");
            jsonObject.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("phone", DatabaseManager.getInstance(this).getFullPhone());
        } catch (Throwable t) {
            ErrorLogger.printStackTrace(t);
        }
        return jsonObject;
    }


    /**
     * Starts the ping, then reports the connect with the attempt count and last pong from before
     * this session; a new session id is drawn and the counters are reset to 0 for the new session.
     */
    private void reportConnected() {
        startPing();
        String phone = null, id = null, fleetId = null;
        try {
            fleetId = AppPreferences.getInstance(this).getFleetId();
            phone = DatabaseManager.getInstance(this).getFullPhone();
            id = DatabaseManager.getInstance(this).getUserId();
        } catch (Throwable t) {
            //ignored
        }
        try {
            int connectedTimes = reconnectAttempts;
            long lastPingTime = lastPongTime;
            sessionId = UUID.randomUUID().toString();
            reconnectAttempts = 0;
            lastPongTime = lastErrorTime = 0;
            JSONObject object = new JSONObject();
            object.put("fleetId", fleetId);
            object.put("phone", phone);
            object.put("userId", id);
            JSONObject data = new JSONObject();
            fillReportInfo(connectedTimes, lastPingTime, data);
            AnalyticsReporter.report("connected", object, data);

        } catch (JSONException ignored) {

        }
    }

    /**
     * Stores the disconnect time for the reconnecting check and stops the ping before reporting.
     */
    private void reportDisconnected() {
        lastDisconnectTime = System.currentTimeMillis();
        cancelPing();
        String phone = null, id = null, fleetId = null;
        try {
            fleetId = AppPreferences.getInstance(this).getFleetId();
            phone = DatabaseManager.getInstance(this).getFullPhone();
            id = DatabaseManager.getInstance(this).getUserId();
        } catch (Throwable t) {
            //ignored
        }
        try {
            int connectedTimes = reconnectAttempts;
            long lastPingTime = lastPongTime;
            JSONObject object = new JSONObject();
            object.put("fleetId", fleetId);
            object.put("phone", phone);
            object.put("userId", id);
            JSONObject data = new JSONObject();
            fillReportInfo(connectedTimes, lastPingTime, data);
            AnalyticsReporter.report("disconnected", object, data);
        } catch (JSONException ignored) {

        }
    }

    /**
     * Reports each job request with its book id and the connection diagnostics.
     */
    private void reportRqJob(final String bookId) {
        String phone = null, id = null, fleetId = null;

        try {
            fleetId = AppPreferences.getInstance(this).getFleetId();
            phone = DatabaseManager.getInstance(this).getFullPhone();
            id = DatabaseManager.getInstance(this).getUserId();
        } catch (Throwable t) {
            //ignored
        }
        try {
            int connectedTimes = reconnectAttempts;
            long lastPingTime = lastPongTime;
            JSONObject object = new JSONObject();
            object.put("fleetId", fleetId);
            object.put("phone", phone);
            object.put("userId", id);
            JSONObject data = new JSONObject();
            fillReportInfo(connectedTimes, lastPingTime, data);
            data.put("bookId", bookId);
            AnalyticsReporter.report("rqJob", object, data);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reports a reconnect started by the ping check.
     */
    private void reportManualConnect() {
        String phone = null, id = null, fleetId = null;
        try {
            fleetId = AppPreferences.getInstance(this).getFleetId();
            phone = DatabaseManager.getInstance(this).getFullPhone();
            id = DatabaseManager.getInstance(this).getUserId();
        } catch (Throwable t) {
            //ignored
        }
        try {
            int connectedTimes = reconnectAttempts;
            long lastPingTime = lastPongTime;
            JSONObject object = new JSONObject();
            object.put("fleetId", fleetId);
            object.put("phone", phone);
            object.put("userId", id);
            JSONObject data = new JSONObject();
            fillReportInfo(connectedTimes, lastPingTime, data);
            AnalyticsReporter.report("manualConnect", object, data);
        } catch (JSONException ignored) {

        }
    }

    /**
     * Adds connection diagnostics to data, with times in GMT in the pattern "yyyy-MM-dd
     * HH:mm:ss.SSS'Z'"; lastPingTime 0 is formatted as the epoch start.
     */
    private void fillReportInfo(int connectedTimes, long lastPingTime, JSONObject data) throws JSONException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String create = createdTime != null ? sdf.format(createdTime) : null, destroy = destroyedTime != null ? sdf.format(destroyedTime) : null;
        data.put("connectedTimes", connectedTimes);
        data.put("uuid", sessionId);
        data.put("lastTimePing", sdf.format(new Date(lastPingTime)));
        data.put("status", socket.connected());
        data.put("id", socket.id());
        data.put("create", create);
        data.put("destroy", destroy);
        data.put("appState", lifecycleTracker.isAppIsInForeground());
        data.put("timeForeground", sdf.format(new Date(lifecycleTracker.getForegroundStartTime())));
        data.put("networkState", NetworkChangeReceiver.getConnectivityStatus(this));
        data.put("networkSignal", BaseDriverActivity.current3GSignal);
        // Battery-optimisation status exists only from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                data.put("ignoreBattery", pm.isIgnoringBatteryOptimizations(getPackageName()));
            }
        }
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi sleep policy is added only while Wi-Fi is on; a failed read is only logged.
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            ContentResolver cr = getContentResolver();
            try {
                int wifiSleepPolicy = Settings.System.getInt(cr, Settings.System.WIFI_SLEEP_POLICY);
                data.put("networkMode", wifiSleepPolicy);
            } catch (Throwable t) {
                ErrorLogger.printStackTrace(t);
            }
        }
    }

    public void animation() {
    }

    @Override
    public void onAppEnteredBackground() {
    }

    @Override
    public void onAppEnteredForeground(Intent intent) {
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    /**
     * Dagger module used to inject this service.
     */
    @dagger.Module(
            addsTo = ActivityModule.class,
            injects = {
                    QUPService.class
            }
    )
    public static class QUpServiceModule implements BaseModule {
    }

    /**
     * Binder returned by onBind; clients in the same process call getService to reach the public
     * methods directly.
     */
    public final class LocalBinder extends Binder {
        /**
         * @return the instance, so it will have access to public methods.
         */
        public QUPService getService() {
            return QUPService.this;
        }
    }
}
