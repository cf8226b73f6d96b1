/*
 * Shows the signed-in driver's profile from locally stored data and links to the shift, password
 * and vehicle-switch screens. loadProfile fills the views once the view exists, and a
 * VehicleRecord posted on the bus refreshes the vehicle fields in place. Changing the avatar runs
 * a chain: permission check, camera or gallery intent, CropActivity, then a Base64 PNG upload as
 * an "editProfile" socket request. The reply shows the image and stores the new avatar name.
 * pendingAction, cameraImageUri and croppedBitmap carry state between these callbacks.
 */
package com.mivitra.taxidriver.client.feature.profile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.control.RoundedImageView;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.DriverStatus;
import unnamed.VehicleRecord;
import unnamed.VehicleDetail;
import unnamed.UserInfo;
import unnamed.SocketResponse;
import unnamed.AvatarResult;
import unnamed.Base64Utils;
import unnamed.DialogHelper;
import unnamed.NumberFormatter;
import unnamed.JsonRequestBuilder;
import unnamed.LocationUtils;

public class ProfileFragment extends SocketFragment
{
	@BindView(R.id.tvStars)
	TextView tvStars;
	@BindView(R.id.llThumbLike)
	LinearLayout llThumbLike;
	@BindView(R.id.tvDisLikePF)
	TextView tvDislike;
	@BindView(R.id.tvLikePF)
	TextView tvLikePF;
	@BindView(R.id.tvEmailProfile)
	TextView tvEmailProfile;
	@BindView(R.id.tvPhoneProfile)
	TextView tvPhone;
	@BindView(R.id.tvTaxiIDProfile)
	TextView tvPlateNumber;
	@BindView(R.id.tvShiftProfile)
	TextView tvShift;
	@BindView(R.id.tvFirstNameProfile)
	TextView tvFirstName;
	@BindView(R.id.tvLastNameProfile)
	TextView tvLastName;
	@BindView(R.id.tvCarType)
	TextView tvCarType;
	@BindView(R.id.tvCarNumber)
	TextView tvCarNumber;
	@BindView(R.id.llButtonChangePass)
	LinearLayout llButtonChangePass;
	@BindView(R.id.btnChangePass)
	Button btnChangePass;
	@BindView(R.id.prgAvatar)
	View prgAvatar;
	@BindView(R.id.imvAvatarEditProfile)
	RoundedImageView imgAvatar = null;
	@BindView(R.id.imvMedal)
	ImageView imvMedal;
	/**
	 * ACTION_CAMERA and ACTION_PICK serve both as the chosen action and as the
	 * startActivityForResult request code; ACTION_CROP is the CropActivity request code, and
	 * REQUEST_PERMISSIONS tags the permission request.
	 */
	private final int ACTION_CAMERA = 0, ACTION_CROP = 1, ACTION_PICK = 2,
			REQUEST_PERMISSIONS = 102;
	/**
	 * Permissions found missing on the last launch attempt; rebuilt on every launchAvatarIntent
	 * call and compared with the grant results.
	 */
	private ArrayList<String> pendingPermissions;
	/**
	 * Action waiting for permissions to be granted; -1 when none is pending.
	 */
	private int pendingAction = -1;
	/**
	 * Held from the crop result until the server reply, so onAvatarUpdated shows the same image
	 * that was uploaded.
	 */
	private Bitmap croppedBitmap;
	/**
	 * File the camera writes into; stays null if creating it failed on the first attempt.
	 */
	private Uri cameraImageUri;

