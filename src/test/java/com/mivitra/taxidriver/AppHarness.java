package com.mivitra.taxidriver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import dispatchstub.DispatchServer;
import dispatchstub.DispatchState;
import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.NotificationHandler;

/**
 * Runs the app as Android would, in Robolectric: the dispatch stand-in on free ports (or the system
 * properties dispatch.port / dispatch.httpPort), the app's own server settings pointed at it, the
 * manifest's DriverApplication (made by Robolectric), the launcher activity with the location
 * permission and a GPS fix, and then Android's part while the app runs: services the app starts or
 * binds are created and called with the app's intent, activities the app starts are launched in
 * turn and those that finish are taken down, the main looper's clock moves on with real time so
 * timers, socket and HTTP replies arrive. Use from a Robolectric test (one harness per test).
 */
public class AppHarness {
    public final DispatchServer server;
    /** The app's Application; restart() makes a new one, as a new process has. */
    public Application app;
    /** The intents the app started that are no activity of its own (dialer, maps, ...), in order. */
    public final List<Intent> toSystem = new ArrayList<>();
    private ShadowApplication shadowApp;
    /** The back stack, bottom first. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> prepared = new HashMap<>();
    private int startId;
    /** The screen left stopped by home(), until another comes to the front. */
    private ActivityController<? extends Activity> inBackground;

    private AppHarness(DispatchServer server) {
        this.server = server;
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        prepareServices();
    }

    /** Starts the stand-in and points the app's server settings (map server, images) at it. */
    public static AppHarness start() {
        resetProcessStatics();
        int port = Integer.getInteger("dispatch.port", 0), httpPort = Integer.getInteger("dispatch.httpPort", 0);
        AppHarness h = new AppHarness(DispatchServer.start(port > 0 ? port : freePort(), httpPort > 0 ? httpPort : freePort()));
        AppPreferences prefs = AppPreferences.getInstance(h.app);
        prefs.addTestingInfo(h.server.url(), prefs.getFleetId(), 0, prefs.isPasswordRequire(), h.server.httpUrl());
        prefs.addPasswordSettingAndImageUrl(h.server.httpUrl() + "/images/", prefs.isPasswordRequire(), prefs.getTokenMap());
        // Google's place search (the Places client stand-in) is answered by the stand-in's map server too
        System.setProperty("places.server", h.server.httpUrl());
        return h;
    }

