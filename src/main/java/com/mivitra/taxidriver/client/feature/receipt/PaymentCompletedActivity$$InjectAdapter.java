package com.mivitra.taxidriver.client.feature.receipt;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

/**
 * Injects the dependencies of {@link PaymentCompletedActivity} defined by @Inject
 * annotations.
 *
 */
public final class PaymentCompletedActivity$$InjectAdapter extends Binding<PaymentCompletedActivity> {
  /**
   * Injects the activity's action bar and then its superclass members.
   */
  private Binding<ActionBar> actionBarAdapter;
  private Binding<BaseDriverActivity> activityAdapter;

  public PaymentCompletedActivity$$InjectAdapter() {
    // The second key, with the "members/" prefix, identifies the member-injection binding for this
    // class.
    super("com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", false, PaymentCompletedActivity.class);
  }

  /**
   * Associates the bindings of the injected fields and of the super class.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    actionBarAdapter = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", PaymentCompletedActivity.class, getClass().getClassLoader());
    // The superclass is requested through the DriverActivity members key, so its fields are
    // injected through that binding.
    activityAdapter = (Binding<BaseDriverActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", PaymentCompletedActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the member injection dependencies to the given set.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarAdapter);
    injectMembersBindings.add(activityAdapter);
  }

  /**
   * Creates a new instance and injects its members.
   */
  @Override public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the fields of the given instance.
   */
  @Override public void injectMembers(PaymentCompletedActivity object) {
    // The own field is set before the superclass members are injected.
    object.actionBar = actionBarAdapter.get();
    activityAdapter.injectMembers(object);
  }
}