	/**
	 * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * has returned, but before any saved state has been restored in to the view.
	 * This gives subclasses a chance to initialize themselves once
	 * they know their view hierarchy has been completely created.  The fragment's
	 * view hierarchy is not however attached to its parent at this point.
	 *
	 * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed
	 *                           from a previous saved state as given here.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        loadProfile();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	/**
	 * The whole body sits in one try block, so any exception is logged and views after the failing
	 * step keep their previous content while earlier ones stay filled.
	 */
	private void loadProfile() {
		setTitleRes(R.string.menuProfile);

		try {
			FragmentActivity activity = getActivity();
			UserInfo userInfo = DatabaseManager.getInstance(activity).getUserInfo();
			DriverStatus driverStatus = DatabaseManager.getInstance(activity).getOperation();

			tvFirstName.setText(userInfo.getFirstName());
			tvLastName.setText(userInfo.getLastName());
			tvPhone.setText(userInfo.getPhoneFormat().getFull());
			tvEmailProfile.setText(userInfo.getEmail());

			if (DatabaseManager.getInstance(activity).isStarRating()) {
				llThumbLike.setVisibility(View.GONE);
				tvStars.setVisibility(View.VISIBLE);
				// With star rating, the shown value is total stars divided by times, rounded to
				// one decimal: 47 stars over 10 ratings shows 4.7. A missing rating or zero stars
				// shows empty text.
				if (driverStatus.getRating() == null || driverStatus.getRating().getStars() <= 0) {
					tvStars.setText("");
				} else {
					tvStars.setText(String.valueOf(NumberFormatter.round((double) driverStatus.getRating().getStars() / driverStatus.getRating().getTimes(), 1)));
				}
			} else {
				llThumbLike.setVisibility(View.VISIBLE);
				tvStars.setVisibility(View.GONE);
				tvLikePF.setText(String.valueOf(driverStatus.getLiked()));
				tvDislike.setText(String.valueOf(driverStatus.getDisLiked()));
			}
			// Medal tiers by like count: under 300 hidden, 300 to 799 bronze, 800 to 1599 silver,
			// 1600 to 3199 gold, 3200 or more platinum; 1000 likes shows silver.
			if(driverStatus.getLiked() < 300){
				imvMedal.setVisibility(View.GONE);
			}else if(driverStatus.getLiked() < 800){
				imvMedal.setBackgroundResource(R.drawable.medal_bronze);
			}else if(driverStatus.getLiked() < 1600){
				imvMedal.setBackgroundResource(R.drawable.medal_silver);
			}else if(driverStatus.getLiked() < 3200){
				imvMedal.setBackgroundResource(R.drawable.medal_gold);
			}else{
				imvMedal.setBackgroundResource(R.drawable.medal_platinum);
			}
			// The URL is the preferences image base URL followed by the avatar name. The spinner
			// shows until the load succeeds or fails, and both listener callbacks return false so
			// the loader still handles the result.
			if (!TextUtils.isEmpty(userInfo.getAvatar())) {
				prgAvatar.setVisibility(View.VISIBLE);
				String pathImg = AppPreferences.getInstance(activity).getImageUrl() + userInfo.getAvatar();
				Glide
						.with(this)
						.load(pathImg)
						.asBitmap()
						.listener(new RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
								prgAvatar.setVisibility(View.GONE);
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
								prgAvatar.setVisibility(View.GONE);
								return false;
							}
						})
						.into(imgAvatar);
			} else {
				prgAvatar.setVisibility(View.GONE);
			}
			tvShift.setText(DatabaseManager.getInstance(activity).getShift().getName());
			VehicleDetail vehicle = DatabaseManager.getInstance(activity).getVehicle();

			tvCarType.setText(vehicle.getType());
			tvPlateNumber.setText(vehicle.getPlateNumber());

