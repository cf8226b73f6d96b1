/*
 * Fills the dialog's lvAddiFees field from the inflated view and clears it again in unbind.
 * Construction throws through ButterKnife's Utils if the list view is missing or is not a
 * ListView. A second unbind throws IllegalStateException, because the first one nulls target.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class AdditionalServicesFeeDialog_ViewBinding implements Unbinder {
  private AdditionalServicesFeeDialog target;

  @UiThread public AdditionalServicesFeeDialog_ViewBinding(AdditionalServicesFeeDialog target,
      View source) {
    this.target = target;

    target.lvAddiFees = Utils.findRequiredViewAsType(source, R.id.lvAddiFees, "field 'lvAddiFees'", ListView.class);
  }

  @Override @CallSuper public void unbind() {
    AdditionalServicesFeeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvAddiFees = null;
  }
}
