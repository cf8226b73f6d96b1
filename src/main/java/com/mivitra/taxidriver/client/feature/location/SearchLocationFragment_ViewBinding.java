/*
 * Binds the fragment's list view and forwards item clicks to the fragment's onItemClick with only
 * the position. The view is also kept in its own field so that unbind can remove the click
 * listener as well as clear the fragment's field. Calling unbind a second time throws
 * IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class SearchLocationFragment_ViewBinding implements Unbinder {
  private SearchLocationFragment target;

  private View lvLocationView;

  @UiThread
  public SearchLocationFragment_ViewBinding(final SearchLocationFragment target, View source) {
    this.target = target;

    View view;
    // The lookup description names both the field and the method, because this one view serves
    // both bindings.
    view = Utils.findRequiredView(source, R.id.lvLocation, "field 'mListViewLocation' and method 'onItemClick'");
    target.mListViewLocation = Utils.castView(view, R.id.lvLocation, "field 'mListViewLocation'", ListView.class);
    lvLocationView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The click listener is removed below too, so the list view no longer holds a reference back
    // to the fragment.
    target.mListViewLocation = null;

    ((AdapterView<?>) lvLocationView).setOnItemClickListener(null);
    lvLocationView = null;
  }
}
