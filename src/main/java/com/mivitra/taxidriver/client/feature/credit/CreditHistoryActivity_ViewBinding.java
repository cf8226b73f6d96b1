/*
 * Butterknife view binding for CreditHistoryActivity: the constructor looks up each layout view by
 * id and stores it in the activity's matching field, and unbind clears those fields again. Each
 * lookup is required, so a layout missing one of the ids fails at bind time instead of leaving a
 * null field behind.
 */
package com.mivitra.taxidriver.client.feature.credit;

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

public class CreditHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already gone.
   */
  private CreditHistoryActivity target;

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target) {
    // Without an explicit root view, lookups start from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.pbTransaction = Utils.findRequiredView(source, R.id.pbTransaction, "field 'pbTransaction'");
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.pbTransactionLM = Utils.findRequiredView(source, R.id.pbTransactionLM, "field 'pbTransactionLM'");
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    target.lvTransaction = Utils.findRequiredViewAsType(source, R.id.lvTransaction, "field 'lvTransaction'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditHistoryActivity target = this.target;
    // Nulling target before clearing the fields makes a second unbind call throw instead of
    // silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.pbTransaction = null;
    target.llProgress = null;
    target.pbTransactionLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
    target.lvTransaction = null;
  }
}
