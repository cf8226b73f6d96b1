/*
 * Serves as the application entry point. It builds the Dagger object graph lazily from
 * createModules, injects itself in onCreate, then registers the injected LifecycleTracker for
 * component callbacks and as a listener for foreground and background events, whose handlers are
 * empty here. It also installs MultiDex in attachBaseContext and lazily builds an analytics
 * Tracker. Subclasses can override createModules to change which modules the graph is built from.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.rider.driver.R;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DriverApplication extends BtMeterApplication implements LifecycleTracker.LifecycleListener {

    @Inject LifecycleTracker lifecycleTracker;

    private ObjectGraph appGraph;
    private Tracker mTracker;

    public Tracker getTracker() {
        if (mTracker == null) {
            // The tracker is built on the first call from the global_tracker XML resource, and
            // later calls return the same instance.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }
    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes in secondary dex files load once startup
        // code runs.
        MultiDex.install(this);
    }
    @Override public void onCreate() {
        super.onCreate();

        // Initialize the dependency injection graph with modules for the app
        getAppGraph().inject(this);
        // lifecycleTracker is null until the inject call above fills it, so this step must stay
        // after it.
        setupLifecycleTracking();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Create a list of modules to be used for the app.
     */
    protected List<AppModule> createModules() {
        return Collections.singletonList(new AppModule(this));
    }
    /**
     * Setup the application for lifecycle tracking.
     */
    private void setupLifecycleTracking() {
        registerComponentCallbacks(lifecycleTracker);
        lifecycleTracker.registerListener(this);
    }
    @Override public void onAppEnteredForeground(Intent launchIntent) {
    }
    @Override public void onAppEnteredBackground() {
    }
    /**
     * Return the object graph for dependency injection.
     */
    public ObjectGraph getAppGraph() {
        if (appGraph == null) {
            // The first call builds the graph from the module list, and later calls reuse the same
            // graph.
            appGraph = ObjectGraph.create(createModules().toArray());
        }
        return appGraph;
    }
    public Context getContext() {
        // This works only after onCreate has injected lifecycleTracker.
        return lifecycleTracker.getContext();
    }
}
