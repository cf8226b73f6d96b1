/*
 * Binds QUpMainActivity's three drawer fields to views in its layout and forwards drawer row taps
 * to onItemMenuClick; unbind clears them and the listener once.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class QUpMainActivity_ViewBinding implements Unbinder {
  private QUpMainActivity target;

  private View leftDrawerView;

  @UiThread
  public QUpMainActivity_ViewBinding(QUpMainActivity target) {
    // Uses the window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QUpMainActivity_ViewBinding(final QUpMainActivity target, View source) {
    this.target = target;

    // The required lookups fail with the quoted field description when the id is not in the
    // layout.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'onItemMenuClick'");
    target.mDrawerList = Utils.castView(view, R.id.left_drawer, "field 'mDrawerList'", ListView.class);
    // The list view is kept so unbind can remove its click listener later.
    leftDrawerView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the row position is forwarded, so onItemMenuClick works with adapter positions, not
        // menu ids.
        target.onItemMenuClick(position);
      }
    });
    target.mDrawerLeft = Utils.findRequiredViewAsType(source, R.id.drawer_left, "field 'mDrawerLeft'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QUpMainActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrawerLayout = null;
    target.mDrawerList = null;
    target.mDrawerLeft = null;

    ((AdapterView<?>) leftDrawerView).setOnItemClickListener(null);
    leftDrawerView = null;
  }
}
