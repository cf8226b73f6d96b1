/*
 * Binds the views of ReportDetailActivity's layout to the activity's fields and routes a click on
 * the no-result text to the activity's onRetryLoad. The constructor looks up each id under one
 * root view. ButterKnife's Utils throws if a required view is missing or has the wrong type.
 * unbind reverses the work: it clears every field, drops the click listener and forgets the
 * target. The target is cleared on the first call, so a second unbind throws.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards, which is how a repeated unbind is detected.
   */
  private ReportDetailActivity target;

  /**
   * Kept apart from the activity field so unbind can still remove the click listener after
   * target.tvNoResultLM has been cleared.
   */
  private View viewTvNoResultLM;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // Searches the whole window from its decor view, so the activity's layout must already be set
    // when this runs, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(final ReportDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is absent or not the stated class. The
    // quoted text only names the field in that error, and several fields differ from their ids,
    // such as lvReport bound from lvAllReport.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReport = Utils.findRequiredViewAsType(source, R.id.lvAllReport, "field 'lvReport'", ListView.class);
    target.tvNumOfReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalNumberOfReceiptAll, "field 'tvNumOfReceipt'", TextView.class);
    target.tvTotalFare = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyFareAll, "field 'tvTotalFare'", TextView.class);
    target.tvTotalAirport = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyASurchargeAll, "field 'tvTotalAirport'", TextView.class);
    target.tvTotalRushHour = Utils.findRequiredViewAsType(source, R.id.tvTotalRushHourAll, "field 'tvTotalRushHour'", TextView.class);
    target.tvTotalHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.tvTotalHeavyTraficAll, "field 'tvTotalHeavyTraffic'", TextView.class);
    target.tvTotalBookingFee = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyBookFeeAll, "field 'tvTotalBookingFee'", TextView.class);
    target.tvTotalTip = Utils.findRequiredViewAsType(source, R.id.tvTotalTipsAll, "field 'tvTotalTip'", TextView.class);
    target.tvTotalPromo = Utils.findRequiredViewAsType(source, R.id.tvTotalPromoAll, "field 'tvTotalPromo'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotalAll, "field 'tvTotal'", TextView.class);
    target.tvTotalOtherFeesAll = Utils.findRequiredViewAsType(source, R.id.tvTotalOtherAll, "field 'tvTotalOtherFeesAll'", TextView.class);
    target.tvTotalTechFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTechFeeAll, "field 'tvTotalTechFeeAll'", TextView.class);
    target.tvTotalTaxAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTaxAll, "field 'tvTotalTaxAll'", TextView.class);
    target.tvTotalSubtotalAll = Utils.findRequiredViewAsType(source, R.id.tvTotalSubtotalAll, "field 'tvTotalSubtotalAll'", TextView.class);
    // Fetched as a plain View first because this one view both fills a field and receives a
    // listener; the description names both for the error text.
    view = Utils.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM' and method 'onRetryLoad'");
    target.tvNoResultLM = Utils.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    viewTvNoResultLM = view;
    // The debouncing listener ignores clicks that arrive before an earlier click has been handled,
    // so a quick double tap runs onRetryLoad once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryLoad();
      }
    });
    // Bound without a class check, so any View type under pbReport is accepted.
    target.mProgressBar = Utils.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
    target.tvTotalMoneyMeetDriverAll = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyMeetDriverAll, "field 'tvTotalMoneyMeetDriverAll'", TextView.class);
    target.tvTotalNetEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarning, "field 'tvTotalNetEarning'", TextView.class);
    target.tvTotalRidePay = Utils.findRequiredViewAsType(source, R.id.tvTotalRidePay, "field 'tvTotalRidePay'", TextView.class);
    target.tvTotalGrossEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalGrossEarning, "field 'tvTotalGrossEarning'", TextView.class);
    target.tvTotalTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTotalTransactionFee, "field 'tvTotalTransactionFee'", TextView.class);
    target.tvTotalDeduc = Utils.findRequiredViewAsType(source, R.id.tvTotalDeduc, "field 'tvTotalDeduc'", TextView.class);
    target.tvTotalTollFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTollFeeAll, "field 'tvTotalTollFeeAll'", TextView.class);
    target.tvTotalAddlAll = Utils.findRequiredViewAsType(source, R.id.tvTotalAddlAll, "field 'tvTotalAddlAll'", TextView.class);
  }

  /**
   * Reads and nulls target before anything else, so a second call fails fast instead of working on
   * an activity that was already released. Every field set in the constructor is then cleared, so
   * the activity no longer points at its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReportDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvReport = null;
    target.tvNumOfReceipt = null;
    target.tvTotalFare = null;
    target.tvTotalAirport = null;
    target.tvTotalRushHour = null;
    target.tvTotalHeavyTraffic = null;
    target.tvTotalBookingFee = null;
    target.tvTotalTip = null;
    target.tvTotalPromo = null;
    target.tvTotal = null;
    target.tvTotalOtherFeesAll = null;
    target.tvTotalTechFeeAll = null;
    target.tvTotalTaxAll = null;
    target.tvTotalSubtotalAll = null;
    target.tvNoResultLM = null;
    target.mProgressBar = null;
    target.tvTotalMoneyMeetDriverAll = null;
    target.tvTotalNetEarning = null;
    target.tvTotalRidePay = null;
    target.tvTotalGrossEarning = null;
    target.tvTotalTransactionFee = null;
    target.tvTotalDeduc = null;
    target.tvTotalTollFeeAll = null;
    target.tvTotalAddlAll = null;

    // The anonymous listener captured target directly. Removing it drops that last reference held
    // by the view.
    viewTvNoResultLM.setOnClickListener(null);
    viewTvNoResultLM = null;
  }
}
