/*
 * Registers ActivityModule's two provider methods with the Dagger 1 binding graph under string
 * keys. The constructor gives the framework the module class and the INJECTS keys. getBindings
 * then contributes one adapter per provider, keyed by the provided type. Each adapter's get calls
 * the matching method on the module instance it was built with. Neither provider takes arguments,
 * so neither adapter has an attach or dependency step.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.ModuleAdapter;
import dagger.internal.BindingsGroup;

import android.content.Context;
import android.support.v7.app.ActionBar;

import dagger.internal.ProvidesBinding;


/**
 * A manifest of {@link Module}s loaded by {@link Injector}s.
 *
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Each entry is "members/" followed by a class name, the key form under which that class's
   * member injection is looked up. The list mirrors the injects array on ActivityModule.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.drop.NavigationActivity", "members/com.mivitra.taxidriver.client.feature.profile.ShiftActivity", "members/com.mivitra.taxidriver.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity", "members/com.mivitra.taxidriver.client.feature.splash.SplashActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.feature.update.UpdateActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.home.SelectCarActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity", "members/com.mivitra.taxidriver.client.core.utils.PrintUtils", "members/com.mivitra.taxidriver.client.feature.report.ReportActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity", "members/com.mivitra.taxidriver.client.feature.report.SettlementActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.credit.TopUpActivity", "members/com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity", "members/com.mivitra.taxidriver.client.feature.documents.DocumentDetailActivity" };
  /**
   * Both class arrays are empty, so this adapter pulls in no other modules or classes.
   */
  private static final Class<?>[] INCLUDES = {  };
  private static final Class<?>[] TYPESETS = {  };


  public ActivityModule$$ModuleAdapter() {
    super(com.mivitra.taxidriver.client.core.app.ActivityModule.class, INJECTS, INCLUDES, false, TYPESETS, true, true);
  }

  @Override public void getBindings(BindingsGroup map, ActivityModule module) {
    // The activity context is bound under the bare Context key, apart from the application
    // context, which AppModule's adapter binds under a key qualified with ForApp.
    map.contributeProvidesBinding("android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    // The ActionBar is bound under its class name, so an injected ActionBar comes from this
    // activity's module.
    map.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link ActivityModule#provideActivityContext()}.
   */
  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context>
      {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      // The true argument marks the binding as singleton, matching @Singleton on
      // provideActivityContext, and the last two strings name the module and the method.
      super("android.content.Context", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActivityContext");
      this.module = module;
      // Marks the binding as library, matching library = true on the module.
      setLibrary(true);
    }

    @Override public Context get() {
      // Calls straight through to the module, which hands back the activity itself.
      return module.provideActivityContext();
    }
  }

  /**
   * A {@link ProvidesBinding @Provides} method for {@link ActivityModule#provideActionBar()}.
   */
  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar>
      {
    private final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      // Same key, singleton and library setup as the context binding, here for the ActionBar type.
      super("android.support.v7.app.ActionBar", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(true);
    }

    @Override public ActionBar get() {
      // Returns the activity's support action bar as it stands when the binding is first resolved.
      return module.provideActionBar();
    }
  }
}
