/*
 * Binds PendingReceiptFragment's receipt and payment-choice views to its fields with ButterKnife
 * and wires up their events. Nine payment buttons and three edit icons call click handlers. The
 * tip, tax and basic-fare boxes pass each text change to a handler for that field. The constructor
 * does all lookups and registration, and unbind reverses them once: it clears the fragment's
 * fields, detaches the click listeners and removes the three text watchers. Every lookup is
 * required, so the fragment's layout must contain each id here, or binding throws before any later
 * field is set.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class PendingReceiptFragment_ViewBinding implements Unbinder {
  private PendingReceiptFragment target;

  /**
   * Each clickable or watched view is held apart from the fragment's field so unbind can detach
   * listeners after the fragment's references are cleared. imEdiSubTotalView has no fragment field
   * at all.
   */
  private View customerPayView;
  private View fleetCardView;
  private View cashView;
  private View directBillingView;
  private View prePaidView;
  private View inputView;
  private View b2bView;
  private View qrCodeView;
  private View applePayView;
  private View editTipView;
  /**
   * The watcher objects are kept because removing a TextWatcher takes the same instance that was
   * added.
   */
  private TextWatcher editTipTextWatcher;
  private View editTaxView;
  private TextWatcher editTaxTextWatcher;
  private View editBasicFareView;
  private TextWatcher editBasicFareTextWatcher;
  private View imEdiTipView;
  private View imvEditTaxView;
  private View imEdiSubTotalView;

  /**
   * Only the two-argument form exists: a fragment has no window, so the caller supplies the
   * fragment's inflated root as source.
   */
  @UiThread
  public PendingReceiptFragment_ViewBinding(final PendingReceiptFragment target, View source) {
    this.target = target;

    View view;
    target.rlTax = Utils.findRequiredViewAsType(source, R.id.rlTax, "field 'rlTax'", LinearLayout.class);
    target.rlBookingFee = Utils.findRequiredViewAsType(source, R.id.rlBookingFee, "field 'rlBookingFee'", LinearLayout.class);
    target.viewBF = Utils.findRequiredView(source, R.id.viewBF, "field 'viewBF'");
    target.viewTax = Utils.findRequiredView(source, R.id.viewTax, "field 'viewTax'");
    // Every payment button follows one pattern. Find the view, cast it to Button for the fragment
    // field, keep the raw view, then attach a debounced listener that calls the fragment's handler
    // with no arguments.
    view = Utils.findRequiredView(source, R.id.btnCustomerPay, "field 'mButtonCustomerPay' and method 'onCustomerPay'");
    target.mButtonCustomerPay = Utils.castView(view, R.id.btnCustomerPay, "field 'mButtonCustomerPay'", Button.class);
    customerPayView = view;
    // Debouncing shares one enabled flag across all such listeners. If two payment buttons are
    // tapped before the re-enable runs, only the first handler fires.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCustomerPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFleetCard, "field 'btnFleetCard' and method 'onFleetCardPay'");
    target.btnFleetCard = Utils.castView(view, R.id.btnFleetCard, "field 'btnFleetCard'", Button.class);
    fleetCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFleetCardPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCash, "field 'mButtonPayCash' and method 'onCashClick'");
    target.mButtonPayCash = Utils.castView(view, R.id.btnCash, "field 'mButtonPayCash'", Button.class);
    cashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDirectBilling, "field 'btnDirectBilling' and method 'onDirectBillingPay'");
    target.btnDirectBilling = Utils.castView(view, R.id.btnDirectBilling, "field 'btnDirectBilling'", Button.class);
    directBillingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDirectBillingPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrePaid, "field 'btnPrePaid' and method 'onPrePaidClick'");
    target.btnPrePaid = Utils.castView(view, R.id.btnPrePaid, "field 'btnPrePaid'", Button.class);
    prePaidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrePaidClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInput, "field 'mButtonPayInput' and method 'onInputClick'");
    target.mButtonPayInput = Utils.castView(view, R.id.btnInput, "field 'mButtonPayInput'", Button.class);
    inputView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInputClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnB2B, "field 'mButtonB2BTerminal' and method 'onB2BClick'");
    target.mButtonB2BTerminal = Utils.castView(view, R.id.btnB2B, "field 'mButtonB2BTerminal'", Button.class);
    b2bView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onB2BClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnQRcode, "field 'mButtonQRCode' and method 'onQRCodeClick'");
    target.mButtonQRCode = Utils.castView(view, R.id.btnQRcode, "field 'mButtonQRCode'", Button.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQRCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApplePay, "field 'btnApplePay' and method 'onApplePayClick'");
    target.btnApplePay = Utils.castView(view, R.id.btnApplePay, "field 'btnApplePay'", Button.class);
    applePayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApplePayClick();
      }
    });
    target.tvPromotion = Utils.findRequiredViewAsType(source, R.id.tvPromotion, "field 'tvPromotion'", TextView.class);
    // The tip box is bound as an EditText but gets its watcher through a TextView cast, which
    // works because EditText extends TextView.
    view = Utils.findRequiredView(source, R.id.editTip, "field 'editTip' and method 'onTipTextChanged'");
    target.editTip = Utils.castView(view, R.id.editTip, "field 'editTip'", EditText.class);
    editTipView = view;
    // Only onTextChanged does work. It passes the whole current text and drops the start, before
    // and count values, so the handler gets the full string, which is empty when the box is
    // cleared.
    editTipTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTipTextChanged(p0);
      }

      // beforeTextChanged and afterTextChanged are required by the interface and left empty.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editTipTextWatcher);
    target.rlTip = Utils.findRequiredViewAsType(source, R.id.rlTip, "field 'rlTip'", LinearLayout.class);
    target.viewTip = Utils.findRequiredView(source, R.id.viewTip, "field 'viewTip'");
    target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
    target.tvTechFee = Utils.findRequiredViewAsType(source, R.id.tvTechFee, "field 'tvTechFee'", TextView.class);
    // The EditText field edtTax is bound from the id tvTax. castView throws if the view at that id
    // is not an EditText, so the layout must keep that id on an editable box.
    view = Utils.findRequiredView(source, R.id.tvTax, "field 'edtTax' and method 'onTaxTextChanged'");
    target.edtTax = Utils.castView(view, R.id.tvTax, "field 'edtTax'", EditText.class);
    editTaxView = view;
    // This watcher has the same shape as the tip watcher: each change in the tax box calls
    // onTaxTextChanged with the whole text.
    editTaxTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTaxTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editTaxTextWatcher);
    target.tvTotalReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalReceipt, "field 'tvTotalReceipt'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    // Basic fare is watched the same way. A TextWatcher also fires when code calls setText on the
    // box, so the handler runs for programmatic updates as well as typing.
    view = Utils.findRequiredView(source, R.id.editBasicFare, "field 'editBasicFare' and method 'onBasicFareTextChanged'");
    target.editBasicFare = Utils.castView(view, R.id.editBasicFare, "field 'editBasicFare'", EditText.class);
    editBasicFareView = view;
    editBasicFareTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBasicFareTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editBasicFareTextWatcher);
    target.rlTechFee = Utils.findRequiredViewAsType(source, R.id.rlTechFee, "field 'rlTechFee'", LinearLayout.class);
    target.viewBelowTF = Utils.findRequiredView(source, R.id.viewBelowTF, "field 'viewBelowTF'");
    // The edit icons are stored as plain Views, with no cast, since only their click matters.
    view = Utils.findRequiredView(source, R.id.imEdiTip, "field 'imEdiTip' and method 'onEditTipClick'");
    target.imEdiTip = view;
    imEdiTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvEditTax, "field 'imvEditTax' and method 'onEditTaxClick'");
    target.imvEditTax = view;
    imvEditTaxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditTaxClick();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    target.llTwoButtonAbove = Utils.findRequiredViewAsType(source, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'", LinearLayout.class);
    target.llTwoButtonBelow = Utils.findRequiredViewAsType(source, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'", LinearLayout.class);
    target.llBookDetail = Utils.findRequiredViewAsType(source, R.id.llBookDetail, "field 'llBookDetail'", LinearLayout.class);
    target.llPaymentDetail = Utils.findRequiredViewAsType(source, R.id.llPaymentDetail, "field 'llPaymentDetail'", LinearLayout.class);
    target.tvPickupDO = Utils.findRequiredViewAsType(source, R.id.tvPickupDO, "field 'tvPickupDO'", TextView.class);
    target.tvDestinationDO = Utils.findRequiredViewAsType(source, R.id.tvDestinationDO, "field 'tvDestinationDO'", TextView.class);
    target.tvNoteDO = Utils.findRequiredViewAsType(source, R.id.tvNoteDO, "field 'tvNoteDO'", TextView.class);
    target.tvDurationDO = Utils.findRequiredViewAsType(source, R.id.tvDurationDO, "field 'tvDurationDO'", TextView.class);
    // imEdiSubTotal has no field on the fragment. It is reachable only through imEdiSubTotalView,
    // which unbind needs to clear its listener.
    view = Utils.findRequiredView(source, R.id.imEdiSubTotal, "method 'onSubTotalClick'");
    imEdiSubTotalView = view;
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
    PendingReceiptFragment target = this.target;
    // Nulling target before clearing anything makes a repeat unbind fail at once with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields drops its references to the unbound view hierarchy; fragment
    // code that reads them after unbind sees null.
    target.rlTax = null;
    target.rlBookingFee = null;
    target.viewBF = null;
    target.viewTax = null;
    target.mButtonCustomerPay = null;
    target.btnFleetCard = null;
    target.mButtonPayCash = null;
    target.btnDirectBilling = null;
    target.btnPrePaid = null;
    target.mButtonPayInput = null;
    target.mButtonB2BTerminal = null;
    target.mButtonQRCode = null;
    target.btnApplePay = null;
    target.tvPromotion = null;
    target.editTip = null;
    target.rlTip = null;
    target.viewTip = null;
    target.tvBookingFee = null;
    target.tvTechFee = null;
    target.edtTax = null;
    target.tvTotalReceipt = null;
    target.tvSubTotal = null;
    target.editBasicFare = null;
    target.rlTechFee = null;
    target.viewBelowTF = null;
    target.imEdiTip = null;
    target.imvEditTax = null;
    target.tvSubTotalMinimum = null;
    target.llTwoButtonAbove = null;
    target.llTwoButtonBelow = null;
    target.llBookDetail = null;
    target.llPaymentDetail = null;
    target.tvPickupDO = null;
    target.tvDestinationDO = null;
    target.tvNoteDO = null;
    target.tvDurationDO = null;

    // Click listeners are detached because each anonymous listener captures the fragment, and the
    // views can outlive the binding.
    customerPayView.setOnClickListener(null);
    customerPayView = null;
    fleetCardView.setOnClickListener(null);
    fleetCardView = null;
    cashView.setOnClickListener(null);
    cashView = null;
    directBillingView.setOnClickListener(null);
    directBillingView = null;
    prePaidView.setOnClickListener(null);
    prePaidView = null;
    inputView.setOnClickListener(null);
    inputView = null;
    b2bView.setOnClickListener(null);
    b2bView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    applePayView.setOnClickListener(null);
    applePayView = null;
    ((TextView) editTipView).removeTextChangedListener(editTipTextWatcher);
    // The watcher is nulled only after the removal just above, which needs the original instance.
    // With the order swapped, removeTextChangedListener would get null, find nothing to remove,
    // and onTipTextChanged would keep firing.
    editTipTextWatcher = null;
    editTipView = null;
    ((TextView) editTaxView).removeTextChangedListener(editTaxTextWatcher);
    editTaxTextWatcher = null;
    editTaxView = null;
    ((TextView) editBasicFareView).removeTextChangedListener(editBasicFareTextWatcher);
    editBasicFareTextWatcher = null;
    editBasicFareView = null;
    imEdiTipView.setOnClickListener(null);
    imEdiTipView = null;
    imvEditTaxView.setOnClickListener(null);
    imvEditTaxView = null;
    // This is the only reference to the subtotal icon, so its listener can be cleared nowhere
    // else.
    imEdiSubTotalView.setOnClickListener(null);
    imEdiSubTotalView = null;
  }
}
