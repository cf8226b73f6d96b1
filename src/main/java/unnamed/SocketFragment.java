/*
 * Base fragment for screens that talk to the server over a socket through a host
 * BaseDriverActivity. onCreateView injects dependencies, registers on the event bus, inflates the
 * subclass layout, binds views and fills the bottom status row. onDestroyView undoes all of this.
 * The helper methods forward to the host activity and return defaults or do nothing while the
 * activity reference is null. Socket responses may arrive on any thread: onSocketAbstractResponse
 * moves them to the UI thread and passes them to onSocketResponse only while the view is alive and
 * bound. The lifecycleState field and unbinder are the shared flags for that check.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources.Theme;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.squareup.otto.Bus;
import com.stripe.android.R;

import javax.inject.Inject;

/**
 * Template Fragment: gọi socket chung
 * @see BaseDriverActivity
 **/
public abstract class SocketFragment extends Fragment implements SocketResponseListener {
    /**
     * Filled by activity.inject in onCreateView, which must run before the bus.register call
     * there. onDestroyView unregisters it, so each view creation pairs with one unregister.
     */
    @Inject public Bus bus;

    /**
     * Runtime subclass name; onResume strips "Fragment" from it for the analytics screen name,
     * e.g. "SettingsFragment" becomes "Settings".
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Set in onCreateView and nulled in onDestroyView. Every helper checks it, so calls made after
     * the view is gone do nothing.
     */
    private BaseDriverActivity activity;
    /**
     * Non-null only between binding and onDestroyView; response delivery treats it as the "views
     * are bound" flag.
     */
    private Unbinder unbinder;
    /**
     * Holds runAsync subscriptions. clear() in onDestroyView disposes them so callbacks do not
     * touch released views, and the container stays reusable if the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleState = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseDriverActivity; any other activity throws ClassCastException
        // here.
        activity = (BaseDriverActivity) getActivity();
        activity.inject(this);

        // Every screen except HomeFragment recolors the action bar with the theme's colorPrimary.
        // resolveAttribute with resolveRefs=true leaves the resolved color in typedValue.data.
        if (!(this instanceof HomeFragment)) {
            TypedValue typedValue = new TypedValue();
            Theme theme = activity.getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(typedValue.data));
            }
        }
        // The fragment's own view is not inflated yet, so this searches the activity's hierarchy.
        if (findView(com.mivitra.rider.driver.R.id.viewHeading) != null) {
            findView(com.mivitra.rider.driver.R.id.viewHeading)
                    .setBackgroundColor(resolveColor(com.mivitra.rider.driver.R.color.colorDivider));
        }
        bus.register(this);
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // Resetting to 1 clears the 5 left by an earlier onDestroyView, so responses are delivered
        // again for the new view.
        lifecycleState = 1;
        updateStatusViews(view);
        return view;
    }

    /**
     * Emits a single dummy item on the schedulers from RxSchedulers.apply and runs the callback
     * once for it. Exceptions thrown by the callback reach ErrorLogger through the error consumer.
     */
    protected void runAsync(final Callback callback) {
        disposables.add(
                Observable.create(emitter -> {
                    emitter.onNext("");
                    emitter.onComplete();
                })
                        .compose(RxSchedulers.apply())
                        .subscribe(s -> callback.call(), ErrorLogger::printStackTrace));
    }

    /**
     * With no activity this returns the resource id unchanged rather than a resolved color value.
     */
    protected final int resolveColor(int colorId) {
        if (activity != null) {
            return ContextCompat.getColor(activity, colorId);
        }
        return colorId;
    }

    /**
     * Searches the whole activity hierarchy, not just this fragment's view. Returns null when
     * detached or when the id is absent.
     */
    protected View findView(int viewId) {
        View view = null;
        if (activity != null) {
            view = activity.findViewById(viewId);
        }
        return view;
    }

    public abstract int getLayoutId();

    /**
     * Builds each status line as a label string plus the status string chosen by the activity's
     * static fields, then renders it as HTML. Any exception, such as a missing TextView, is logged
     * so a layout without these views does not crash.
     */
    protected void updateStatusViews(View view) {
        try {
            LinearLayout llLayout = findStatusLayout(view);
            if (activity != null && llLayout != null) {
                //3g
                TextView tv3G = (TextView) llLayout.findViewById(com.mivitra.rider.driver.R.id.tv3G);
                tv3G.setText(Html.fromHtml(getString(com.mivitra.rider.driver.R.string.three_g) + getString(BaseDriverActivity.current3GStatus)));

                //GPS
                TextView tvGPS = (TextView) llLayout.findViewById(com.mivitra.rider.driver.R.id.tvGPS);
                tvGPS.setText(Html.fromHtml(getString(com.mivitra.rider.driver.R.string.gps) + getString(BaseDriverActivity.currentGPSStatus)));

                //Hardware
                TextView tvMeter = (TextView) llLayout.findViewById(com.mivitra.rider.driver.R.id.tvMeter);
                DatabaseManager db = DatabaseManager.getInstance(activity);

                // The meter row is shown when the database reports a hardware meter.
                // currentHWStatus then picks the connected or disconnected text; otherwise the row
                // is removed with GONE.
                if (db.getHardwareMeter() || "unicabdriver".equalsIgnoreCase("taxigroupdriver") || "unicabdriver".equalsIgnoreCase("taxigroupdrivermobile")) {
                    tvMeter.setVisibility(View.VISIBLE);
                    if (BaseDriverActivity.currentHWStatus) {
                        tvMeter.setText(Html.fromHtml(getString(com.mivitra.rider.driver.R.string.meter) + getString(com.mivitra.rider.driver.R.string.meter_connect)));
                    } else {
                        tvMeter.setText(Html.fromHtml(getString(com.mivitra.rider.driver.R.string.meter) + getString(com.mivitra.rider.driver.R.string.meter_disconnect)));
                    }
                } else {
                    llLayout.findViewById(com.mivitra.rider.driver.R.id.tvMeter).setVisibility(View.GONE);
                }
            }
        } catch (final Exception e) {
            ErrorLogger.printStackTrace(e);
        }
    }

