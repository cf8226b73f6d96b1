/*
 * Builds an alert dialog that lists additional service fees for a pending receipt and reports the
 * outcome to the fragment that opened it. OK passes the adapter's total and services to
 * onAdditionalServicesSaved, and Cancel calls onAdditionalServicesCancelled. show is overridden to
 * keep the created dialog, so that dismissDialog can close it later.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.rider.driver.R;

import java.util.List;

import unnamed.Service;
import unnamed.ServiceFeeAdapter;

/**
 * show list of additional services
 *
 */

public class AdditionalServicesFeeDialog extends AlertDialog.Builder {
    @BindView(R.id.lvAddiFees)
    ListView lvAddiFees;
    private AlertDialog alertDialog;

    AdditionalServicesFeeDialog(final PendingReceiptFragment fragment,
                                List<Service> services,
                                List<Service> editedServices, String currencyISO) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        Context context = fragment.getContext();
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);
        // Binding happens before setView and before the adapter is built, so lvAddiFees is already
        // set when the adapter is attached below.
        ButterKnife.bind(this, view);
        setView(view);

        ServiceFeeAdapter adapter = new ServiceFeeAdapter(context);
        // A previously edited list takes precedence, so reopening the dialog shows the driver's
        // earlier changes. The original services are used only when editedServices is null, not
        // when it is empty.
        if(editedServices != null){
            adapter.addAll(editedServices);
        } else {
            adapter.addAll(services);
        }

        adapter.setCurrencyISO(currencyISO);
        lvAddiFees.setAdapter(adapter);

        setPositiveButton(R.string.ok, (dialog, which) -> fragment.onAdditionalServicesSaved(adapter.getTotal(), adapter.getServices()));
        setNegativeButton(R.string.cancel, (dialog, which) -> fragment.onAdditionalServicesCancelled());

    }

    @Override
    public AlertDialog show() {
        alertDialog = super.show();
        return alertDialog;
    }

    /**
     * Does nothing before show has run or once the dialog is no longer showing. cancel is used
     * rather than dismiss.
     */
    void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }
}
