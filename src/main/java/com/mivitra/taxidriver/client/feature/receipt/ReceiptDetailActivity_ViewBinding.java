/*
 * Butter Knife binder for ReceiptDetailActivity. The constructor looks up the required views under
 * a root view, stores the three field views on the activity, and routes clicks from six views to
 * its handlers through debouncing listeners. Each clickable view is also kept in its own field so
 * unbind can detach its listener. unbind clears the activity's fields and listeners, and it can
 * run only once.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  private ReceiptDetailActivity target;

  private View view2131296554;

  private View view2131296496;

  private View view2131296747;

  private View view2131296745;

  private View view2131297064;

  private View view2131296555;

  @UiThread
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout.
    // The same view becomes both a field and a click source.
    view = Utils.findRequiredView(source, R.id.llSrc, "field 'llSrc' and method 'onScrollClick'");
    target.llSrc = Utils.castView(view, R.id.llSrc, "field 'llSrc'", LinearLayout.class);
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollClick();
      }
    });
    target.tbScrollReceipt = Utils.findRequiredViewAsType(source, R.id.tbScrollReceipt, "field 'tbScrollReceipt'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail' and method 'onScrollClick'");
    target.ivScrollReceiptDetail = Utils.castView(view, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail'", ImageView.class);
    view2131296496 = view;
    // The arrow image and the llSrc row both route to onScrollClick, so either one toggles the
    // scroll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollClick();
      }
    });
    // The next three views share onStatusClick. Each one gets its own listener and field so unbind
    // can detach it.
    view = Utils.findRequiredView(source, R.id.trStatus, "method 'onStatusClick'");
    view2131296747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.trCustomer, "method 'onStatusClick'");
    view2131296745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view1, "method 'onStatusClick'");
    view2131297064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    // The subtotal row is not stored on the activity. It is kept only here for its click listener.
    view = Utils.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    view2131296555 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // A second unbind call throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSrc = null;
    target.tbScrollReceipt = null;
    target.ivScrollReceiptDetail = null;

    // Detaching each listener drops the references that the anonymous listeners hold to the
    // activity.
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
    view2131296496.setOnClickListener(null);
    view2131296496 = null;
    view2131296747.setOnClickListener(null);
    view2131296747 = null;
    view2131296745.setOnClickListener(null);
    view2131296745 = null;
    view2131297064.setOnClickListener(null);
    view2131297064 = null;
    view2131296555.setOnClickListener(null);
    view2131296555 = null;
  }
}
