/*
 * Binds the fragment's seven view fields to the views found by id in the inflated layout when it
 * is constructed, and clears them again on unbind. Each lookup uses Butter Knife's required-view
 * helpers, which fail when an id is missing or, for typed fields, when the view has another class.
 * unbind can run only once: it drops the target first, so a second call finds null and throws
 * IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class ReceiptFragment_ViewBinding implements Unbinder {
  private ReceiptFragment target;

  @UiThread
  public ReceiptFragment_ViewBinding(ReceiptFragment target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReceipts = Utils.findRequiredViewAsType(source, R.id.lvReceipts, "field 'lvReceipts'", ListView.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.pbReceipt = Utils.findRequiredView(source, R.id.pbReceipt, "field 'pbReceipt'");
    target.pbReceiptLM = Utils.findRequiredView(source, R.id.pbReceiptLM, "field 'pbReceiptLM'");
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call is caught by the check above.
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvReceipts = null;
    target.llProgress = null;
    target.pbReceipt = null;
    target.pbReceiptLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
  }
}
