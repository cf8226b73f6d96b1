/*
 * Fills the card dialog's list field and makes its add-card text call onAddCardClick, using the
 * view passed in as the root. unbind clears the field and the listener, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
  private AddNewCardDialog target;

  private View view2131296769;

  @UiThread
  public AddNewCardDialog_ViewBinding(final AddNewCardDialog target, View source) {
    this.target = target;

    View view;
    // Throws if lvCards is missing from the layout or is not a ListView.
    target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tvAddNewCard, "method 'onAddCardClick'");
    view2131296769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the target reachable so its field can be cleared after the shared
    // reference is nulled.
    AddNewCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvCards = null;

    view2131296769.setOnClickListener(null);
    // Removing the listener drops the view's reference back to the dialog.
    view2131296769 = null;
  }
}
