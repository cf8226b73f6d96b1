/*
 * Binds the fragment's swipe layout, list and WebView from the inflated view and forwards list
 * item clicks to onItemClick with only the position; unbind clears these fields and the click
 * listener.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class InboxFragment_ViewBinding implements Unbinder {
  private InboxFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's fields are cleared.
   */
  private View inboxListView;

  @UiThread
  public InboxFragment_ViewBinding(final InboxFragment target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.lvInbox, "field 'mListViewInbox' and method 'onItemClick'");
    target.mListViewInbox = Utils.castView(view, R.id.lvInbox, "field 'mListViewInbox'", ListView.class);
    inboxListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InboxFragment target = this.target;
    // A second call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.mListViewInbox = null;
    target.mWebView = null;

    ((AdapterView<?>) inboxListView).setOnItemClickListener(null);
    inboxListView = null;
  }
}
