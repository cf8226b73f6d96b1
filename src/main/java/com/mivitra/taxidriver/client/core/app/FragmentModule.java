package com.mivitra.taxidriver.client.core.app;

import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.documents.DocumentFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.location.SearchLocationFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import dagger.Module;

/**
 * Dagger injection module for Fragment and its subclasses.
 */
@Module(
    addsTo = ActivityModule.class,
    injects = {
            HomeFragment.class,
            ProfileFragment.class,
            SearchLocationFragment.class,
            DropOffFragment.class,
            ReceiptFragment.class,
            InboxFragment.class,
            AboutFragment.class,
            PickUpFragment.class,
            ReportFragment.class,
            PendingReceiptFragment.class,
            MyTripsFragment.class,
            HardwareMeterFragment.class,
            QRCodeDialog.class,
            CreditFragment.class,
            CurrentJobFragment.class,
            DocumentFragment.class,
    },
    library = true
)
public class FragmentModule implements BaseModule {
}
