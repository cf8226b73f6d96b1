/*
 * Connects a ReceiptPendingDialog to its layout. The constructor looks up each required view under
 * source and stores it in the dialog's fields. It also wires the fare, other-fee and toll-fee edit
 * boxes, the heavy-traffic check box and the additional-services row to the dialog's handler
 * methods. Every view that gets a listener is also kept in a private field here, along with its
 * TextWatcher where it has one, so that unbind can later detach exactly those listeners. The
 * constructor must run on the UI thread before the dialog reads its fields. unbind may be called
 * only once; a second call throws.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class ReceiptPendingDialog_ViewBinding implements Unbinder {
  /**
   * Dialog being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private ReceiptPendingDialog target;

  /**
   * Kept so that unbind removes view2131296428TextWatcher from the same view it was added to.
   */
  private View view2131296428;

  /**
   * Held by reference because removeTextChangedListener needs the very instance that was added.
   */
  private TextWatcher view2131296428TextWatcher;

  private View view2131296370;

  private View view2131296433;

  private TextWatcher view2131296433TextWatcher;

  private View view2131296518;

  private View view2131296444;

  private TextWatcher view2131296444TextWatcher;

  /**
   * Each required lookup fails with an exception naming the field if source lacks the id or the
   * view has the wrong type, so a layout change that drops or retypes a view shows up here rather
   * than as a null field later.
   */
  @UiThread
  public ReceiptPendingDialog_ViewBinding(final ReceiptPendingDialog target, View source) {
    this.target = target;

    View view;
    target.llAirportSurcharge = Utils.findRequiredViewAsType(source, R.id.llAirportSurcharge, "field 'llAirportSurcharge'", LinearLayout.class);
    target.llRushHour = Utils.findRequiredViewAsType(source, R.id.llRushHour, "field 'llRushHour'", LinearLayout.class);
    target.llHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.llHeavyTraffic, "field 'llHeavyTraffic'", LinearLayout.class);
    target.llOthersFee = Utils.findRequiredViewAsType(source, R.id.llOthersFee, "field 'llOthersFee'", LinearLayout.class);
    target.llMeetDriver = Utils.findRequiredViewAsType(source, R.id.llMeetDriver, "field 'llMeetDriver'", LinearLayout.class);
    // Looked up as a plain View first so that the same reference can both be cast into the field
    // and be kept for listener removal in unbind.
    view = Utils.findRequiredView(source, R.id.edtFare, "field 'edtFare' and method 'onFareTextChanged'");
    target.edtFare = Utils.castView(view, R.id.edtFare, "field 'edtFare'", EditText.class);
    view2131296428 = view;
    view2131296428TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onFareTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296428TextWatcher);
    target.tvRushHour = Utils.findRequiredViewAsType(source, R.id.tvRushHour, "field 'tvRushHour'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic' and method 'onHeavyTrafficChecked'");
    target.chbHeavyTraffic = Utils.castView(view, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic'", CheckBox.class);
    view2131296370 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onHeavyTrafficChecked();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edtOtherFee, "field 'edtOtherFee' and method 'onOtherTextChanged'");
    target.edtOtherFee = Utils.castView(view, R.id.edtOtherFee, "field 'edtOtherFee'", EditText.class);
    view2131296433 = view;
    view2131296433TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOtherTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296433TextWatcher);
    target.edtOtherFeeDetail = Utils.findRequiredViewAsType(source, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'", EditText.class);
    target.tvMeetDriver = Utils.findRequiredViewAsType(source, R.id.tvMeetDriver, "field 'tvMeetDriver'", TextView.class);
    target.tvAirport = Utils.findRequiredViewAsType(source, R.id.tvAirport, "field 'tvAirport'", TextView.class);
    // view1 to view8 are bound as plain View, so any view type with these ids is accepted.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
    target.view7 = Utils.findRequiredView(source, R.id.view7, "field 'view7'");
    view = Utils.findRequiredView(source, R.id.llAddlServices, "field 'llAddlServices' and method 'onAdditionalClick'");
    target.llAddlServices = Utils.castView(view, R.id.llAddlServices, "field 'llAddlServices'", LinearLayout.class);
    view2131296518 = view;
    // Debounced, so a burst of rapid taps on llAddlServices does not call onAdditionalClick once
    // per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdditionalClick();
      }
    });
    target.view8 = Utils.findRequiredView(source, R.id.view8, "field 'view8'");
    target.llTollFee = Utils.findRequiredViewAsType(source, R.id.llTollFee, "field 'llTollFee'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.edtTollFee, "field 'edtTollFee' and method 'onTollFeeChange'");
    target.edtTollFee = Utils.castView(view, R.id.edtTollFee, "field 'edtTollFee'", EditText.class);
    view2131296444 = view;
    view2131296444TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTollFeeChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296444TextWatcher);
    target.tvAddlServicesFee = Utils.findRequiredViewAsType(source, R.id.tvAddlServicesFee, "field 'tvAddlServicesFee'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be cleared before any other work, so a second unbind throws
    // instead of repeating the cleanup.
    ReceiptPendingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so code in the dialog must not read these view fields after
    // unbinding.
    target.llAirportSurcharge = null;
    target.llRushHour = null;
    target.llHeavyTraffic = null;
    target.llOthersFee = null;
    target.llMeetDriver = null;
    target.edtFare = null;
    target.tvRushHour = null;
    target.tvSubTotal = null;
    target.chbHeavyTraffic = null;
    target.tvSubTotalMinimum = null;
    target.edtOtherFee = null;
    target.edtOtherFeeDetail = null;
    target.tvMeetDriver = null;
    target.tvAirport = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.view5 = null;
    target.view6 = null;
    target.view7 = null;
    target.llAddlServices = null;
    target.view8 = null;
    target.llTollFee = null;
    target.edtTollFee = null;
    target.tvAddlServicesFee = null;

    ((TextView) view2131296428).removeTextChangedListener(view2131296428TextWatcher);
    view2131296428TextWatcher = null;
    view2131296428 = null;
    ((CompoundButton) view2131296370).setOnCheckedChangeListener(null);
    view2131296370 = null;
    ((TextView) view2131296433).removeTextChangedListener(view2131296433TextWatcher);
    view2131296433TextWatcher = null;
    view2131296433 = null;
    view2131296518.setOnClickListener(null);
    view2131296518 = null;
    ((TextView) view2131296444).removeTextChangedListener(view2131296444TextWatcher);
    view2131296444TextWatcher = null;
    view2131296444 = null;
  }
}
