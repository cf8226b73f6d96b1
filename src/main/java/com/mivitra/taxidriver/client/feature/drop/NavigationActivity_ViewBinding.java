/*
 * Wires the activity's location button to onLocationClick through a debounced click listener, and
 * lets unbind detach that listener once.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  private View view2131296326;

  @UiThread
  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // With no root given, views are looked up under the window's decor view, which covers the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    view2131296326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind a second time throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296326.setOnClickListener(null);
    view2131296326 = null;
  }
}
