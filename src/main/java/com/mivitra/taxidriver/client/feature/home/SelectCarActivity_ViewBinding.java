/*
 * Connects the SelectCarActivity's btnSelectCar and btnLocation views to onSelectCarClick and
 * onLocationClick through debounced click listeners. It keeps each view so unbind can remove those
 * listeners. The one-argument constructor searches the activity window's decor view. Call unbind
 * once only; a second call throws.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class SelectCarActivity_ViewBinding implements Unbinder {
  private SelectCarActivity target;

  private View viewSelectCar;

  private View viewLocation;

  @UiThread
  public SelectCarActivity_ViewBinding(SelectCarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCarActivity_ViewBinding(final SelectCarActivity target, View source) {
    this.target = target;

    View view;
    // Throws if btnSelectCar is not in the layout, naming the handler method in the message.
    view = Utils.findRequiredView(source, R.id.btnSelectCar, "method 'onSelectCarClick'");
    viewSelectCar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectCarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    viewLocation = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners capture the activity, so removing them releases it from these views.
    viewSelectCar.setOnClickListener(null);
    viewSelectCar = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
  }
}
