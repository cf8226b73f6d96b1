/*
 * Dagger binding that builds MessagesActivity and fills its injected members. attach must run
 * first: it asks the linker for the ActionBar binding and for the members binding keyed by
 * DriverActivity. injectMembers sets actionBar and then lets the parent binding inject the
 * inherited fields. get creates a new activity with the no-argument constructor and injects it.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> {
  private Binding<ActionBar> actionBarBinding;

  private Binding<BaseDriverActivity> activityBinding;

  public MessagesActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", false, MessagesActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
    // Looked up by the "members/" key for DriverActivity, so this binding supplies only member
    // injection for the inherited fields.
    activityBinding = (Binding<BaseDriverActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", MessagesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported only as member-injection dependencies, because the activity is
    // created with its no-argument constructor.
    injectMembersBindings.add(actionBarBinding);
    injectMembersBindings.add(activityBinding);
  }

  @Override
  public MessagesActivity get() {
    MessagesActivity result = new MessagesActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagesActivity object) {
    object.actionBar = actionBarBinding.get();
    // The activity's own field is set first; the inherited fields are then filled by the parent
    // binding.
    activityBinding.injectMembers(object);
  }
}
