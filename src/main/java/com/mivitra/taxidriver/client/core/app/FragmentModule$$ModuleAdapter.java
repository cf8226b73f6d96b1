/*
 * Describes FragmentModule to Dagger's runtime. INJECTS lists the members keys of the sixteen
 * fragment and dialog classes the module may inject. The module has no static injections or
 * included modules, and newModule creates the module instance.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.ModuleAdapter;


/**
 * Module adapter for {@link FragmentModule}.
 */
public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
    /**
     * Each entry is "members/" plus a fully qualified class name, the key form that
     * members-injection bindings are looked up by.
     */
    private static final String[] INJECTS = {"members/com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.profile.ProfileFragment", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxidriver.client.feature.drop.DropOffFragment", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.about.AboutFragment", "members/com.mivitra.taxidriver.client.feature.pickup.PickUpFragment", "members/com.mivitra.taxidriver.client.feature.report.ReportFragment", "members/com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment", "members/com.mivitra.taxidriver.client.feature.trips.MyTripsFragment", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment", "members/com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog", "members/com.mivitra.taxidriver.client.feature.credit.CreditFragment", "members/com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment", "members/com.mivitra.taxidriver.client.feature.documents.DocumentFragment"};
    private static final Class<?>[] STATIC_INJECTIONS = new Class[0];
    private static final Class<?>[] INCLUDES = new Class[0];

    public FragmentModule$$ModuleAdapter() {
        // false marks the module as not overriding bindings, and the two true flags mark it
        // complete and a library, matching library = true on FragmentModule.
        super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override // unnamed.ModuleBinding
    public FragmentModule newModule() {
        // FragmentModule declares no fields or provider methods, so a plain instance is enough.
        return new FragmentModule();
    }
}
