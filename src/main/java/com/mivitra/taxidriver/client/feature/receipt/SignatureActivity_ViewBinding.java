/*
 * Binds SignatureActivity to its views. It stores llSignature in the activity and sends taps on
 * btnCancel, btnClear and btnSave to onCancelClick, onClearClick and onSaveClick through debounced
 * click listeners. The three button views are kept here only so that unbind can remove those
 * listeners. unbind clears the target first, so calling it a second time throws.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view2131296310;

  private View view2131296313;

  private View view2131296338;

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the activity's
    // whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.llSignature, "field 'llSignature'", LinearLayout.class);
    // Only the handler method is bound for this button, so no field in the activity is set for it.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131296310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "method 'onClearClick'");
    view2131296313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSignature = null;

    // Removing the listeners drops the buttons' references to the unbound activity.
    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296313.setOnClickListener(null);
    view2131296313 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
  }
}
