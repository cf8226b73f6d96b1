/*
 * Binds PickUpFragment's booking views to its fields with ButterKnife and wires the pick-up
 * screen's taps: pick up, messages, arrived, start trip, flight info, navigation and call. Every
 * lookup is required, so the layout must contain each id here. unbind clears the fields and
 * detaches the click listeners once.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.rider.driver.R;

/**
 * Holds its own references to every view that has a click listener, because unbind must detach
 * them after the target's fields have been cleared. Navigation and call have no field on the
 * target at all.
 */
public class PickUpFragment_ViewBinding implements Unbinder {
  /**
   * The target is non-null from construction until unbind; setting it to null marks the bindings
   * as cleared.
   */
  private PickUpFragment target;

  private View containPickUpView;
  private View containMsgView;
  private View btnArrivedView;
  private View startTripView;
  private View llFlightInfoView;
  private View btnNavigationView;
  private View callPickUpView;

  /**
   * Must run on the main thread. Each required lookup throws if the id is missing or has the wrong
   * type, and the quoted description names the field or method in that error.
   */
  @UiThread
  public PickUpFragment_ViewBinding(final PickUpFragment target, View source) {
    this.target = target;

    // A scratch variable reused for each clickable view before it is stored in its own field.
    View view;
    target.tvEstimatePickUp = Utils.findRequiredViewAsType(source, R.id.tvEstimatePickUp, "field 'tvEstimatePickUp'", TextView.class);
    target.mAddressFromView = Utils.findRequiredViewAsType(source, R.id.tvAddressFrom, "field 'mAddressFromView'", TextView.class);
    target.mCustomerNameView = Utils.findRequiredViewAsType(source, R.id.tvCustomerName, "field 'mCustomerNameView'", TextView.class);
    target.mTimePickUpView = Utils.findRequiredViewAsType(source, R.id.tvTimePickUp, "field 'mTimePickUpView'", TextView.class);
    target.mNoteView = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'mNoteView'", TextView.class);
    target.mMeetGreetView = Utils.findRequiredViewAsType(source, R.id.tvMeetGreet, "field 'mMeetGreetView'", TextView.class);
    target.mFlightView = Utils.findRequiredViewAsType(source, R.id.tvFlightInfo, "field 'mFlightView'", TextView.class);
    target.mHourlyView = Utils.findRequiredViewAsType(source, R.id.tvHourly, "field 'mHourlyView'", TextView.class);
    target.tvTo = Utils.findRequiredViewAsType(source, R.id.tvTo, "field 'tvTo'", TextView.class);
    target.tvAddressDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressDestination, "field 'tvAddressDestination'", TextView.class);
    target.tvAddressExtraDestination = Utils.findRequiredViewAsType(source, R.id.tvAddressExtraDestination, "field 'tvAddressExtraDestination'", TextView.class);
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.drawable_affiliate, "field 'draw_affiliate'", ImageView.class);
    target.drawable_ride_sharing = Utils.findRequiredViewAsType(source, R.id.drawable_ride_sharing, "field 'drawable_ride_sharing'", ImageView.class);
    target.llDestination = Utils.findRequiredViewAsType(source, R.id.llDestination, "field 'llDestination'", LinearLayout.class);
    target.ic_ex_des = Utils.findRequiredViewAsType(source, R.id.ic_ex_des, "field 'ic_ex_des'", ImageView.class);
    // Views that are both a field and a click target are looked up once as plain Views, then cast,
    // so the same View object feeds the field, the stored reference and the listener.
    view = Utils.findRequiredView(source, R.id.containPickUp, "field 'mContainPickUpView' and method 'onPickUpClick'");
    target.mContainPickUpView = Utils.castView(view, R.id.containPickUp, "field 'mContainPickUpView'", LinearLayout.class);
    containPickUpView = view;
    // ButterKnife's debouncing listener drops further clicks until the current one has been
    // handled, shared across all such listeners, so a fast double tap calls onPickUpClick only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.containMsg, "field 'mButtonMessage' and method 'onMessagesClick'");
    // mButtonMessage is stored as a plain View, so no cast is needed.
    target.mButtonMessage = view;
    containMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessagesClick();
      }
    });
    // The arrived button gets the same debounced handling, so one tap reports arrival once.
    view = Utils.findRequiredView(source, R.id.btnArrived, "field 'mButtonArrived' and method 'onArrivedClick'");
    target.mButtonArrived = Utils.castView(view, R.id.btnArrived, "field 'mButtonArrived'", Button.class);
    btnArrivedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArrivedClick();
      }
    });
    // The start-trip button is bound both as a Button field and as a click target.
    view = Utils.findRequiredView(source, R.id.startTrip, "field 'startTrip' and method 'onStartTripClick'");
    target.startTrip = Utils.castView(view, R.id.startTrip, "field 'startTrip'", Button.class);
    startTripView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTripClick();
      }
    });
    // imvInfo is bound for display only and gets no listener.
    target.imvInfo = Utils.findRequiredView(source, R.id.imvInfo, "field 'imvInfo'");
    view = Utils.findRequiredView(source, R.id.llFlightInfo, "field 'llFlightInfo' and method 'onFlightInfoClick'");
    target.llFlightInfo = Utils.castView(view, R.id.llFlightInfo, "field 'llFlightInfo'", LinearLayout.class);
    llFlightInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlightInfoClick();
      }
    });
    // A method-only binding: the target gets no field, so btnNavigationView is the only reference
    // that unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.btnNavigation, "method 'onNavigationClick'");
    btnNavigationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationClick();
      }
    });
    // The call button, like navigation, is reachable only through this class's own field.
    view = Utils.findRequiredView(source, R.id.callPickUp, "method 'onCallClick'");
    callPickUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and then nulled before any cleanup, so a second unbind fails at once with
    // IllegalStateException instead of working on cleared fields.
    PickUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to views that may already be
    // destroyed, and lets them be garbage-collected while the fragment itself stays alive.
    target.tvEstimatePickUp = null;
    target.mAddressFromView = null;
    target.mCustomerNameView = null;
    target.mTimePickUpView = null;
    target.mNoteView = null;
    target.mMeetGreetView = null;
    target.mFlightView = null;
    target.mHourlyView = null;
    target.tvTo = null;
    target.tvAddressDestination = null;
    target.tvAddressExtraDestination = null;
    target.draw_affiliate = null;
    target.drawable_ride_sharing = null;
    target.llDestination = null;
    target.ic_ex_des = null;
    target.mContainPickUpView = null;
    target.mButtonMessage = null;
    target.mButtonArrived = null;
    target.startTrip = null;
    target.imvInfo = null;
    target.llFlightInfo = null;

    // Removing each listener stops a destroyed view from calling back into the fragment; the local
    // reference is then nulled as well.
    containPickUpView.setOnClickListener(null);
    containPickUpView = null;
    containMsgView.setOnClickListener(null);
    containMsgView = null;
    btnArrivedView.setOnClickListener(null);
    btnArrivedView = null;
    startTripView.setOnClickListener(null);
    startTripView = null;
    llFlightInfoView.setOnClickListener(null);
    llFlightInfoView = null;
    // The navigation and call listeners are removed through this class's own references, since the
    // target never held those views.
    btnNavigationView.setOnClickListener(null);
    btnNavigationView = null;
    callPickUpView.setOnClickListener(null);
    callPickUpView = null;
  }
}
