/*
 * Assigns the credit screen's list, description text, refresh layout and top-up button from the
 * fragment's view, and sends top-up taps to onTopUpClick. unbind nulls all four fields and removes
 * the listener, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class CreditFragment_ViewBinding implements Unbinder {
  private CreditFragment target;

  private View view2131296349;

  @UiThread
  public CreditFragment_ViewBinding(final CreditFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so the fragment
    // never gets a partly bound layout.
    target.mCreditsView = Utils.findRequiredViewAsType(source, R.id.lvCredit, "field 'mCreditsView'", ListView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.btnTopUp, "field 'btnTopUp' and method 'onTopUpClick'");
    target.btnTopUp = Utils.castView(view, R.id.btnTopUp, "field 'btnTopUp'", Button.class);
    view2131296349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopUpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be nulled after the shared reference has been cleared.
    CreditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, fragment code that reaches these fields finds null instead of views from the old
    // layout.
    target.mCreditsView = null;
    target.tvDescription = null;
    target.swipe_refresh_list = null;
    target.btnTopUp = null;

    view2131296349.setOnClickListener(null);
    view2131296349 = null;
  }
}
