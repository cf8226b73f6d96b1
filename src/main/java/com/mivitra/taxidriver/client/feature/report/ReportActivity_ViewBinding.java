/*
 * Looks up the report screen's spinner and two date views in a root view, assigns them to the
 * activity's fields, and routes taps on the two date views and the view-report button to the
 * activity's handlers through debouncing click listeners. The one-argument constructor uses the
 * activity window's decor view as the root. unbind works once: it clears the fields and detaches
 * each listener, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  /**
   * These three views are kept only so unbind can remove the click listeners set on them.
   */
  private View endDateView;

  private View startDateView;

  private View viewReportButton;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is missing from source, so a layout lacking any of these
    // ids stops construction.
    target.spnPaymentType = Utils.findRequiredViewAsType(source, R.id.spnPaymentType, "field 'spnPaymentType'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = Utils.castView(view, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    startDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = Utils.castView(view, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
    endDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEndDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnViewReport, "method 'onViewClick'");
    viewReportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the rest is what makes a second unbind hit the check above.
    this.target = null;

    target.spnPaymentType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;

    startDateView.setOnClickListener(null);
    startDateView = null;
    endDateView.setOnClickListener(null);
    endDateView = null;
    viewReportButton.setOnClickListener(null);
    viewReportButton = null;
  }
}
