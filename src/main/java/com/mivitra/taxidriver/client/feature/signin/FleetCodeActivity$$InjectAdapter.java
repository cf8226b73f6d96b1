/*
 * Dagger binding that builds and fills a FleetCodeActivity. attach must run first, because both
 * binding fields stay null until it asks the linker for the ActionBar binding and for the parent
 * activity's members binding. getDependencies reports both as member-injection dependencies. get
 * constructs an activity and passes it to injectMembers, which sets actionBar and leaves the
 * parent's fields to the parent binding.
 */
package com.mivitra.taxidriver.client.feature.signin;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity>  {
  private Binding<ActionBar> actionBarBinding;
  private Binding<BaseDriverActivity> activityBinding;

  public FleetCodeActivity$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so every get call builds a fresh
    // activity.
    super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    activityBinding = (Binding<BaseDriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(activityBinding);
  }

  @Override
  public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FleetCodeActivity object) {
    object.actionBar = actionBarBinding.get();
    // Fields declared in the parent class are filled by the parent binding, after actionBar.
    activityBinding.injectMembers(object);
  }

}
