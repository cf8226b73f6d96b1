/*
 * Connects a DropOffFragment to its inflated layout. The constructor looks up each required view
 * under the given root and stores it in the fragment's fields. It also attaches debounced click
 * listeners that forward to the fragment's handler methods. unbind reverses this by nulling the
 * fragment's view fields and detaching every listener, and it may run only once per binding.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class DropOffFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private DropOffFragment target;

  /**
   * These four fields keep each clickable view so unbind can detach its listener. The last two are
   * held only here, since the fragment has no field for those buttons.
   */
  private View view2131296844;

  private View view2131296843;

  private View view2131296330;

  private View view2131296321;

  @UiThread
  public DropOffFragment_ViewBinding(final DropOffFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, if the id is missing from source or
    // the view has a different type. A layout change therefore fails here instead of leaving a
    // null field for later.
    target.tvAddressFromPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressFromPickUp, "field 'tvAddressFromPickUp'", TextView.class);
    target.tvAddressToPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressToPickUp, "field 'tvAddressToPickUp'", TextView.class);
    target.tvHourlyRate = Utils.findRequiredViewAsType(source, R.id.tvHourlyRate, "field 'tvHourlyRate'", TextView.class);
    target.tvEstimateDrop = Utils.findRequiredViewAsType(source, R.id.tvEstimateDrop, "field 'tvEstimateDrop'", TextView.class);
    target.tvDurationNM = Utils.findRequiredViewAsType(source, R.id.tvDurationNM, "field 'tvDurationNM'", Chronometer.class);
    // The view is stored both in the fragment and locally so its listener can be removed in
    // unbind. The debouncing listener collapses rapid repeat clicks into one handler call.
    view = Utils.findRequiredView(source, R.id.tvEditToDrop, "field 'mEditToDrop' and method 'onEditTo'");
    target.mEditToDrop = view;
    view2131296844 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTo();
      }
    });
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    target.imvAffiliateBook = Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
    target.imvRideSharing = Utils.findRequiredViewAsType(source, R.id.imvRideSharing, "field 'imvRideSharing'", ImageView.class);
    target.ic_ex_des = Utils.findRequiredViewAsType(source, R.id.ic_ex_des, "field 'ic_ex_des'", ImageView.class);
    // rlExtraDes is bound as a plain View, with no type check.
    target.rlExtraDes = Utils.findRequiredView(source, R.id.rlExtraDes, "field 'rlExtraDes'");
    target.tvAddressExtraDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressExtraDestination, "field 'tvAddressExtraDestination'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvEditExtraDestination, "field 'tvEditExtraDestination' and method 'onEditExtraTo'");
    target.tvEditExtraDestination = view;
    view2131296843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditExtraTo();
      }
    });
    // The two buttons below are bound only for their click handlers.
    view = Utils.findRequiredView(source, R.id.btnNavigatorDropOff, "method 'onNavigatorDropOffClick'");
    view2131296330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavigatorDropOffClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDropOff, "method 'onDropOffClick'");
    view2131296321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDropOffClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets the field be cleared first while the fragment's fields are still
    // reachable.
    DropOffFragment target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddressFromPickUp = null;
    target.tvAddressToPickUp = null;
    target.tvHourlyRate = null;
    target.tvEstimateDrop = null;
    target.tvDurationNM = null;
    target.mEditToDrop = null;
    target.tvDiscount = null;
    target.imvAffiliateBook = null;
    target.imvRideSharing = null;
    target.ic_ex_des = null;
    target.rlExtraDes = null;
    target.tvAddressExtraDestination = null;
    target.tvEditExtraDestination = null;

    // The listeners are removed so these views stop holding the anonymous listeners, which
    // reference the fragment.
    view2131296844.setOnClickListener(null);
    view2131296844 = null;
    view2131296843.setOnClickListener(null);
    view2131296843 = null;
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
    view2131296321.setOnClickListener(null);
    view2131296321 = null;
  }
}
