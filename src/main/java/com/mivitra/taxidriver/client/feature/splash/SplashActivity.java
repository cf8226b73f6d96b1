/*
 * Serves as the driver app's startup screen, deciding which screen opens next. On Android M and
 * later, onCreate first asks to exempt the app from battery optimizations. It then closes at once
 * if another driver screen is already active. Once fine location is granted and the location
 * provider check passes, a 3 second timer calls startAfterSplash, which checks the stored fleet id
 * with the server and either starts QUPService or sends the driver to sign-in. Replies delivered
 * to onSocketResponse pick the next screen by returnCode. onPause disposes both pending
 * subscriptions, so each resume restarts the delay from scratch.
 */
package com.mivitra.taxidriver.client.feature.splash;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEvent;
import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.ErrorLogger;
import unnamed.FleetApi;
import unnamed.JsonRequestBuilder;
import unnamed.LocationUtils;
import unnamed.RxSchedulers;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.UserInfo;
import unnamed.NumberFormatter;

public class SplashActivity extends BaseDriverActivity {

    /**
     * Pending delayed call to startAfterSplash; replaced by scheduleSplash and disposed in
     * onPause.
     */
    private Disposable timerSubscription;
    /**
     * In-flight fleet code check; disposed in onPause so its callbacks do not run after the
     * activity pauses.
     */
    private Disposable fleetCheckSubscription;

