/*
 * A Dagger 1 module that extends the application graph (addsTo AppModule) with two activity-scoped
 * bindings. The injects list names each activity, the service and PrintUtils that may be injected
 * from a graph built with this module, and library = true allows bindings that none of them use.
 * Each instance wraps one BaseDriverActivity, so a graph built from it is tied to that activity.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity;
import com.mivitra.taxidriver.client.feature.credit.TopUpActivity;
import com.mivitra.taxidriver.client.feature.documents.DocumentDetailActivity;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;
import com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxidriver.client.feature.receipt.SignatureActivity;
import com.mivitra.taxidriver.client.feature.report.ReportActivity;
import com.mivitra.taxidriver.client.feature.report.ReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.SettlementActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;

import dagger.Provides;

import javax.inject.Singleton;

import unnamed.BaseDriverActivity;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;

/**
 * Provides activity-level dependencies: the activity context and its action bar.
 */
@dagger.Module(
        addsTo = AppModule.class, // Inherit dependencies from application graph.
        injects = {
                MessagesActivity.class,
                SignInActivity.class,
                ReportDetailActivity.class,
                RequestActivity.class,
                SearchLocationActivity.class,
                ReceiptDetailActivity.class,
                NavigationActivity.class,
                ShiftActivity.class,
                TermOfUseActivity.class,
                ClosedReceiptActivity.class,
                SplashActivity.class,
                PaymentCompletedActivity.class,
                PlateNumberActivity.class,
                InputCCActivity.class,
                AgreementActivity.class,
                QUPService.class,
                UpdateActivity.class,
                QUpMainActivity.class,
                FleetCodeActivity.class,
                SelectCarActivity.class,
                ChangePasswordActivity.class,
                DeviceListActivity.class,
                PrintUtils.class,
                ReportActivity.class,
                ReceiptActivity.class,
                SettlementActivity.class,
                MeetGreatActivity.class,
                SignatureActivity.class,
                TopUpActivity.class,
                CreditHistoryActivity.class,
                DocumentDetailActivity.class
        },
        library = true
)
public class ActivityModule implements BaseModule {

    // The activity this graph serves. Both providers read from it, and the graph keeps a reference
    // to it for as long as the graph lives.
    private final BaseDriverActivity activity;

    public ActivityModule(BaseDriverActivity activity) {
        this.activity = activity;
    }

    // The activity itself is returned as the Context, so classes injected from this graph get the
    // activity rather than the application. Being @Singleton, the same instance is handed out for
    // every request.
    @Provides @Singleton Context provideActivityContext() {
        return activity;
    }

    @Provides @Singleton ActionBar provideActionBar() {
        // getSupportActionBar returns null when the activity has no action bar. Because of
        // @Singleton, the value read at the first request is kept, so an action bar set on the
        // activity later is not seen through this binding.
        return activity.getSupportActionBar();
    }
}
