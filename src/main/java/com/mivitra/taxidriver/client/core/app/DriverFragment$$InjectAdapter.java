package com.mivitra.taxidriver.client.core.app;

import dagger.internal.Binding;

import com.squareup.otto.Bus;

import dagger.internal.Linker;

import java.util.Set;

import unnamed.SocketFragment;

/**
 * A per-ObjectGraph binding of members injections for injecting members of
 * DriverFragment.  This is useful for classes that have injectable members that
 * the supertype is unaware of.
 */
public final class DriverFragment$$InjectAdapter extends Binding<SocketFragment> {
    private Binding<Bus> bus;

    public DriverFragment$$InjectAdapter() {
        // Null provider key: this adapter only injects members into an existing instance and
        // cannot construct one.
        super(null, "members/com.mivitra.taxidriver.client.core.app.DriverFragment", false, SocketFragment.class);
    }

    @Override // unnamed.InjectBinding
    @SuppressWarnings("all")
    public void attach(Linker linker) {
        // The requesting class is given as SocketFragment, which appears in error messages when
        // Bus has no binding.
        this.bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SocketFragment.class, getClass().getClassLoader());
    }

    @Override // unnamed.InjectBinding
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        set2.add(this.bus);
    }

    @Override // unnamed.InjectBinding
    @SuppressWarnings("all")
    public void injectMembers(SocketFragment object) {
        // Bus is the only injected member; no supertype binding is chained.
        object.bus = this.bus.get();
    }
}
