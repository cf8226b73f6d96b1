/*
 * Registers AppModule's five providers with Dagger 1 under string keys: the application Context
 * under a ForApp-qualified key, and Bus, QUpRestAdapter, QUpNotificationManager and
 * LifecycleTracker under their class names. Four adapters simply call their module method. The
 * notification manager adapter has dependencies, so the linker first calls attach to look up its
 * three bindings by key and getDependencies to report them, and only then can get build the
 * manager from their values.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;
import dagger.internal.BindingsGroup;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.internal.Linker;
import dagger.internal.ProvidesBinding;

import java.util.Set;


/**
 * A manifest of {@link Module}s loaded by {@link Injector}s.
 *
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * DriverApplication is the only class whose members this module injects.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.core.app.DriverApplication" };
  private static final Class<?>[] INCLUDES = {  };
  private static final Class<?>[] TYPESETS = {  };


  public AppModule$$ModuleAdapter() {
    super(com.mivitra.taxidriver.client.core.app.AppModule.class, INJECTS, INCLUDES, false, TYPESETS, true, true);
  }

  @Override public void getBindings(BindingsGroup map, AppModule module) {
    // The qualifier in the key keeps the application Context apart from the unqualified Context
    // bound by ActivityModule, so a request must carry the same ForApp qualifier to receive it.
    map.contributeProvidesBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxidriver.library.network.QUpRestAdapter", new ProvideLocationRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", new ProvideLifecycleTrackerProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link AppModule#provideApplicationContext()}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      // The true argument marks the binding as singleton, matching @Singleton on the module
      // method.
      super("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link AppModule#provideBus()}.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus>
      {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      super("com.squareup.otto.Bus", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public Bus get() {
      return module.provideBus();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link AppModule#provideLocationRestAdapter()}.
   */
  public static final class ProvideLocationRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter>
      {
    private final AppModule module;

    public ProvideLocationRestAdapterProvidesAdapter(AppModule module) {
      super("com.mivitra.taxidriver.library.network.QUpRestAdapter", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLocationRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public QUpRestAdapter get() {
      return module.provideLocationRestAdapter();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link AppModule#provideQUpNotificationManager(Context, Bus, LifecycleTracker)}.
   */
  public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager>
      {
    private final AppModule module;
    private Binding<Context> contextBinding;
    private Binding<Bus> busBinding;
    private Binding<LifecycleTracker> trackerBinding;

    public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideQUpNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // These keys are the same strings registered in getBindings above, so the manager receives
      // this module's application Context, Bus and LifecycleTracker. The casts are unchecked and
      // rely on each key naming the matching type.
      contextBinding = (Binding<Context>) linker.requestBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
      busBinding = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
      trackerBinding = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", AppModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
      // Reporting all three bindings lets the graph check that they exist before this binding is
      // used.
      get.add(contextBinding);
      get.add(busBinding);
      get.add(trackerBinding);
    }

    @Override public QUpNotificationManager get() {
      // The values are fetched at call time, so attach must have run first, or the binding fields
      // are still null.
      return module.provideQUpNotificationManager(contextBinding.get(), busBinding.get(), trackerBinding.get());
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link AppModule#provideLifecycleTracker()}.
   */
  public static final class ProvideLifecycleTrackerProvidesAdapter extends ProvidesBinding<LifecycleTracker>
      {
    private final AppModule module;

    public ProvideLifecycleTrackerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxidriver.client.core.app.LifecycleTracker", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLifecycleTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override public LifecycleTracker get() {
      return module.provideLifecycleTracker();
    }
  }
}
