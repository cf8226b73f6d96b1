/*
 * Builds an AgreementActivity and fills its injected members for the dependency graph. attach must
 * run first: it looks up the ActionBar binding and the superclass members binding by their string
 * keys. getDependencies reports both bindings as member dependencies. get creates the activity
 * with its no-argument constructor and then calls injectMembers, which sets the activity's own
 * field and then hands the object to the superclass binding.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

/**
 * Binds the dependencies required to perform field and method injection for {@link
 * AgreementActivity}.
 */
public final class AgreementActivity$$InjectAdapter extends Binding<AgreementActivity> {
  private Binding<ActionBar> actionBar;
  private Binding<BaseDriverActivity> supertype;

  public AgreementActivity$$InjectAdapter() {
    // The first key is for providing the class and the second for injecting its members; the false
    // means the binding is not a singleton.
    super("com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", false, AgreementActivity.class);
  }

  @Override
  public void attach(dagger.internal.Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", AgreementActivity.class, getClass().getClassLoader());
    // This is a members-only binding for the key given, so it injects the parent class's fields
    // and never creates a new object.
    supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", AgreementActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AgreementActivity get() {
    AgreementActivity result = new AgreementActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AgreementActivity object) {
    object.actionBar = actionBar.get();
    // The own field is set first and the superclass fields after that, so one call fills the whole
    // object.
    supertype.injectMembers(object);
  }
}
