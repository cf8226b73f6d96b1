/*
 * Connects the agreement layout's three clickable views to the activity's handlers and keeps a
 * reference to each so that unbind can detach them. The one-argument constructor uses the window's
 * decor view as the root, so every id in the content view can be found.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class AgreementActivity_ViewBinding implements Unbinder {
  private AgreementActivity target;

  private View view2131296305;

  private View view2131296934;

  private View view2131296317;

  @UiThread
  public AgreementActivity_ViewBinding(AgreementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreementActivity_ViewBinding(final AgreementActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the quoted text names the handler in that
    // error.
    view = Utils.findRequiredView(source, R.id.btnAgree, "method 'onAgreeClick'");
    view2131296305 = view;
    // DebouncingOnClickListener ignores taps that come in quick succession, so a double tap on
    // agree sends one request and not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSendEmail, "method 'onSendMail'");
    view2131296934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDecline, "method 'onDeclineClick'");
    view2131296317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the view's reference back to the activity.
    view2131296305.setOnClickListener(null);
    view2131296305 = null;
    view2131296934.setOnClickListener(null);
    view2131296934 = null;
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
  }
}
