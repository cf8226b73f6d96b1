/*
 * Binds MyTripsFragment's three views by id from the given root view, and unbind clears them
 * again. Utils.findRequiredView throws if an id is missing, so a layout without these views fails
 * at bind time.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.selection.SectionListView;

public class MyTripsFragment_ViewBinding implements Unbinder {
  private MyTripsFragment target;

  @UiThread
  public MyTripsFragment_ViewBinding(MyTripsFragment target, View source) {
    this.target = target;

    target.mListViewBook = Utils.findRequiredViewAsType(source, R.id.lvMyBook, "field 'mListViewBook'", SectionListView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTripsFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, so a failed repeat call changes nothing.
    this.target = null;

    target.mListViewBook = null;
    target.swipe_refresh_list = null;
    target.tvEmpty = null;
  }
}
