/*
 * Connects the btnTrackLog view inside a TrackLogView to onTrackLogClick through a debounced click
 * listener, and removes that listener again in unbind.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class TrackLogView_ViewBinding implements Unbinder {
  private TrackLogView target;

  private View view2131296350;

  @UiThread
  public TrackLogView_ViewBinding(TrackLogView target) {
    // The view serves as its own root, so btnTrackLog must be a descendant of this TrackLogView.
    this(target, target);
  }

  @UiThread
  public TrackLogView_ViewBinding(final TrackLogView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnTrackLog, "method 'onTrackLogClick'");
    view2131296350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackLogClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackLogView target = this.target;
    // target is cleared before the listener is removed, so a second call to unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296350.setOnClickListener(null);
    view2131296350 = null;
  }
}