    /** The device: location permission granted, GPS on with a fix at the fleet's centre. */
    private void device() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the system's sticky connectivity broadcast, which a receiver gets as it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DispatchState.Fleet fleet = server.state.fleets.values().iterator().next();
        gpsFix(fleet.centerLat, fleet.centerLng);
    }

    /** A GPS fix as the device's receiver gives it. */
    public void gpsFix(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** Launches the launcher activity and follows the app until the splash has handed over. */
    public Activity launch() {
        device();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launcher);
        pumpUntil(() -> splash.isFinishing() && current() != null && current() != splash, 30000);
        return current();
    }

    /**
     * Signs in as the seeded driver drv1 the way a driver does it: the fleet code, then phone (or
     * user name) and password, the terms box, Sign in and Yes, the SMS code (the stand-in's),
     * until the main screen is in front.
     */
    public QUpMainActivity signIn() {
        return signIn(QUpMainActivity.class);
    }

    /** Signs in as signIn() does, until the given screen is in front. */
    public <T extends Activity> T signIn(Class<T> until) {
        if (current() == null)
            launch();
        DispatchState.Driver d = server.state.drivers.get("drv1");
        if (current() instanceof FleetCodeActivity) {
            type(R.id.edtFleetCode, d.fleetId);
            click(R.id.btnContinueFleet);
            waitFor(SignInActivity.class, 20000);
        }
        if (current() instanceof SignInActivity) {
            boolean byUsername = AppPreferences.getInstance(app).getRegBy() == 1;
            type(R.id.phone, byUsername ? d.username : d.phoneNumber);
            type(R.id.edtPassword, d.password);
            if (!((CheckBox) current().findViewById(R.id.cbTerm)).isChecked())
                click(R.id.cbTerm);
            click(R.id.btn_send);
            if (!byUsername)
                answerDialog(DialogInterface.BUTTON_POSITIVE);
            pumpUntil(() -> !(current() instanceof SignInActivity) || current().findViewById(R.id.edtVerifyCode).isShown(), 20000);
            // the code, once typed in full, is sent by the screen itself
            if (current() instanceof SignInActivity && current().findViewById(R.id.edtVerifyCode).isShown())
                type(R.id.edtVerifyCode, d.verifyCode);
        }
        return waitFor(until, 30000);
    }

    /** Types into a view of the activity in front, as the keyboard does. */
    public void type(int id, String text) {
        EditText e = current().findViewById(id);
        e.requestFocus();
        e.setText(text);
        pump(50);
    }

    /** Taps a view of the activity in front. */
    public void click(int id) {
        View v = current().findViewById(id);
        if (!v.isShown())
            throw new AssertionError("not shown: " + v.getResources().getResourceEntryName(id));
        v.performClick();
        pump(50);
    }

    /** The dialog shown last, while it shows; null otherwise. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog in front, once it shows. */
    public void answerDialog(int which) {
        // a progress dialog (an android.app.AlertDialog) has no buttons: wait for the one that asks
        if (!pumpUntil(() -> dialog() instanceof AlertDialog || (dialog() instanceof android.app.AlertDialog
                && !(dialog() instanceof android.app.ProgressDialog)), 10000))
            throw new AssertionError("no dialog to answer; in front: " + current());
        Dialog d = dialog();
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        pump(50);
    }

    /** The resumed activity on top, or null. */
    public Activity current() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing())
                return a;
        }
        return null;
    }

    public <T extends Activity> T waitFor(Class<T> cls, long ms) {
        if (!pumpUntil(() -> cls.isInstance(current()), ms))
            throw new AssertionError("waited " + ms + " ms for " + cls.getSimpleName() + ", in front: "
                    + (current() == null ? "nothing" : current().getClass().getSimpleName() + "\n" + visibleTexts(current())));
        return cls.cast(current());
    }

    /** Runs the app until cond holds (true) or ms of real time have passed (false). */
    public boolean pumpUntil(BooleanSupplier cond, long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        while (true) {
            step(0);
            if (cond.getAsBoolean())
                return true;
            if (System.nanoTime() > end)
                return false;
            step(20);
        }
    }

    /** Runs the app for ms of real time. */
    public void pump(long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        do {
            step(Math.min(20, Math.max(0, (end - System.nanoTime()) / 1000000L)));
        } while (System.nanoTime() < end);
    }

    /**
     * One turn of Android's part: services and activities the app asked for, finished activities
     * taken down, main looper run; then waits real time and moves the looper's clock on as much.
     */
    private void step(long waitMs) {
        boolean busy = true;
        for (int i = 0; busy && i < 50; i++) {
            busy = serviceRequests() | activityRequests();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (waitMs > 0) {
            long t0 = System.nanoTime();
            try {
                Thread.sleep(waitMs);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - t0));
        }
    }

    /**
     * Service calls: a started intent (it carries extras; the app's startService calls all do)
     * creates the service if needed and runs onStartCommand; a bind (Robolectric lists it with the
     * started ones, without extras) creates it if needed; stopService destroys it.
     */
    private boolean serviceRequests() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            any = true;
            ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
            if (c != null) {
                c.destroy();
                runningServices();
                prepare(intent.getComponent().getClassName());
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            any = true;
            Service s = service(intent);
            if (s != null && intent.getExtras() != null)
                s.onStartCommand(intent, 0, ++startId);
        }
        return any;
    }

    private Service service(Intent intent) {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))
            return null;
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = prepared.remove(name);
            services.put(name, c);
            log("creates " + intent.getComponent().getShortClassName());
            // onCreate straight on the main thread: ServiceController.create() would also run the
            // looper, and with it the pending service connection
            c.get().onCreate();
            runningServices();
        }
        return c.get();
    }

    /**
     * Robolectric hands a bind the binder registered for its intent at the time of the call, so
     * each service of the manifest stands ready (constructed, not yet created) with its binder
     * registered; it is created when the app first starts or binds it.
     */
    @SuppressWarnings("unchecked")
    private void prepare(String name) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            Intent bind = new Intent(app, cls);
            ServiceController<? extends Service> c = Robolectric.buildService(cls, bind);
            IBinder binder = null;
            for (Class<?> k = cls; binder == null && k != Service.class; k = k.getSuperclass())
                for (java.lang.reflect.Field f : k.getDeclaredFields())
                    if (IBinder.class.isAssignableFrom(f.getType()) && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                        binder = ReflectionHelpers.getField(c.get(), f.getName());
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
            prepared.put(name, c);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void prepareServices() {
        try {
            for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services)
                prepare(si.name);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void runningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Started activities are launched in the order started; finished ones are taken down. */
    private boolean activityRequests() {
        boolean any = false;
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null)
            started.add(intent);
        Collections.reverse(started);
        for (Intent i : started) {
            any = true;
            open(i);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                any = true;
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                if (top)
                    c.pause();
                if (top && !stack.isEmpty())
                    result(c.get(), stack.get(stack.size() - 1).get());
                if (top && !stack.isEmpty())
                    stack.get(stack.size() - 1).restart().start().resume();
                c.stop().destroy();
            }
        }
        return any;
    }

    /** An activity started for a result hands its result to the one that started it, as it finishes. */
    private static void result(Activity finished, Activity caller) {
        Object target;
        try {
            target = ReflectionHelpers.callInstanceMethod(shadowOf(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, finished.getIntent()));
        } catch (RuntimeException notStartedHere) {
            return;
        }
        if ((int) ReflectionHelpers.getField(target, "requestCode") >= 0)
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** How the driver answers the system's permission dialogs. */
    public boolean allowPermissions = true;

    /**
     * The system's permission dialog, answered as allowPermissions says; its result goes back
     * through the activity's result dispatch, which lets the activity ask again.
     */
    private void answerPermissions(Activity a, Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allowPermissions)
            shadowApp.grantPermissions(names);
        else
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        log((allowPermissions ? "allows " : "denies ") + Arrays.toString(names));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Android's start of an activity of this app: the one in front is paused, then stopped. */
    private Activity open(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && current() != null) {
            answerPermissions(current(), intent);
            return null;
        }
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            log("not an activity of the app, left to the system: " + intent);
            toSystem.add(intent);
            return null;
        }
        ActivityInfo info;
        Class<? extends Activity> cls;
        try {
            info = app.getPackageManager().getActivityInfo(cn, 0);
            cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new RuntimeException("activity not in the manifest or build: " + cn, e);
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack)
                c.get().finish();
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = 0; i < stack.size(); i++)
                if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing())
                    at = i;
            for (int i = at + 1; at >= 0 && i < stack.size(); i++)
                stack.get(i).get().finish();
            if (at >= 0 && !singleTop)
                stack.get(at).get().finish();
        }
        Activity top = current();
        if (top != null && top.getClass() == cls && singleTop) {
            activityRequests();
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            c.pause().newIntent(intent).resume();
            return c.get();
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below == inBackground)
            below = null;
        inBackground = null;
        if (below != null && !below.get().isFinishing())
            below.pause();
        log("opens " + cls.getSimpleName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.create().start().postCreate(null).resume();
        // the service connection (posted by bindService in onStart) must find its service
        serviceRequests();
        c.visible().windowFocusChanged(true);
        if (below != null && !below.get().isFinishing())
            below.stop();
        return c.get();
    }

    /**
     * The driver leaves the app with Home: the screen in front is paused and stopped, and the
     * system tells the app its UI is hidden. An activity the app starts later comes to the front.
     */
    public void home() {
        inBackground = stack.get(stack.size() - 1);
        inBackground.pause().stop();
        app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        step(0);
    }

    /** The dispatch server goes out of reach, until the app has seen its socket close. */
    public void serverDown() {
        server.stop();
        if (!pumpUntil(() -> !QUPService.getInstance().isConnectToServer(), 10000))
            throw new AssertionError("the app still counts itself connected");
    }

    /** The dispatch server is back, until the app has signed in to it again. */
    public void serverUp() {
        server.start();
        if (!pumpUntil(() -> QUPService.getInstance().isConnectToServer() && QUPService.getInstance().isAuthenticate, 30000))
            throw new AssertionError("the app did not sign in again");
    }

    /** The screen turns: the activity in front is built again from the state it saved. */
    public Activity rotate() {
        Activity a = stack.get(stack.size() - 1).recreate().get();
        step(0);
        return a;
    }

    /**
     * The texts of the shown TextViews (buttons, fields) of the activity, one per line, then those
     * of a dialog shown over it.
     */
    public String visibleTexts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("--- dialog ---\n");
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null)
                t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0)
                sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Draws the activity's window into target/&lt;name&gt;.png (needs @GraphicsMode(NATIVE)). */
    public File savePng(Activity a, String name) {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target", name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /** Takes the activities and services down and stops the stand-in. */
    public void stop() {
        try {
            takeDown();
        } finally {
            server.stop();
        }
    }

    /**
     * The process ends and the driver opens the app again: activities and services go down, the
     * socket closes, receivers and statics go; a new process makes the manifest's application
     * class afresh on the app's own context; what the app stored (preferences, database) stays.
     */
    public Activity restart() {
        takeDown();
        shadowApp.clearRegisteredReceivers();
        resetProcessStatics();
        android.app.ActivityThread thread = (android.app.ActivityThread) RuntimeEnvironment.getActivityThread();
        Object apk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        Context context = ReflectionHelpers.callStaticMethod(app.getBaseContext().getClass(), "createAppContext",
                ReflectionHelpers.ClassParameter.from(android.app.ActivityThread.class, thread),
                ReflectionHelpers.ClassParameter.from(apk.getClass(), apk));
        try {
            app = android.app.Instrumentation.newApplication(app.getClass(), context);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ReflectionHelpers.callInstanceMethod(context, "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, app));
        ReflectionHelpers.setField(apk, "mApplication", app);
        ReflectionHelpers.setField(thread, "mInitialApplication", app);
        RuntimeEnvironment.application = app;
        shadowApp = shadowOf(app);
        thread.getInstrumentation().callApplicationOnCreate(app);
        prepareServices();
        return launch();
    }

    private void takeDown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already down
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> c : services.values()) {
            for (java.lang.reflect.Field f : c.get().getClass().getDeclaredFields())
                if (f.getType() == io.socket.client.Socket.class && ReflectionHelpers.getField(c.get(), f.getName()) != null)
                    ((io.socket.client.Socket) ReflectionHelpers.getField(c.get(), f.getName())).close();
            c.destroy();
        }
        services.clear();
        runningServices();
        shadowApp.clearStartedServices();
        while (shadowApp.getNextStartedActivity() != null)
            ;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app and its libraries keep singletons in statics; Robolectric reuses its class loader
     * between tests, so a new test or restart() starts them afresh as a new process would.
     */
    private static void resetProcessStatics() {
        String[][] statics = {{"unnamed.AppPreferences", "instance"}, {"unnamed.DatabaseManager", "instance"},
                {"unnamed.LocationHelper", "instance"}, {"com.mivitra.taxidriver.client.core.service.QUPService", "instance"},
                {"com.tencent.map.geolocation.TencentLocationManager", "instance"}, {"unnamed.DialogHelper", "dialog"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}, {"ca.centrodyne.meter.BtMessageFactory", "context"},
                {"unnamed.AlertHelper", "mediaPlayer"}, {"unnamed.AlertHelper", "vibrator"}, {"unnamed.AnalyticsReporter", "server"},
                {"com.mivitra.taxidriver.client.feature.pickup.PickUpFragment", "pressArriveTime"}};
        BaseDriverActivity.current3GSignal = -1;
        BaseDriverActivity.current3GStatus = R.string.three_g_disconnect;
        BaseDriverActivity.currentGPSStatus = R.string.gps_strong;
        BaseDriverActivity.currentHWStatus = false;
        BaseDriverActivity.isProcessingDropOff = false;
        BaseDriverActivity.isProcessingHailing = false;
        BaseDriverActivity.isProcessingReceipt = false;
        BaseDriverActivity.isShowAdd = true;
        BaseDriverActivity.carInfoTrip = null;
        QUPService.ACTION_REGISTER = "register";
        DropOffFragment.isAmVisible = false;
        ReflectionHelpers.setStaticField(QUpNotificationManager.class, "connectionNotified", false);
        ReflectionHelpers.setStaticField(NavigationActivity.class, "factor", -1f);
        ReflectionHelpers.setStaticField(NotificationHandler.class, "pendingMessages", new android.util.SparseArray<List<String>>());
        for (String[] s : statics) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private final long t0 = System.nanoTime();

    private void log(String what) {
        System.out.printf("[harness %6.1f s] %s%n", (System.nanoTime() - t0) / 1e9, what);
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
