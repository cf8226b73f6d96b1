/*
 * Binds the profile screen's views into a ProfileFragment's fields and wires five click targets to
 * its handlers, then undoes all of it in unbind. The constructor looks up each view by resource id
 * in the given root, and ButterKnife's Utils fails if a required id is missing or has the wrong
 * type. The clickable views are kept in this object's own fields so that unbind can detach their
 * listeners. unbind may run only once, because it clears target first and a second call then
 * throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.profile;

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
import com.mivitra.taxidriver.client.core.control.RoundedImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here marks the binding as already cleared.
   */
  private ProfileFragment target;

  /**
   * These five views are held only so unbind can remove their listeners; the fragment never
   * receives them through these fields.
   */
  private View avatarEditView;
  private View changePassView;
  private View shiftView;
  private View plateView;
  private View imageView;

  @UiThread public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    View view;
    // The avatar image is both a field and a click target, so it is found as a plain View first
    // and then cast. The description names both, for the error raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.imvAvatarEditProfile, "field 'imgAvatar' and method 'onEditAvatarClick'");
    target.imgAvatar = Utils.castView(view, R.id.imvAvatarEditProfile, "field 'imgAvatar'", RoundedImageView.class);
    avatarEditView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so one quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditAvatarClick();
      }
    });
    target.prgAvatar = Utils.findRequiredView(source, R.id.prgAvatar, "field 'prgAvatar'");
    target.imvMedal = Utils.findRequiredViewAsType(source, R.id.imvMedal, "field 'imvMedal'", ImageView.class);
    target.tvLikePF = Utils.findRequiredViewAsType(source, R.id.tvLikePF, "field 'tvLikePF'", TextView.class);
    target.tvDislike = Utils.findRequiredViewAsType(source, R.id.tvDisLikePF, "field 'tvDislike'", TextView.class);
    target.tvFirstName = Utils.findRequiredViewAsType(source, R.id.tvFirstNameProfile, "field 'tvFirstName'", TextView.class);
    target.tvLastName = Utils.findRequiredViewAsType(source, R.id.tvLastNameProfile, "field 'tvLastName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneProfile, "field 'tvPhone'", TextView.class);
    target.tvShift = Utils.findRequiredViewAsType(source, R.id.tvShiftProfile, "field 'tvShift'", TextView.class);
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tvCarType, "field 'tvCarType'", TextView.class);
    target.tvPlateNumber = Utils.findRequiredViewAsType(source, R.id.tvTaxiIDProfile, "field 'tvPlateNumber'", TextView.class);
    target.tvEmailProfile = Utils.findRequiredViewAsType(source, R.id.tvEmailProfile, "field 'tvEmailProfile'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnChangePass, "field 'btnChangePass' and method 'onChangePassClick'");
    target.btnChangePass = Utils.castView(view, R.id.btnChangePass, "field 'btnChangePass'", Button.class);
    changePassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangePassClick();
      }
    });
    target.llButtonChangePass = Utils.findRequiredViewAsType(source, R.id.llButtonChangePass, "field 'llButtonChangePass'", LinearLayout.class);
    target.tvCarNumber = Utils.findRequiredViewAsType(source, R.id.tvCarNumber, "field 'tvCarNumber'", TextView.class);
    target.llThumbLike = Utils.findRequiredViewAsType(source, R.id.llThumbLike, "field 'llThumbLike'", LinearLayout.class);
    target.tvStars = Utils.findRequiredViewAsType(source, R.id.tvStars, "field 'tvStars'", TextView.class);
    // The shift row and the plate row are bound only for their clicks; the fragment gets no field
    // for either of them.
    view = Utils.findRequiredView(source, R.id.llShiftProfile, "method 'onShiftClick'");
    shiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShiftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tbPlateNumber, "method 'onPlateClick'");
    plateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlateClick();
      }
    });
    // rvImage is a second view that opens the same avatar editor as imgAvatar, so tapping either
    // one calls onEditAvatarClick.
    view = Utils.findRequiredView(source, R.id.rvImage, "method 'onEditAvatarClick'");
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEditAvatarClick();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    ProfileFragment target = this.target;
    // Rejects a second unbind. this.target is nulled before the fields are cleared, so a repeated
    // call always stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAvatar = null;
    target.prgAvatar = null;
    target.imvMedal = null;
    target.tvLikePF = null;
    target.tvDislike = null;
    target.tvFirstName = null;
    target.tvLastName = null;
    target.tvPhone = null;
    target.tvShift = null;
    target.tvCarType = null;
    target.tvPlateNumber = null;
    target.tvEmailProfile = null;
    target.btnChangePass = null;
    target.llButtonChangePass = null;
    target.tvCarNumber = null;
    target.llThumbLike = null;
    target.tvStars = null;

    // Each listener is removed before its reference is dropped, so views still held by the layout
    // no longer call back into the fragment after unbind.
    avatarEditView.setOnClickListener(null);
    avatarEditView = null;
    changePassView.setOnClickListener(null);
    changePassView = null;
    shiftView.setOnClickListener(null);
    shiftView = null;
    plateView.setOnClickListener(null);
    plateView = null;
    imageView.setOnClickListener(null);
    imageView = null;
  }
}
