/*
 * Checks location prerequisites and handles permission requests. isProviderEnabled first checks
 * Play Services and shows the library's error dialog for resolvable failures. Otherwise it asks
 * the settings API whether high-accuracy updates are possible, then either calls the success
 * callback or starts the resolution screen under the given request code. The dialog fragments keep
 * their codes and flags in arguments so they can be rebuilt.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.service.QUPService;

/**
 * Location utils class for checking services.
 */
@SuppressWarnings("WeakerAccess")
public abstract class LocationUtils {
	/**
	 * successCallback runs only when Play Services fail in a way the user cannot resolve, or when
	 * the settings check succeeds. On the dialog paths the outcome reaches the activity's
	 * onActivityResult under requestCode instead.
	 */
	public static void isProviderEnabled(final Activity activity,
			final int requestCode,
			final SuccessCallback successCallback) {
		GoogleApiAvailability instance = GoogleApiAvailability.getInstance();

		final int result = instance.isGooglePlayServicesAvailable(activity);
		// 0 means Play Services are available
		if (result != 0) {
			if (instance.isUserResolvableError(result)) {
				DialogFragment dialogFragment = ErrorDialogFragment.newInstance(requestCode, result);
				// The activity must be a FragmentActivity; any other Activity throws
				// ClassCastException here.
				dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "errorDialog");
			} else {
				// the error cannot be resolved by the user; continue anyway
				if (successCallback != null) {
					successCallback.onSuccess();
				}
			}
		} else {
			// The client is connected only for this settings check and is disconnected first thing
			// in the result callback.
			GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
					.addApi(LocationServices.API).build();
			googleApiClient.connect();
			// These values describe the updates to be checked: high accuracy, a 700 ms interval,
			// 500 ms fastest and 3 m displacement.
			LocationRequest locationRequest = LocationRequest.create()
					.setFastestInterval(500)
					.setInterval(700)
					.setSmallestDisplacement(3)
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationSettingsRequest.Builder builder =
					new LocationSettingsRequest.Builder()
							.addLocationRequest(locationRequest);

			LocationServices.SettingsApi
					.checkLocationSettings(googleApiClient, builder.build())
					.setResultCallback(settingsResult -> {
				googleApiClient.disconnect();
				final Status status = settingsResult.getStatus();
				switch (status.getStatusCode()) {
					case 0:
						// All location settings are satisfied. The client can initialize location
						// requests here.
						if (successCallback != null) {
							successCallback.onSuccess();
						}
						break;
					case 6:
						// Location settings are not satisfied. But could be fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(activity, requestCode);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					// Any other status code ends here with no callback and no dialog.
					default:
						break;
				}
			});
		}
	}

	/**
	 * Checks whether Google Play Services are available.
	 *
	 * @param context context to check with
	 * @return play services available or not
     */
	public static boolean checkPlayServices(Context context) {
		GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		return instance.isGooglePlayServicesAvailable(context) == 0;
	}

	/**
	 * Requests a permission, showing a rationale dialog first when needed.
	 *
	 * @param activity which requests permission
     * @param rationaleCode for shouldShowRequestPermissionRationale
     */
	public static void requestPermission(final FragmentActivity activity,
			final int rationaleCode, final String permission,
			final boolean finishOnDismiss) {
		// When a rationale is due, the dialog fragment is shown instead of requesting directly,
		// and rationaleCode becomes the dialog's request code.
		boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
				permission);
		if (shouldProvideRationale) {
			DialogFragment dialogFragment = PermissionRationaleDialogFragment
					.newInstance(rationaleCode, finishOnDismiss);
			dialogFragment.show(activity.getSupportFragmentManager(), "dialog");
		} else {
			ActivityCompat.requestPermissions(activity,
					new String[]{permission},
					rationaleCode);
		}
	}

	/**
	 * Looks the named permission up in the result arrays and returns its grant result. If the
	 * permission is absent, for example when the request was cancelled and the arrays are empty,
	 * the result is false.
	 */
	public static boolean isPermissionGranted(final String[] permissions,
			final int[] grantResults, final String permission) {
		for (int i = 0; i < permissions.length; i++) {
			String curPermission = permissions[i];
			if (permission.equals(curPermission)) {
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}

	/**
	 * Counts only indexes where checkedPermissions names the same permission at the same position
	 * and it was granted. Order matters: {A,B} checked against results for {B,A} counts 0.
	 * checkedPermissions shorter than permissions throws an index error.
	 */
	public static boolean isPermissionGranted(final String[] permissions,
			final int[] grantResults, final String[] checkedPermissions) {
		int allGranted = 0;
		for (int i = 0; i < permissions.length; i++) {
			String curPermission = permissions[i];
			if (checkedPermissions[i].equals(curPermission)) {
				allGranted += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
			}
		}
		return allGranted == checkedPermissions.length;
	}

	public interface SuccessCallback {
		void onSuccess();
	}

	/**
	 * Both codes go into arguments so onCreateDialog can rebuild the error dialog after
	 * recreation.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		public static ErrorDialogFragment newInstance(int requestCode, int errorCode) {
			Bundle args = new Bundle();
			args.putInt("requestCode", requestCode);
			args.putInt("errorCode", errorCode);
			ErrorDialogFragment fragment = new ErrorDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int requestCode = getArguments().getInt("requestCode");
			int errorCode = getArguments().getInt("errorCode");
			GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
			return instance.getErrorDialog(getActivity(), errorCode, requestCode);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
	}

	/**
	 * Both buttons clear finishOnDismiss, so onDismiss finishes the activity only when the dialog
	 * closes without either button handler running.
	 */
	public static class PermissionRationaleDialogFragment extends DialogFragment {
		private boolean finishOnDismiss = false;

		public static PermissionRationaleDialogFragment newInstance(int requestCode,
				final boolean finishOnDismiss) {
			Bundle args = new Bundle();
			args.putInt("requestCode", requestCode);
			args.putBoolean("finish", finishOnDismiss);
			PermissionRationaleDialogFragment fragment = new PermissionRationaleDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle arguments = getArguments();
			final int requestCode = arguments.getInt("requestCode");
			finishOnDismiss = arguments.getBoolean("finish");
			return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
					.setMessage(R.string.requesting_location_access_rationale)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						// The result of this request goes to the host activity's
						// onRequestPermissionsResult with the stored request code.
						ActivityCompat.requestPermissions(getActivity(),
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
								requestCode);
						finishOnDismiss = false;
					})
					.setCancelable(false)
					.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
						finishOnDismiss = false;
						// Cancel finishes the activity, stops QUPService and then ends the whole
						// process with System.exit.
						getActivity().finish();
						getActivity().stopService(new Intent(getActivity(), QUPService.class));
						System.runFinalization();
						System.exit(0);
					})
					.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			Activity activity = getActivity();
			// getActivity can be null once the fragment is detached.
			if(finishOnDismiss && activity != null) {
				activity.finish();
			}
		}
	}
}