			// The change-password row is only ever made visible here; when the flag is off it
			// keeps the visibility set by the layout.
			if (AppPreferences.getInstance(activity).isPasswordRequire()) {
				llButtonChangePass.setVisibility(View.VISIBLE);
			}
			//check for loading car number
			tvCarNumber.setText(vehicle.getVhcId());
		} catch (Exception ex) {
			ErrorLogger.printStackTrace(ex);
		}
	}
	@OnClick(R.id.tvShiftProfile)
	void onShiftClick()
	{
		openActivity(ShiftActivity.class);
	}
	@OnClick(R.id.btnChangePass)
	void onChangePassClick()
	{
		// When SMS password verification is off, the forgot_pass_fleet message replaces opening
		// ChangePasswordActivity.
		if (!AppPreferences.getInstance(getActivity()).isSMSVerifyPass()) {
			DialogHelper.showMessage(getActivity(), getString(R.string.forgot_pass_fleet));
		} else {
			openActivity(ChangePasswordActivity.class);
		}
	}
	@OnClick(R.id.tvCarNumber)
	void onPlateClick()
	{
		FragmentActivity activity = getActivity();

		// Vehicle switching opens only when the plate-clickable flag is set and there is no
		// current booking; otherwise a booking shows the have_job toast. Source 2 makes
		// PlateNumberActivity simply finish after switching.
		if (DatabaseManager.getInstance(activity).getPlateNumberClickable()) {
			if(DatabaseManager.getInstance(activity).getBook().isEmpty()) {
				startActivity(PlateNumberActivity.getIntent(activity, 2));
			} else {
				DialogHelper.showToast(activity, R.string.have_job, false);
			}
		}
	}
	/**
	 * Bus subscriber for the VehicleRecord posted after a successful "setVehicle"; it updates the
	 * three vehicle fields without reloading from the database.
	 */
	@Subscribe
	public void onPlateNumberResult(VehicleRecord vehicle)
	{
		tvPlateNumber.setText(vehicle.getPlateNumber());
		tvCarType.setText(vehicle.getType().getName());
		tvCarNumber.setText(vehicle.getVhcId());
	}
	@OnClick({R.id.imvAvatarEditProfile, R.id.imvSelectPhoto})
	void onEditAvatarClick() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Runs only when avatar editing is allowed; list item 0 maps to the camera and any other
		// item to gallery pick.
		if(DatabaseManager.getInstance(activity).getAvatarEditable()) {
			AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
			builder.setItems(R.array.edit_avatar, (dialog, which) -> launchAvatarIntent(which == 0 ? ACTION_CAMERA : ACTION_PICK))
					.setPositiveButton(R.string.cancel, (dialog, which) -> {
						dialog.cancel();
					});
			builder.create().show();
		}
	}

	/**
	 * Both CAMERA and WRITE_EXTERNAL_STORAGE are checked for either action. If any is missing,
	 * they are requested, the action is remembered and nothing launches;
	 * onRequestPermissionsResult calls back in.
	 */
	private void launchAvatarIntent(int action)
	{
		pendingPermissions = new ArrayList<>();
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Check permissions
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			pendingPermissions.add(Manifest.permission.CAMERA);
		}
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!pendingPermissions.isEmpty()) {
			requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), REQUEST_PERMISSIONS);
			pendingAction = action;
			return;
		}
		Intent intent = new Intent();
		switch (action) {
			case ACTION_CAMERA:
				// Open camera to capture image, then
				// onActivityResult will be called
				try {
					// Any error while creating the file is swallowed, leaving cameraImageUri
					// unchanged; onActivityResult checks it for null before cropping.
					cameraImageUri = CropActivity.createNewEmptyFile(activity);
				} catch (Throwable ignored) {
				}
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				break;
			case ACTION_PICK:
				// Open gallery, then onActivityResult will be called
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				intent = Intent.createChooser(intent, "Select Picture");
				break;
		}
		// The action constant is the request code, so onActivityResult routes the result by the
		// same value.
		startActivityForResult(intent, action);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS) {
			// Only when every pending permission is granted is the saved action retried, with
			// pendingAction reset to -1 first; a denial launches nothing.
			if (LocationUtils.isPermissionGranted(permissions, grantResults, pendingPermissions.toArray(new String[pendingPermissions.size()]))) {
				final int action = pendingAction;
				pendingAction = -1;
				launchAvatarIntent(action);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled camera, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTION_CAMERA:
					if (cameraImageUri != null) { // image file for the camera was created
						cropCapturedImage(cameraImageUri);
					}
					break;
				case ACTION_PICK:
					if (data != null && data.getData() != null) {
						// Google Photos content URIs are re-parsed from their string form, other
						// URIs are passed as they are, and both go to CropActivity.
						if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
							cropCapturedImage(Uri.parse(data.getData().toString()));
						}else{
							cropCapturedImage(data.getData());
						}
					}
					break;
				case ACTION_CROP:// Get result from CropActivity

					// CropActivity returns the image URI in the "data" extra. A read failure is
					// logged, and the upload below runs only when croppedBitmap is non-null.
					if (data != null && data.hasExtra("data")) {
						croppedBitmap = null;
						try {
							croppedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), (Uri) data.getParcelableExtra("data"));

						} catch (IOException e1) {
							ErrorLogger.printStackTrace(e1);
						}
						if (croppedBitmap != null) {
							ByteArrayOutputStream bba = new ByteArrayOutputStream();
							// PNG is lossless, so Android ignores the quality of 100. The bytes
							// are Base64-encoded into an "editProfile" request, with a progress
							// dialog shown until the reply.
							croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bba);
							byte[] b = bba.toByteArray();
							final String base64Avatar = Base64Utils.encodeBytes(b);
							DialogHelper.showProgress(getActivity());
							JSONObject model = JsonRequestBuilder.getJSONUpdatePassengerInfo(base64Avatar);
							callSocket(new SocketRequest(model, "editProfile", this));
						}
					}
					break;
			}
		}
	}

	@Override
	public void onSocketResponse(String action, SocketResponse response) {
		// A failed response only closes the dialog.
		if (!response.isSuccess()) {
			DialogHelper.closeMessage();
			return;
		}
		switch (action) {
			case "editProfile":
				DialogHelper.closeMessage();
				onAvatarUpdated(response.getModel());
				break;
		}
	}

	private void onAvatarUpdated(Object o)
	{
		AvatarResult avatarInfo = AvatarResult.get(o);

		// Return code 200 means success. It then shows the locally held croppedBitmap and stores
		// the returned avatar name in the database; any other code shows the update_profile_fail
		// toast.
		if (avatarInfo.getReturnCode() != 200) {
			DialogHelper.showToast(getActivity(), R.string.update_profile_fail, false);
		} else {
			imgAvatar.setImageBitmap(croppedBitmap);
			String avatar = avatarInfo.getAvatar();
			DatabaseManager.getInstance(getActivity()).updateAvatar(avatar);
		}
	}

	/**
	 * Starts CropActivity with the ACTION_CROP request code. It does nothing when the fragment is
	 * detached and logs any launch error.
	 */
	public void cropCapturedImage(Uri uri)
	{
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			try {
				startActivityForResult(CropActivity.callingIntent(activity, uri), ACTION_CROP);
			} catch (Exception ex) {
				ErrorLogger.printStackTrace(ex);
			}
		}
	}
	@Override
    public int getLayoutId() {
		return R.layout.profile_activity;
	}
}
