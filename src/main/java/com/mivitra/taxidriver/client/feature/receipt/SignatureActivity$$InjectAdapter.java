/*
 * Dagger binding that builds a SignatureActivity and fills its injected members. attach must run
 * first; it resolves the ActionBar binding and the members binding for DriverActivity.
 * injectMembers then sets actionBar and passes the object to that supertype binding, so inherited
 * fields are injected too.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;

public final class SignatureActivity$$InjectAdapter extends Binding<SignatureActivity> {
  private Binding<ActionBar> actionBar;

  private Binding<BaseDriverActivity> supertype;

  public SignatureActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", false, SignatureActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    actionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignatureActivity.class, getClass().getClassLoader());
    // Requested as a members-only binding of the parent class, so that class's adapter fills the
    // inherited fields.
    supertype = (Binding<BaseDriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", SignatureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(actionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignatureActivity get() {
    SignatureActivity result = new SignatureActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignatureActivity object) {
    object.actionBar = actionBar.get();
    // Runs after this class's own field is set.
    supertype.injectMembers(object);
  }

}
