/*
 * Binds a HomeFragment to views in a layout using ButterKnife helpers, filling its view fields and
 * routing clicks on three buttons to its handler methods. The constructor looks up each view under
 * source and casts it to the field's type. For the three clickable views it also keeps the raw
 * view in its own field, so unbind can detach their listeners after the fragment's fields are
 * cleared. Call unbind once only; a second call throws.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

/**
 * Holds the bound fragment until unbind; a null target marks the binding as already cleared.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View viewStandQueue;

  private View viewHailing;

  private View viewLocation;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent under source, and the quoted text names the
    // field in that error.
    target.tvCarTypeHome = Utils.findRequiredViewAsType(source, R.id.tvCarTypeHome, "field 'tvCarTypeHome'", TextView.class);
    target.tvPlateNumberHome = Utils.findRequiredViewAsType(source, R.id.tvPlateNumberHome, "field 'tvPlateNumberHome'", TextView.class);
    target.btnSelectCar = Utils.findRequiredViewAsType(source, R.id.btnSelectCar, "field 'btnSelectCar'", Button.class);
    target.llGoneInHome = Utils.findRequiredViewAsType(source, R.id.llGoneInHome, "field 'llGoneInHome'", LinearLayout.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextView.class);
    // The description names both the field and the click method, because this one view serves
    // both.
    view = Utils.findRequiredView(source, R.id.btnStandQueue, "field 'btnStandQueue' and method 'onStandQueueClick'");
    target.btnStandQueue = Utils.castView(view, R.id.btnStandQueue, "field 'btnStandQueue'", Button.class);
    // Kept separately so unbind can still remove the listener after btnStandQueue on the fragment
    // is nulled.
    viewStandQueue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStandQueueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHailing, "field 'btnHailing' and method 'onHailingClick'");
    target.btnHailing = Utils.castView(view, R.id.btnHailing, "field 'btnHailing'", ImageButton.class);
    viewHailing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHailingClick();
      }
    });
    target.llDuration = Utils.findRequiredViewAsType(source, R.id.llDuration, "field 'llDuration'", LinearLayout.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", Chronometer.class);
    target.llQueue = Utils.findRequiredViewAsType(source, R.id.llQueue, "field 'llQueue'", LinearLayout.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.viewHeadingHome = Utils.findRequiredView(source, R.id.viewHeadingHome, "field 'viewHeadingHome'");
    // No fragment field takes this button; it is looked up only to attach the onLocationClick
    // handler.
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
    // Copied to a local because this.target is nulled next and the fields below must still be
    // cleared on the fragment.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCarTypeHome = null;
    target.tvPlateNumberHome = null;
    target.btnSelectCar = null;
    target.llGoneInHome = null;
    target.tvPosition = null;
    target.btnStandQueue = null;
    target.btnHailing = null;
    target.llDuration = null;
    target.tvDuration = null;
    target.llQueue = null;
    target.viewHeadingHome = null;

    // Each anonymous listener captures the fragment, so removing the listeners stops these views
    // from holding it after unbind.
    viewStandQueue.setOnClickListener(null);
    viewStandQueue = null;
    viewHailing.setOnClickListener(null);
    viewHailing = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
  }
}
