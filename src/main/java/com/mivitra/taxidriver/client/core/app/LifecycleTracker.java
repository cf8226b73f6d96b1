package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground. Each driver screen reports itself in onResume; the
 * app counts as backgrounded when the system says its UI is hidden (onTrimMemory with
 * TRIM_MEMORY_UI_HIDDEN or more). Listeners hear of both changes. The last resumed screen is kept
 * weakly and handed out by getContext, so services can reach the screen in front.
 */
public class LifecycleTracker implements ComponentCallbacks2 {

    public interface LifecycleListener {
        void onAppEnteredForeground(Intent launchIntent);

        void onAppEnteredBackground();
    }

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile boolean appIsInForeground;
    private volatile long foregroundStartTime;

    public void registerListener(LifecycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Called from every driver screen's onResume with the intent that started it. The first
     * resume after the app was in the background starts a foreground period.
     */
    public void onActivityResumed(Intent intent, Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (!appIsInForeground) {
            appIsInForeground = true;
            foregroundStartTime = System.currentTimeMillis();
            for (LifecycleListener listener : listeners) {
                listener.onAppEnteredForeground(intent);
            }
        }
    }

    /**
     * The last resumed screen, or null when none was resumed yet or it has been collected.
     */
    public Context getContext() {
        return currentActivity.get();
    }

    public boolean isAppIsInForeground() {
        return appIsInForeground;
    }

    /**
     * When the current foreground period began, in milliseconds since the epoch (0 before the
     * first one).
     */
    public long getForegroundStartTime() {
        return foregroundStartTime;
    }

    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_UI_HIDDEN && appIsInForeground) {
            appIsInForeground = false;
            for (LifecycleListener listener : listeners) {
                listener.onAppEnteredBackground();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
