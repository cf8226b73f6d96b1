/*
 * Connects the payment-completed screen's views to fields of PaymentCompletedActivity with
 * ButterKnife, and sends taps on the print, signature and done buttons to the activity's handler
 * methods. The constructor finds each view once, casts it and attaches a debouncing click
 * listener. unbind later clears those fields and listeners, and may run only once. Every lookup is
 * required, so the fields are non-null between the two calls.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class PaymentCompletedActivity_ViewBinding implements Unbinder {
  private PaymentCompletedActivity target;

  /**
   * Clickable views are kept here, apart from the activity's fields, so unbind can still detach
   * their listeners after those fields are nulled.
   */
  private View printButtonView;
  private View signatureButtonView;
  private View doneButtonView;

  @UiThread
  public PaymentCompletedActivity_ViewBinding(PaymentCompletedActivity target) {
    // An activity binds against its window's decor view, so every id below is searched for across
    // the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentCompletedActivity_ViewBinding(final PaymentCompletedActivity target, View source) {
    this.target = target;

    View view;
    target.tvPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPrint, "field 'btnPrint' and method 'onPrintClick'");
    target.btnPrint = Utils.castView(view, R.id.btnPrint, "field 'btnPrint'", Button.class);
    printButtonView = view;
    // The debounced listener ignores further taps until the current click's handling has been
    // posted past, so a fast double tap runs onPrintClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    target.llRateDriver = Utils.findRequiredViewAsType(source, R.id.llRateDriver, "field 'llRateDriver'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnTravelerSignature, "field 'btnTravelerSignature' and method 'onSignatureClick'");
    target.btnTravelerSignature = Utils.castView(view, R.id.btnTravelerSignature, "field 'btnTravelerSignature'", Button.class);
    signatureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignatureClick();
      }
    });
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgLike, "field 'mRadioGroup'", RadioGroup.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    // btnDone is needed only for its click, so it is found without a cast and stored only in
    // doneButtonView.
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCompletedActivity target = this.target;
    // Reading and nulling target first makes a second unbind throw instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.btnPrint = null;
    target.llRateDriver = null;
    target.btnTravelerSignature = null;
    target.mRadioGroup = null;
    target.edtComment = null;

    // Each listener captures the activity, so it is detached here in case the view outlives this
    // binding.
    printButtonView.setOnClickListener(null);
    printButtonView = null;
    signatureButtonView.setOnClickListener(null);
    signatureButtonView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
  }
}
