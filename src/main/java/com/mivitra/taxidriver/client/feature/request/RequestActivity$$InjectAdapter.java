/*
 * Fills RequestActivity's injected fields. attach looks up the ActionBar binding and the members
 * binding registered under the superclass key. injectMembers sets actionBar and then lets the
 * superclass binding inject the inherited fields. attach must run before get or injectMembers,
 * because both bindings stay null until then.
 */
package com.mivitra.taxidriver.client.feature.request;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

public final class RequestActivity$$InjectAdapter extends Binding<RequestActivity> {
  private Binding<android.support.v7.app.ActionBar> actionBar;
  private Binding<BaseDriverActivity> activity;

  public RequestActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", false, RequestActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<android.support.v7.app.ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", RequestActivity.class, getClass().getClassLoader());
    activity = (Binding<BaseDriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", RequestActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(activity);
  }

  @Override
  public RequestActivity get() {
    // A new instance is created and injected at once, so callers of get always receive a fully
    // populated activity.
    RequestActivity result = new RequestActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RequestActivity object) {
    // The activity's own field is set first; the superclass binding then injects inherited members
    // into the same object.
    object.actionBar = actionBar.get();
    activity.injectMembers(object);
  }
}
