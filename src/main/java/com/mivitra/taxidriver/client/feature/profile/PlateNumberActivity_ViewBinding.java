/*
 * Binds PlateNumberActivity's list view field and clears it again. The one-argument constructor
 * looks the view up in the window's decor view.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class PlateNumberActivity_ViewBinding implements Unbinder {
  private PlateNumberActivity target;

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target, View source) {
    this.target = target;

    target.lvPlateNumber = Utils.findRequiredViewAsType(source, R.id.lvPlateNumber, "field 'lvPlateNumber'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlateNumberActivity target = this.target;
    // The target is nulled before the field, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlateNumber = null;
  }
}
