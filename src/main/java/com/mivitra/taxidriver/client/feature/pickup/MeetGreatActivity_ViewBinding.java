/*
 * Connects MeetGreatActivity's tvFullName field to the view with id tvFullName on construction,
 * and nulls the field on unbind. The one-argument constructor searches the activity window's decor
 * view. unbind may run only once and throws IllegalStateException on a second call.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class MeetGreatActivity_ViewBinding implements Unbinder {
  private MeetGreatActivity target;

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or is not a TextView, and names the
    // field in its error message.
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetGreatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the field is nulled, so a repeated unbind is caught by the
    // check above.
    this.target = null;

    target.tvFullName = null;
  }
}
