/*
 * Butterknife view binding for TopUpActivity: it fills the activity's four view fields by id and
 * routes taps on the next button to onNextClick, and unbind reverses both. The button is kept in
 * its own field so its click listener can be removed on unbind.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class TopUpActivity_ViewBinding implements Unbinder {
  private TopUpActivity target;

  private View btnNext;

  @UiThread
  public TopUpActivity_ViewBinding(TopUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopUpActivity_ViewBinding(final TopUpActivity target, View source) {
    this.target = target;

    target.mSpnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'mSpnCurrencies'", Spinner.class);
    target.spnZone = Utils.findRequiredViewAsType(source, R.id.spnZone, "field 'spnZone'", Spinner.class);
    target.edtAmount = Utils.findRequiredViewAsType(source, R.id.edtAmount, "field 'edtAmount'", EditText.class);
    target.llZone = Utils.findRequiredView(source, R.id.llZone, "field 'llZone'");
    View view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClick'");
    btnNext = view;
    // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so one press
    // does not send several card-list requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopUpActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpnCurrencies = null;
    target.spnZone = null;
    target.edtAmount = null;
    target.llZone = null;

    btnNext.setOnClickListener(null);
    btnNext = null;
  }
}
