/*
 * Dagger binding that creates and member-injects HomeFragment. attach must run first to resolve
 * the ActionBar binding and the inherited members binding; getDependencies then reports both to
 * the graph. get builds a fragment with the no-argument constructor and fills it through
 * injectMembers.
 */
package com.mivitra.taxidriver.client.feature.home;

import dagger.internal.Binding;

import android.support.v7.app.ActionBar;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.SocketFragment;

public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> {
    private Binding<ActionBar> actionBarBinding;
    private Binding<SocketFragment> superBinding;

    public HomeFragment$$InjectAdapter() {
        // Not a singleton, so each get call yields a new fragment.
        super("com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", false, HomeFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        actionBarBinding = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", HomeFragment.class, getClass().getClassLoader());
        superBinding = (Binding<SocketFragment>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(actionBarBinding);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public HomeFragment get() {
        HomeFragment result = new HomeFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(HomeFragment object) {
        object.actionBar = actionBarBinding.get();
        // The fragment's own field is set first, then the inherited members binding fills the
        // superclass's injected fields.
        superBinding.injectMembers(object);
    }
}
