/*
 * Binds the card entry inputs, the credit type spinner, the llForUnion container, edtCreditCode
 * and the status text into an InputCCActivity, and sends taps on the scan button to
 * onScanCardClick. The one-argument constructor uses the window's decor view as the root, so it
 * must run after the activity's content view has been set or the required lookups fail. unbind
 * nulls every bound field, removes the scan listener, and may be called only once.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;

public class InputCCActivity_ViewBinding implements Unbinder {
  private InputCCActivity target;

  /**
   * Kept only so unbind can remove the scan button's listener; the activity gets no field for the
   * button.
   */
  private View scanCardView;

  @UiThread public InputCCActivity_ViewBinding(InputCCActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public InputCCActivity_ViewBinding(final InputCCActivity target, View source) {
    this.target = target;

    View view;
    // Each typed lookup throws if the id is absent or the view is not of the given class; for
    // example, edtCardNumber must be a CardEditText.
    target.mHolderEt = Utils.findRequiredViewAsType(source, R.id.edtCardHolder, "field 'mHolderEt'", CardHolderEditText.class);
    target.mCardEt = Utils.findRequiredViewAsType(source, R.id.edtCardNumber, "field 'mCardEt'", CardEditText.class);
    target.mMonthYearEt = Utils.findRequiredViewAsType(source, R.id.edtExpDate, "field 'mMonthYearEt'", MonthYearEditText.class);
    target.mCvvEt = Utils.findRequiredViewAsType(source, R.id.edtCVV, "field 'mCvvEt'", CvvEditText.class);
    target.mZipEt = Utils.findRequiredViewAsType(source, R.id.edtPostalCode, "field 'mZipEt'", EditText.class);
    // containZipCode is bound as a plain View, since no specific type is required for it.
    target.mContainZipCode = Utils.findRequiredView(source, R.id.containZipCode, "field 'mContainZipCode'");
    target.mAddressEt = Utils.findRequiredViewAsType(source, R.id.edtAddress, "field 'mAddressEt'", EditText.class);
    target.mCityEt = Utils.findRequiredViewAsType(source, R.id.editCity, "field 'mCityEt'", EditText.class);
    target.mStateEt = Utils.findRequiredViewAsType(source, R.id.editState, "field 'mStateEt'", EditText.class);
    // In the layout, mCountrySpin must be an AutoCompleteTextView and not a Spinner; otherwise the
    // typed lookup fails.
    target.mCountrySpin = Utils.findRequiredViewAsType(source, R.id.spnCountry, "field 'mCountrySpin'", AutoCompleteTextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.spnCreditType = Utils.findRequiredViewAsType(source, R.id.spnCreditType, "field 'spnCreditType'", Spinner.class);
    target.llForUnion = Utils.findRequiredViewAsType(source, R.id.llForUnion, "field 'llForUnion'", LinearLayout.class);
    target.edtCreditCode = Utils.findRequiredViewAsType(source, R.id.edtCreditCode, "field 'edtCreditCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
    scanCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onScanCardClick();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    InputCCActivity target = this.target;
    // Rejects a second unbind; target is nulled before the fields, so a repeated call always stops
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolderEt = null;
    target.mCardEt = null;
    target.mMonthYearEt = null;
    target.mCvvEt = null;
    target.mZipEt = null;
    target.mContainZipCode = null;
    target.mAddressEt = null;
    target.mCityEt = null;
    target.mStateEt = null;
    target.mCountrySpin = null;
    target.tvStatus = null;
    target.spnCreditType = null;
    target.llForUnion = null;
    target.edtCreditCode = null;

    // The listener is removed before the reference is dropped, so the button no longer calls into
    // the activity after unbind.
    scanCardView.setOnClickListener(null);
    scanCardView = null;
  }
}
