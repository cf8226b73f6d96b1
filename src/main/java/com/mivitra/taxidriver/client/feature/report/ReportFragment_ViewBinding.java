/*
 * Binds ReportFragment's summary views to its fields with ButterKnife and wires the booking
 * details, receipt and settlement buttons to their handlers. Every lookup is required, so the
 * layout must contain each id here. unbind clears the fields and detaches the click listeners
 * once.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

/**
 * Built with the fragment and its root view. It holds the three button views itself because the
 * fragment has no fields for them, and unbind needs them to remove the listeners.
 */
public class ReportFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees null and throws.
   */
  private ReportFragment target;

  private View btnBookingDetailsView;
  private View btnReceiptView;
  private View btnSettlementView;

  @UiThread
  public ReportFragment_ViewBinding(final ReportFragment target, View source) {
    this.target = target;

    View view;
    // The layout must contain every id below; findRequiredView throws when an id is missing, and
    // the description string names the field in the message. This view is kept as a plain View,
    // with no type check.
    target.viewAboveSettlement = Utils.findRequiredView(source, R.id.viewAboveSettlement, "field 'viewAboveSettlement'");
    // The AsType lookups also check the view's class and fail when the layout holds a different
    // widget under that id.
    target.tvSettlement = Utils.findRequiredViewAsType(source, R.id.tvSettlement, "field 'tvSettlement'", TextView.class);
    target.spnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'spnCurrencies'", Spinner.class);
    target.tvWhatDate = Utils.findRequiredViewAsType(source, R.id.tvWhatDate, "field 'tvWhatDate'", TextView.class);
    target.tvTotalNetEarnings = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'", TextView.class);
    target.tvNetEarningsBottom = Utils.findRequiredViewAsType(source, R.id.tvNetEarningsBottom, "field 'tvNetEarningsBottom'", TextView.class);
    target.tvTotalRides = Utils.findRequiredViewAsType(source, R.id.tvTotalRides, "field 'tvTotalRides'", TextView.class);
    target.tvTotalTips = Utils.findRequiredViewAsType(source, R.id.tvTotalTips, "field 'tvTotalTips'", TextView.class);
    target.tvTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTransactionFee, "field 'tvTransactionFee'", TextView.class);
    target.tvTotalRidesPayment = Utils.findRequiredViewAsType(source, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'", TextView.class);
    target.tvGrossEarnings = Utils.findRequiredViewAsType(source, R.id.tvGrossEarnings, "field 'tvGrossEarnings'", TextView.class);
    target.tvCashReceived = Utils.findRequiredViewAsType(source, R.id.tvCashReceived, "field 'tvCashReceived'", TextView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.llTransactionFee = Utils.findRequiredViewAsType(source, R.id.llTransactionFee, "field 'llTransactionFee'", LinearLayout.class);
    target.llHidePrice = Utils.findRequiredViewAsType(source, R.id.llHidePrice, "field 'llHidePrice'", LinearLayout.class);
    target.llCashReceive = Utils.findRequiredViewAsType(source, R.id.llCashReceive, "field 'llCashReceive'", LinearLayout.class);
    target.llDriverDeduc = Utils.findRequiredViewAsType(source, R.id.llDriverDeduc, "field 'llDriverDeduc'", LinearLayout.class);
    target.tvDriverDeduc = Utils.findRequiredViewAsType(source, R.id.tvDriverDeduc, "field 'tvDriverDeduc'", TextView.class);
    // For buttons, the description names the handler method, so a missing id points to the click
    // method in the error.
    view = Utils.findRequiredView(source, R.id.btnBookingDetails, "method 'onBookingDetailsClick'");
    btnBookingDetailsView = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs its reset, so a
    // fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookingDetailsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReceipt, "method 'onReceiptClick'");
    btnReceiptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReceiptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSettlement, "method 'onSettlementClick'");
    btnSettlementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettlementClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Taken into a local first, so this.target can be cleared before the fields are nulled.
    ReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind fail at the check above.
    this.target = null;

    // Nulling the fields leaves the fragment holding no views from this layout.
    target.viewAboveSettlement = null;
    target.tvSettlement = null;
    target.spnCurrencies = null;
    target.tvWhatDate = null;
    target.tvTotalNetEarnings = null;
    target.tvNetEarningsBottom = null;
    target.tvTotalRides = null;
    target.tvTotalTips = null;
    target.tvTransactionFee = null;
    target.tvTotalRidesPayment = null;
    target.tvGrossEarnings = null;
    target.tvCashReceived = null;
    target.swipe_refresh_list = null;
    target.llTransactionFee = null;
    target.llHidePrice = null;
    target.llCashReceive = null;
    target.llDriverDeduc = null;
    target.tvDriverDeduc = null;

    // The listeners capture the fragment, so they are removed from the buttons before the button
    // references are dropped.
    btnBookingDetailsView.setOnClickListener(null);
    btnBookingDetailsView = null;
    btnReceiptView.setOnClickListener(null);
    btnReceiptView = null;
    btnSettlementView.setOnClickListener(null);
    btnSettlementView = null;
  }
}