    @SuppressLint("BatteryLife")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isIgnoringBatteryOptimizations and the matching settings action exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            String name = getPackageName();
            if (pm != null && !pm.isIgnoringBatteryOptimizations(name)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The package URI makes the system prompt target this app rather than open the
                    // general settings list.
                    intent.setData(Uri.parse("package:" + name));
                    startActivity(intent);
                } catch (Throwable t) {
                    // Unable to show battery whitelist on this device
                }
            }
        }

        // If the tracked context is another driver screen, the app is already running, so the
        // splash finishes instead of repeating startup; that screen's intent is relaunched first
        // only when its state is 5.
        Context activeContext = lifecycleTracker.getContext();
        // RequestActivity and another SplashActivity are excluded, so startup continues normally
        // when either is the active context.
        if (activeContext != null && !(activeContext instanceof RequestActivity) && !(activeContext instanceof SplashActivity)) {
            BaseDriverActivity activity = (BaseDriverActivity)activeContext;

            if (activity.getState() == 5) {
                startActivity(activity.getIntent());
            }
            finish();
        }
    }

    /**
     * Restarts the startup delay: any pending timer is disposed first so only one delayed
     * startAfterSplash call can be outstanding.
     */
    private void scheduleSplash(long delay) {
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
        // Observable.timer emits once after the delay on RxJava's computation scheduler, not the
        // main thread; errors are only logged.
        timerSubscription = Observable
                .timer(delay, TimeUnit.MILLISECONDS)
                .subscribe(time -> startAfterSplash(), ErrorLogger::printStackTrace);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.splash_activity;
    }

    /**
     * With a stored fleet id the server must confirm it before the service starts; with no fleet
     * id the service is started directly.
     */
    private void startAfterSplash() {
        if (!TextUtils.isEmpty(AppPreferences.getInstance(this).getFleetId())) {
            // Check for fleet code changes
            Map<String, String> data = new HashMap<>();
            data.put("fleetId", AppPreferences.getInstance(this).getFleetId());
            fleetCheckSubscription = QUpRestAdapter.createApi(this, FleetApi.class)
                    .checkFleetCode(data)
                    .compose(RxSchedulers.apply())
                    .subscribe(response -> {
                        if (response != null && response.getReturnCode() == 200) {
                            UserInfo userinfo = DatabaseManager.getInstance(this).getUserInfo();
                            // This must be computed before addPasswordSetting overwrites the
                            // stored flag; for example stored false and server true gives false,
                            // which forces sign-in with password=true.
                            boolean passwordUnchanged = AppPreferences.getInstance(this).isPasswordRequire() == response.isPassword();
                            AppPreferences.getInstance(this).addPasswordSetting(response.isPassword());
                            AppPreferences.getInstance(this).addSMSVerify(response.isSmsVerifyDriver());
                            AppPreferences.getInstance(this).addRegBy(response.getRegBy());

                            // Sign-in is skipped only when a user is stored and the password rule
                            // has not changed.
                            if (userinfo != null && passwordUnchanged) {
                                // start service
                                Intent intent = new Intent(this, QUPService.class);
                                intent.putExtra("startByUser", true);
                                startService(intent);

                            } else {
                                Intent i = new Intent(this, SignInActivity.class);
                                i.putExtra("password", response.isPassword());
                                // CLEAR_TOP reuses an existing SignInActivity in the task,
                                // removing activities above it.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }

                        } else {
                            // A null or non-200 reply only shows a toast; no retry is scheduled
                            // and the splash stays open.
                            DialogHelper.showToast(this, R.string.error_input_fleet_code_invalid, false);
                        }
                    }, e -> {
                        // On a network error, cancel closes the splash, and try again reruns
                        // startAfterSplash after 1 second.
                        DialogHelper.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, this::finish, () -> scheduleSplash(1000));
                    });

        } else {
            // start service
            Intent intent = new Intent(this, QUPService.class);
            // Set with the same startByUser extra as in the fleet-check branch.
            intent.putExtra("startByUser", true);
            startService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without fine location permission nothing is scheduled and the splash waits. Request code
        // 1170 is the one onActivityResult checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationUtils.isProviderEnabled(this, 1170,
                    () -> scheduleSplash(3000)
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request location service
        if (requestCode == 1170) {
            // Refusing location shuts the app down: the service is stopped and System.exit(0) ends
            // the whole process.
            if (resultCode == RESULT_CANCELED) {
                finish();
                stopService(new Intent(this, QUPService.class));
                System.runFinalization();
                System.exit(0);

            } else {
                // Location accepted, so the full 3 second delay is restarted.
                scheduleSplash(3000);
            }
        }
    }

    @Override
    public void onPause() {
        // Both subscriptions are cancelled here, and onResume schedules the timer again.
        super.onPause();
        // cancel loading
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
        if (fleetCheckSubscription != null && !fleetCheckSubscription.isDisposed()) {
            fleetCheckSubscription.dispose();
        }
    }

    private void disconnectSocket(){
        // Force call socket disconnect
        SocketRequest disconnectRequest = new SocketRequest("disconnect", 5, null);
        // Sent with mode 5 and no listener, so no reply is handled here.
        callSocket(disconnectRequest);
    }

    @Override
    public void onSocketResponse(String eventName, SocketResponse response) {
        try {
            // Unsuccessful replies are ignored, leaving the splash as it is.
            if (!response.isSuccess()) return;
            // A missing returnCode or field throws JSONException, which is only logged below.
            JSONObject message = (JSONObject)response.getModel();
            switch(message.getInt("returnCode")){
                case -1: // connection error
                    // The dialog is posted to the UI thread because this callback may arrive off
                    // it.
                    runOnUiThread(this::showConnectionErrorDialog);
                    break;
                case 0: // eh, server unavailable
                    disconnectSocket();
                    DialogHelper.showMessage(this, R.string.server_unavailable, this::finish);
                    break;
                case 1: // ok
                {
                    String current = message.getString("currentRev");
                    // The optional update screen opens only if currentRev compares older against
                    // 4.6.2100 and the reminder has not been shown yet. Unlike the other cases,
                    // this one keeps the socket connected.
                    if (NumberFormatter.isOlderVersion(current, "4.6.2100") && !AppPreferences.getInstance(this).isUpdateAppReminded()) {
                        // update app
                        Intent intent = new Intent(this, UpdateActivity.class);
                        intent.putExtra("from", 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else if (TextUtils.isEmpty(DatabaseManager.getInstance(this).getPlateNumber())) {
                        // select car
                        startActivityOf(SelectCarActivity.class);
                    } else {
                        startActivityWithEvent(QUpMainActivity.class,
                                new AppEvent(1)
                        );
                    }
                    // All three branches close the splash after starting their screen.
                    finish();
                    break;
                }
                // The forced update opens UpdateActivity without the "from" extra used by the
                // optional prompt.
                case 7: // need a forced update
                    disconnectSocket();
                    startActivityOf(UpdateActivity.class);
                    finish();
                    break;
                case 10: // error
                    disconnectSocket();
                    // Shows the server-supplied text instead of a fixed string resource.
                    DialogHelper.showMessage(this, message.getString("msg"), this::finish);
                    break;
                case 6: // maintenance
                    disconnectSocket();
                    DialogHelper.showMessage(this, R.string.server_maintenance, this::finish);
                    break;
                case 11: // password is required
                {
                    disconnectSocket();
                    // The requirement is persisted first, so the next fleet check compares against
                    // true.
                    AppPreferences.getInstance(this).addPasswordSetting(true);
                    Intent i = new Intent(this, SignInActivity.class);
                    i.putExtra("password", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                    break;
                case 8:
                    // Code 8 only disconnects; the splash stays open with no dialog.
                    disconnectSocket();
                    break;
                default:
                    // Any other code wipes the stored user, then routes to fleet code entry when
                    // no fleet id is stored, else to sign-in.
                    disconnectSocket();
                    QUPService.clearAllUserInfo(this);
                    if (TextUtils.isEmpty(AppPreferences.getInstance(this).getFleetId())) {
                        startActivityOf(FleetCodeActivity.class);
                    } else {
                        startActivityOf(SignInActivity.class);
                    }
                    finish();
                    break;
            }
        } catch (JSONException e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Cancel disconnects and closes. Try again re-registers on the socket using the stored user
     * info.
     */
    private void showConnectionErrorDialog(){
        DialogHelper.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again,
                () -> {
                    disconnectSocket();
                    finish();
                }, () -> {
                    // registration type 1 means registered with username
                    boolean withUsername = AppPreferences.getInstance(SplashActivity.this).getRegBy() == 1;
                    // ACTION_REGISTER is a static shared with QUPService, so it is set before the
                    // request is built.
                    QUPService.ACTION_REGISTER = withUsername ? "registerUsername" : "register";
                    JSONObject message = JsonRequestBuilder.getJSONAuthorise(DatabaseManager.getInstance(SplashActivity.this).getUserInfo(), withUsername, this);

                    SocketRequest request = new SocketRequest(message, QUPService.ACTION_REGISTER, this);
                    request.setMode(4);

                    callSocket(request);
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash directly.
        finish();
    }
}
