/*
 * A Dagger 1 module for the application graph, built around one DriverApplication. Each provider
 * is @Singleton, so the graph creates each object once: the application as Context, an event Bus
 * wrapped in MainThreadBus, a QUpRestAdapter, a LifecycleTracker, and a QUpNotificationManager
 * built from the Context, Bus and LifecycleTracker bindings. ActivityModule graphs add to this one
 * and share these instances.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

import unnamed.MainThreadBus;

/**
 * Provides application-level dependencies.
 */
@dagger.Module(injects = DriverApplication.class,
        library = true)
public class AppModule implements BaseModule {

    private final DriverApplication application;

    public AppModule(DriverApplication application) {
        this.application = application;
    }

    /**
     * Allow the application context to be injected as the type {@link android.content.Context}.
     */
    @Provides
    @Singleton
    Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    Bus provideBus() {
        Bus bus = new Bus();
        // Only the MainThreadBus wrapper is handed out; the plain Bus is never bound on its own.
        return new MainThreadBus(bus);
    }

    @Provides
    @Singleton
    QUpRestAdapter provideLocationRestAdapter() {
        return new QUpRestAdapter();
    }

    @Provides
    @Singleton
    QUpNotificationManager provideQUpNotificationManager(Context context,
                                                    Bus eventBus,
                                                    LifecycleTracker tracker) {
        return new QUpNotificationManager(context, eventBus, tracker);
    }

    @Provides
    @Singleton
    LifecycleTracker provideLifecycleTracker() {
        return new LifecycleTracker();
    }
}
