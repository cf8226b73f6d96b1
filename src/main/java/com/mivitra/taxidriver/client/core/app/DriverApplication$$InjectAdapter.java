/*
 * Wires a DriverApplication into Dagger's object graph. attach asks the linker for the
 * LifecycleTracker binding and the members-only binding of BtMeterApplication. getDependencies
 * reports both, and get builds a new instance and fills it through injectMembers. attach must run
 * before get or injectMembers, because both binding fields stay null until it does.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.Binding;

import ca.centrodyne.meter.BtMeterApplication;

import dagger.internal.Linker;

import java.util.Set;


/**
 * A per-ObjectGraph binding of members injections for injecting members of
 * DriverApplication.  This is useful for classes that have injectable members that
 * the supertype is unaware of.
 */
public final class DriverApplication$$InjectAdapter extends Binding<DriverApplication> {
    private Binding<LifecycleTracker> lifecycleTracker;
    private Binding<BtMeterApplication> supertypeBinding;

    public DriverApplication$$InjectAdapter() {
        // The first key lets the graph hand out whole instances and the second lets it inject into
        // existing ones; false means each get call builds a new object.
        super("com.mivitra.taxidriver.client.core.app.DriverApplication", "members/com.mivitra.taxidriver.client.core.app.DriverApplication", false, DriverApplication.class);
    }

    @Override // unnamed.InjectBinding
    @SuppressWarnings("all")
    public void attach(Linker linker) {
        this.lifecycleTracker = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", DriverApplication.class, getClass().getClassLoader());
        // The "members/" key asks only for injection into the superclass's own fields, not for a
        // provider of BtMeterApplication.
        this.supertypeBinding = (Binding<BtMeterApplication>) linker.requestBinding("members/ca.centrodyne.meter.BtMeterApplication", DriverApplication.class, getClass().getClassLoader(), false, true);
    }

    @Override // unnamed.InjectBinding
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        // Both go in the second set only, because the no-argument constructor in get needs no
        // bindings.
        set2.add(this.lifecycleTracker);
        set2.add(this.supertypeBinding);
    }

    @Override // unnamed.InjectBinding
    public DriverApplication get() {
        DriverApplication result = new DriverApplication();
        injectMembers(result);
        return result;
    }

    @Override // unnamed.InjectBinding
    @SuppressWarnings("all")
    public void injectMembers(DriverApplication object) {
        object.lifecycleTracker = this.lifecycleTracker.get();
        // The subclass field is set first, then the superclass fields, on the same object.
        this.supertypeBinding.injectMembers(object);
    }
}
