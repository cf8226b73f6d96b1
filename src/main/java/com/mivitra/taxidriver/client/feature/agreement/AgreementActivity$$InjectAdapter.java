package com.mivitra.taxidriver.client.feature.agreement;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.BaseDriverActivity;
import unnamed.InjectBinding;

/**
 * Binds the dependencies required to perform field and method injection for {@link
 * AgreementActivity}.
 */
public final class AgreementActivity$$InjectAdapter extends InjectBinding<AgreementActivity> {
  private InjectBinding<ActionBar> actionBar;
  private InjectBinding<BaseDriverActivity> supertype;

  public AgreementActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", false, AgreementActivity.class);
  }

  @Override
  public void attach(dagger.internal.Linker linker) {
    actionBar = (InjectBinding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", AgreementActivity.class, getClass().getClassLoader());
    supertype = (InjectBinding<BaseDriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", AgreementActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<InjectBinding<?>> getBindings, Set<InjectBinding<?>> injectMembersBindings) {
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
    supertype.injectMembers(object);
  }
}
