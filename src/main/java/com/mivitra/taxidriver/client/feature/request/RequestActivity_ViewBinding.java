/*
 * Connects RequestActivity to its layout. The constructor looks up four views and the two buttons,
 * stores them in the activity's fields, and attaches debounced click listeners that call
 * onAcceptClick and onNoClick. unbind reverses all of it and may run only once.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class RequestActivity_ViewBinding implements Unbinder {
  private RequestActivity target;

  private View acceptJobView;

  private View noThanksView;

  @UiThread
  public RequestActivity_ViewBinding(RequestActivity target) {
    // Uses the window's decor view, so lookups search the whole content of the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestActivity_ViewBinding(final RequestActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field or method in that error.
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    target.imvAffiliateBook = Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.draw_affiliate, "field 'draw_affiliate'", ImageView.class);
    target.draw_ride_sharing = Utils.findRequiredViewAsType(source, R.id.draw_ride_sharing, "field 'draw_ride_sharing'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnAcceptJob, "method 'onAcceptClick'");
    acceptJobView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap cannot send two accept requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNoThanksRequest, "method 'onNoClick'");
    noThanksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountDown = null;
    target.imvAffiliateBook = null;
    target.draw_affiliate = null;
    target.draw_ride_sharing = null;

    // Removing the listeners stops the buttons from holding references back to the activity.
    acceptJobView.setOnClickListener(null);
    acceptJobView = null;
    noThanksView.setOnClickListener(null);
    noThanksView = null;
  }
}