    /**
     * Returns null when the layout has no status bar; updateStatusViews then skips all updates.
     */
    private LinearLayout findStatusLayout(View view) {
        LinearLayout llLayout = null;
        try {
            llLayout = (LinearLayout) view.findViewById(com.mivitra.rider.driver.R.id.ll_status_bottom);
        } catch (Exception e) {
            ErrorLogger.printStackTrace(e);
        }
        return llLayout;
    }

    // 1 created, 2 started, 3 resumed, 5 view destroyed
    protected int lifecycleState = -1;

    /**
     * Marks the fragment resumed and reports a screen view named from TAG. It then registers
     * analytics with the server from preferences; both steps are skipped while no activity is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 3;

        if (activity != null) {
            //Get tracker.
            DriverApplication application = (DriverApplication) activity.getApplication();
            if (application != null) {
                Tracker t = application.getTracker();

                //Set screen name.
                t.setScreenName(TAG.replace("Fragment", ""));

                //Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
            AnalyticsReporter.register(activity, AppPreferences.getInstance(activity).getServer());
        }


    }

    /**
     * The activity is cleared and state set to 5 first, so UI runnables already queued by
     * onSocketAbstractResponse find the fragment gone. Subscriptions are then disposed, views
     * unbound and the bus unregistered to balance onCreateView.
     */
    @Override
    public void onDestroyView() {
        activity = null;
        lifecycleState = 5;
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        bus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleState = 2;
    }

    /**
     * Uses getActivity() rather than the cached field. With FLAG_ACTIVITY_CLEAR_TOP, if the target
     * already runs in the task, the activities above it are finished.
     */
    protected final void openActivity(Class<? extends BaseDriverActivity> activityClazz) {
        Intent intent = new Intent(getActivity(), activityClazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected final void setTitleRes(int titleRes) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(titleRes);
            }
        }
    }

    protected final void setActionBarTitle(String title) {

        if(activity != null){
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

    }

    /**
     * Events posted while no activity is set are silently dropped.
     */
    protected final void postEvent(Object object) {
        if (activity != null) {
            activity.postEvent(object);
        }
    }

    protected final void callSocket(SocketRequest request) {
        if (activity != null) {
            activity.callSocket(request);
        }
    }

    protected final void showMessage(String message) {
        if (activity != null) {
            activity.pickUp(message);
        }
    }

    /**
     * Returns 0 when detached, and likewise null from getHardwareName; callers cannot tell this
     * apart from a real state of 0.
     */
    protected int getHardwareState() {
        int state = 0;
        if (activity != null) {
            state = activity.getHardwareConnectionState();
        }
        return state;
    }

    public String getHardwareName(){
        String hardwareName = null;
        if (activity != null) {
            hardwareName = activity.getHardwareName();
        }
        return hardwareName;
    }

    /**
     * The listener is handed to the activity's location request; the result is null when detached
     * or when the activity has no location to return.
     */
    protected Location getLocation(SocketResponseListener listener) {
        Location location = null;
        if (activity != null) {
            location = activity.requestLocation(listener);
        }
        return location;
    }

    protected Location getCurrentLocation() {
        Location location = null;
        if (activity != null) {
            location = activity.getLastLocation();
        }
        return location;
    }

    /**
     * May be called off the UI thread. A failed response queues an error toast, then the response
     * itself is queued after it, so the toast shows first. Both runnables re-check state when they
     * run because the view can be destroyed between posting and running.
     */
    @Override
    public void onSocketAbstractResponse(final String action, final SocketResponse socketResponse) {
        if (activity != null) {
            if (!socketResponse.isSuccess()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lifecycleState != 5) {
                            if (unbinder != null) {
                                DialogHelper.showToast(activity, com.mivitra.rider.driver.R.string.error_connection, false);
                            }
                        }
                    }
                });
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lifecycleState != 5) {
                        if (unbinder != null) {
                            onSocketResponse(action, socketResponse);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called on the UI thread and only while the view is bound, so subclasses may touch views
     * directly.
     */
    public abstract void onSocketResponse(String action, SocketResponse response);
}
