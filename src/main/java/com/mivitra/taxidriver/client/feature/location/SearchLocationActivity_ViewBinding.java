/*
 * Binds the activity's pager and tab strip, looked up from the window's decor view, and clears
 * both on unbind. A missing or wrongly typed view makes the required-view lookups throw. Calling
 * unbind a second time throws IllegalStateException because the target has already been cleared.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.selection.TabLayout;

public class SearchLocationActivity_ViewBinding implements Unbinder {
  private SearchLocationActivity target;

  @UiThread
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target) {
    // Uses the whole window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchLocationActivity_ViewBinding(SearchLocationActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
