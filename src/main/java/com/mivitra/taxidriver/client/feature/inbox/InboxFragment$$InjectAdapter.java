package com.mivitra.taxidriver.client.feature.inbox;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.SocketFragment;

/**
 * Binding that injects the members of {@link InboxFragment}.
 */
public final class InboxFragment$$InjectAdapter extends Binding<InboxFragment> {
  /**
   * Resolved in attach; it must run before injectMembers or get.
   */
  private Binding<ActionBar> actionBarBinding;
  private Binding<SocketFragment> fragmentBinding;

  public InboxFragment$$InjectAdapter() {
    // Arguments are the provider key, the members key, not a singleton, and the injected class.
    super("com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", false, InboxFragment.class);
  }

  /**
   * Requests the bindings this adapter depends on.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    actionBarBinding = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", InboxFragment.class, getClass().getClassLoader());
    // Superclass members come from the DriverFragment members binding. It is marked as a library
    // binding and may have no injections.
    fragmentBinding = (Binding<SocketFragment>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", InboxFragment.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  /**
   * Adds the bindings this adapter depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectionsSet, Set<Binding<?>> dependencies) {
    dependencies.add(actionBarBinding);
    dependencies.add(fragmentBinding);
  }

  /**
   * Injects the action bar field, then the superclass members.
   */
  @Override
  public void injectMembers(InboxFragment object) {
    object.actionBar = actionBarBinding.get();
    // The superclass binding injects the inherited fields after the own field has been set.
    fragmentBinding.injectMembers(object);
  }

  /**
   * Creates a new fragment and injects its members.
   */
  @Override
  public InboxFragment get() {
    InboxFragment result = new InboxFragment();
    injectMembers(result);
    return result;
  }
}
