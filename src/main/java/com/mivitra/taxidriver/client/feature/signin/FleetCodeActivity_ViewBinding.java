/*
 * Connects FleetCodeActivity to its layout. The constructor finds each view by id under a root
 * view, stores it in the activity's field and attaches debounced click listeners that call the
 * activity's handlers. The three clickable views are also kept here so unbind can detach their
 * listeners. unbind works once and then throws.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  /**
   * Keeps the city selector view so unbind can remove its click listener.
   */
  private View view2131296931;

  private View view2131296932;

  private View view2131296315;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // With no root given, lookups search the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if a view is missing or has another type, naming the field in the
    // message.
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    target.tvCitySelected = Utils.findRequiredViewAsType(source, R.id.tvCitySelected, "field 'tvCitySelected'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // Found and cast in two steps because the same view is stored in a field and also given a
    // listener.
    view = Utils.findRequiredView(source, R.id.tvSelectCity, "field 'tvSelectCity' and method 'onSelectCityClick'");
    target.tvSelectCity = Utils.castView(view, R.id.tvSelectCity, "field 'tvSelectCity'", RelativeLayout.class);
    view2131296931 = view;
    // Debouncing drops extra taps that arrive before the previous click's handling completes on
    // the UI thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectFleet, "field 'tvSelectFleet' and method 'onSelectFleetClick'");
    target.tvSelectFleet = Utils.castView(view, R.id.tvSelectFleet, "field 'tvSelectFleet'", TextView.class);
    view2131296932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFleetClick();
      }
    });
    // The continue button gets only a listener, no field.
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    view2131296315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;
    target.tvCitySelected = null;
    target.llMain = null;
    target.tvSelectCity = null;
    target.tvSelectFleet = null;

    // Listeners are detached so these views no longer call into the activity.
    view2131296931.setOnClickListener(null);
    view2131296931 = null;
    view2131296932.setOnClickListener(null);
    view2131296932 = null;
    view2131296315.setOnClickListener(null);
    view2131296315 = null;
  }
}
