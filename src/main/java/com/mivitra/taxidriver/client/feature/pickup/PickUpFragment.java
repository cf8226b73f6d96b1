/*
 * Shows one ride booking, loaded from DatabaseManager by its bookId, on the pickup screen, and
 * runs the arrive, start-trip, pickup, no-show and cancel steps for it. Most button and menu
 * handlers first confirm with a dialog. They then build JSON params holding the bookId and, where
 * a location is known, a geo pair, and send them through callSocket as a SocketRequest with this
 * fragment as receiver. onSocketResponse routes each answer by function name to a handler that
 * updates the stored booking and posts AppEvent, RefreshEvent or DriverStatus events. The booking
 * field must be loaded before refreshUi runs, the static pressArriveTime map carries the last
 * arrive press across instances, and BaseDriverActivity.isProcessingDropOff is raised around
 * pickup requests.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.BaseDriverActivity;
import unnamed.SocketFragment;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.ActionCode;
import unnamed.DatabaseManager;
import unnamed.RideBooking;
import unnamed.DriverStatus;
import unnamed.SocketResponse;
import unnamed.CancelResponse;
import unnamed.PickUpResult;
import unnamed.NotificationHandler;
import unnamed.DateFormatter;
import unnamed.DialogHelper;
import unnamed.NumberFormatter;
import unnamed.RefreshEvent;
import unnamed.CancelEvent;
import unnamed.BookingUpdateEvent;
import unnamed.PopDownMenu;
import unnamed.StringUtils;

public class PickUpFragment extends SocketFragment {

	/**
	 * Optional meet-and-greet container looked up by id in onViewCreated; it is null-checked
	 * before use because findById can return null.
	 */
	private View meetGreetContainer;
	/**
	 * Current booking, read in onViewCreated from the saved state or arguments, reloaded from the
	 * database in onResume, and filled in callSocketPickUpWithMeter when null. Most handlers use
	 * it without a null check, so they rely on onViewCreated having gone back to the list when no
	 * booking was found.
	 */
	private RideBooking booking;
	/**
	 * Popup anchored to the no-show menu item, kept so the quick-action listener and onDestroyView
	 * can dismiss it.
	 */
	private PopDownMenu actionPopup;
	/**
	 * Static map shared by all instances, holding "time" (System.currentTimeMillis of the last
	 * arrive press, as a string) and "bookId". It is created lazily in refreshUi and written in
	 * onArrivedClick, so refreshUi can keep the arrive button dimmed after the fragment is
	 * rebuilt.
	 */
	public static HashMap<String, String> pressArriveTime;

	@BindView(R.id.tvEstimatePickUp) TextView tvEstimatePickUp;
    @BindView(R.id.tvAddressFrom) TextView mAddressFromView;
    @BindView(R.id.tvCustomerName) TextView mCustomerNameView;
    @BindView(R.id.tvTimePickUp) TextView mTimePickUpView;
    @BindView(R.id.tvNote) TextView mNoteView;
    @BindView(R.id.tvMeetGreet) TextView mMeetGreetView;
    @BindView(R.id.tvFlightInfo) TextView mFlightView;
    @BindView(R.id.tvHourly) TextView mHourlyView;
    @BindView(R.id.tvTo) TextView tvTo;
    @BindView(R.id.tvAddressDestination) TextView tvAddressDestination;
    @BindView(R.id.tvAddressExtraDestination) TextView tvAddressExtraDestination;
    @BindView(R.id.drawable_affiliate) ImageView draw_affiliate;
    @BindView(R.id.drawable_ride_sharing) ImageView drawable_ride_sharing;
    @BindView(R.id.llDestination) LinearLayout llDestination;
    @BindView(R.id.ic_ex_des) ImageView ic_ex_des;
    @BindView(R.id.containPickUp) LinearLayout mContainPickUpView;
    @BindView(R.id.containMsg) View mButtonMessage;
    @BindView(R.id.btnArrived) Button mButtonArrived;
    @BindView(R.id.startTrip) Button startTrip;
    @BindView(R.id.imvInfo) View imvInfo;
    @BindView(R.id.llFlightInfo) LinearLayout llFlightInfo;

	/*
	 * Call
	 */
	private String pendingPhone;
	/**
	 * Ties onRequestPermissionsResult back to the CALL_PHONE request made in callPassenger.
	 */
	private final int callPermissionRequestCode = 105;

	/*
	 * Handle for limit time arrive
	 */
	private Runnable arriveEnabler = new Runnable() {
		@Override
		public void run() {
			// Re-enables the arrive button when the delay posted in onArrivedClick or refreshUi
			// elapses; the null check covers a run after the bound button is gone.
			if (mButtonArrived != null) {
				mButtonArrived.setAlpha(1.0f);
				mButtonArrived.setClickable(true);
			}
		}
	};
	/**
	 * Arrive cooldown in milliseconds, set in onViewCreated from the stored arrive value in
	 * seconds, so a value of 30 gives 30000. It stays 0 if onViewCreated leaves early.
	 */
	private int arriveDelayMillis = 0;

	@Override
	public int getLayoutId() {
		return R.layout.pickup_activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The meet-greet views are looked up rather than bound, and the button gets a listener
		// only when it exists.
		meetGreetContainer = ButterKnife.findById(view, R.id.containMeet);
		View meetGreetButton = ButterKnife.findById(view, R.id.btnMeetGreat);
		if (meetGreetButton != null) {
			meetGreetButton.setOnClickListener(v -> onMeetGreatClick());
		}

		Activity activity = getActivity();
		String bookId = null;
		// A saved bookId wins over the fragment arguments, so a recreated fragment reopens the
		// booking stored by onSaveInstanceState.
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getString("bookId");
		} else if (getArguments() != null) {
			bookId = getArguments().getString("bookId");
		}

		if (bookId != null) {
			booking = DatabaseManager.getInstance(activity).getBooking(bookId);
		}

		// With no bookId or no stored booking, the return event is posted and setup stops before
		// any view is filled, since refreshUi dereferences booking throughout.
		if (booking == null) {

			returnToList();

			return;
		}
		// setup limit time arrive
		arriveDelayMillis = DatabaseManager.getInstance(activity).getArriveValue() * 1000;

		/*
		 * Remove calling notification
		 */
		try {
			// Clears the notification posted under tag "direct_tag" with the numeric bookId as its
			// id. A bookId that is not an integer makes parseInt throw; that is caught and logged
			// so the screen still loads.
			NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			int notificationID = Integer.parseInt(booking.getBookId());
			mNotificationManager.cancel("direct_tag", notificationID);
		} catch (Exception e) {
			ErrorLogger.printStackTrace(e);
		}

		// Fills the views from the booking and ends by requesting the masked phone number.
		refreshUi();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (booking != null) {
			// Reloads the booking so changes stored while the fragment was paused are picked up;
			// if it was deleted, as handleNoShowResponse does, the screen goes back to the list.
			booking = DatabaseManager.getInstance(getContext()).getBooking(booking.getBookId());
		}
		if (booking == null) {
			returnToList();
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		if (booking != null) {
			// The no-show/cancel menu is inflated only while the trip has not started; refreshUi
			// turns on the options menu in that same state.
			if (!booking.isStartTrip())
				inflater.inflate(R.menu.noshow_cancel, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionNoShow:
				onNoShowMenuClick();

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * Show popup menu
	 */
	public void onNoShowMenuClick() {
		// The menu item view is the popup anchor, so this depends on that item being shown.
		View selected = findView(R.id.actionNoShow);
		actionPopup = new PopDownMenu(selected);

		// The content view is told whether the trip started and reports the driver's choice
		// through the listener. Each choice opens its confirmation dialog and then dismisses the
		// popup.
		QuickActionView view = new QuickActionView(getActivity(), booking.isStartTrip());
		view.setListener(new QuickActionView.Listener() {
			@Override
			public void onNoShow() {
				confirmNoShow();
				actionPopup.dismiss();
			}

			@Override
			public void onCancel() {
				confirmCancel();
				actionPopup.dismiss();
			}
		});

		actionPopup.setContentView(view);
		actionPopup.showLikePopDownMenu();
	}

	@Subscribe
	public void updateBook(BookingUpdateEvent event) {
		int action = event.getAction();
		switch (action) {
			// Action 6 closes the current message dialog and posts AppEvent(1), and action 4
			// carries an updated RideBooking. Any other action code is ignored.
			case 6:
				DialogHelper.closeMessage();
				postEvent(new AppEvent(1));
				break;
			case 4:
				RideBooking rideBooking = (RideBooking)event.getObject();
				// Only refresh when the update is for the booking on screen; with no booking loaded
				// there is nothing to refresh.
				if(booking != null && booking.getBookId().equals(rideBooking.getBookId())) {
					refreshUi();
				}
				break;
		}

	}

	@Subscribe
	public void updateActionBar(ActionCode event) {
		// Action 1 posts AppEvent(4), the same event returnToList posts; refreshUi posts
		// ActionCode(0), which this handler ignores.
		if (event.getAction() == 1)
			postEvent(new AppEvent(4));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "bookId" so that onViewCreated can reload the booking from the database
		// after recreation.
		if (booking != null)
			outState.putSerializable("bookId", booking.getBookId());

		super.onSaveInstanceState(outState);
	}

	@OnClick(R.id.btnNavigation)
	void onNavigationClick() {
		final Activity activity = getActivity();

		// A value of 0 skips the chooser and opens the in-app NavigationActivity at once.
		// Otherwise the driver picks from navigation_option, whose indexes 0, 1 and 2 are handled
		// below as in-app, Google Maps and Waze.
		if (DatabaseManager.getInstance(activity).checkMultiNavigation() == 0) {
			startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false));
		}
		else {
			AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
			builder.setTitle(getString(R.string.select_navigation));
			builder.setItems(R.array.navigation_option, (dialog, which) -> {
				Location location;
                switch (which) {
                    case 0:
                        startActivity(NavigationActivity.getIntent(activity, booking.getBookId(), false));
                        dialog.cancel();
                        break;
                    case 1:
                        try {
                            if (booking != null) {
                                // Before status 5 the map shows directions from the current
                                // location to the pickup; at status 5 it only shows the pickup
                                // point.
                                if (booking.getStatus() != 5) {
                                    location = getCurrentLocation();

                                    Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + booking.getPickup().getLatLngString() + "&output=classic&dg=brw");
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    // Restricting the intent to the Google Maps package is tried
                                    // first; when nothing resolves, the same URI goes to any app
                                    // that can view it.
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    } else {
                                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        startActivity(unrestrictedIntent);
                                    }
                                } else {
                                    Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=" + booking.getPickup().getLatLngString());
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                                        startActivity(mapIntent);
                                    } else {
                                        Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        startActivity(unrestrictedIntent);
                                    }
                                }
                            }

                            dialog.cancel();
                        } catch (Exception ex) {
                            ErrorLogger.printStackTrace(ex);
                        }
                        break;
                    case 2:
                        // Waze is opened only when its package is found. Otherwise its store page
                        // is opened, first through the market scheme and, if no store app handles
                        // that, through the web store address.
                        if (isWazeInstalled()) {
                            location = getCurrentLocation();
                            if (booking != null) {

                                Uri wazeIntentUri;
                                // Before status 5 Waze navigates to the pickup; at status 5 it
                                // centres on the current location at zoom 10 instead.
                                if (booking.getStatus() != 5) {
                                    wazeIntentUri = Uri.parse("waze://?ll=" + booking.getPickup().getLatLngString() + "&navigate=yes");
                                } else if (location == null) {
                                    // No current location is known yet, so nothing is opened.
                                    break;
                                } else {
                                    wazeIntentUri = Uri.parse("waze://?ll=" + location.getLatitude()+","+location.getLongitude()+"&z=10");
                                }
                                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeIntentUri);
                                startActivity(wazeIntent);
                            }
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                            }
                        }
                        break;
                }
			}).setPositiveButton(R.string.cancel, (dialog, id) -> dialog.cancel());

			builder.create().show();
		}


	}

	void onMeetGreatClick() {
		Activity activity = getActivity();
		// Passes the passenger name and the localized status text to the meet-and-greet screen.
		startActivity(MeetGreatActivity.getIntent(activity, booking.getPsgName(), getString(booking.getStatusString())));
	}

	private boolean isWazeInstalled() {
		PackageManager pm = getActivity().getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which is turned
			// into false.
			pm.getPackageInfo("com.waze", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * Call to passenger
	 */
	@OnClick(R.id.callPickUp)
	void onCallClick() {
		try {
			final String phone = booking.getPsgPhone();
			// A null or empty phone only gets a toast. Otherwise the number is the title of a
			// confirm dialog whose call button dials it.
			if (TextUtils.isEmpty(phone)) {
				DialogHelper.showToast(getActivity(), R.string.none_phone, false);
			} else {
				DialogHelper.showMessageTitleConfirm(getActivity(), phone, R.string.cancel, R.string.call, () -> callPassenger(phone));

			}
		} catch (Exception ex) {
			ErrorLogger.printStackTrace(ex);
		}
	}

	/*
	 * Call passenger; without the permission, ask for it first then call
	 */
	private void callPassenger(String phone) {
		// With CALL_PHONE granted the call is placed at once. Otherwise the number is kept in
		// pendingPhone and the permission is requested, and onRequestPermissionsResult calls this
		// method again once it is granted.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			String uri = "tel: " + phone;
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		} else {
			pendingPhone = phone;
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, callPermissionRequestCode);
		}
	}

	/*
	 * Callback process after asking permission
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only a granted answer to this fragment's call request retries the pending call; any
		// other result goes to the base class.
		if (requestCode == callPermissionRequestCode && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			callPassenger(pendingPhone);
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/*
	 * Process confirm no show,
	 * after confirm will send it to the server
	 */
	void confirmNoShow() {
		DialogHelper.showMessageConfirm(getActivity(), R.string.confirm_no_show, () -> {
			try {
				// Without a booking there is nothing to report, so control goes back to the list.
				if (booking == null) {
					returnToList();
					return;
				}

				// Geo is sent as longitude then latitude and is left out when no location is
				// known, so the no-show still goes out without it.
				JSONObject params = new JSONObject().put("bookId", booking.getBookId());
				JSONArray geo = new JSONArray();
				Location location = getCurrentLocation();
				if (location != null) {
					geo.put(location.getLongitude());
					geo.put(location.getLatitude());
					params.put("geo", geo);
				}

				sendRequest(params, "noShow");
			} catch (JSONException e) {
				ErrorLogger.printStackTrace(e);
			}
		});
	}

	@OnClick(R.id.startTrip)
	void onStartTripClick() {
		Activity activity = getActivity();

		DialogHelper.showMessageConfirm(activity, R.string.confirm_start_trip, () -> {
			try {

				// The progress dialog goes up before the request; onSocketResponse closes it, or
				// the early exits below do.
				DialogHelper.showProgress(activity);
				// Without a booking the progress dialog is closed again and control goes back to
				// the list.
				if (booking == null) {
					DialogHelper.closeMessage();
					returnToList();
				} else {
					JSONObject params = new JSONObject().put("bookId", booking.getBookId());
					// Sent directly rather than through sendRequest because the progress dialog is
					// already up; the answer comes back as "startTrip" in onSocketResponse.
					callSocket(new SocketRequest(params, "startTrip", PickUpFragment.this));
				}
			} catch (JSONException e) {
				DialogHelper.closeMessage();
				ErrorLogger.printStackTrace(e);
			}
		});
	}

	void confirmCancel() {
		DialogHelper.showMessageConfirm(getActivity(), R.string.comfirm_cancel, () -> {
			// Shows the pending dialog and sends the cancel request with mode 1.
			cancelBook();
		});
	}

	/*
	 * Action when click button arrived
	 */
    @OnClick(R.id.btnArrived)
	protected void onArrivedClick() {
    	// While another booking is not complete, arriving is refused with an error message and the
    	// button is left as it is.
    	if(DatabaseManager.getInstance(getContext()).isNotCompleteBook()){
    		DialogHelper.showMessage(getActivity(), R.string.error_arrived);
			return;
		}
    	/*
    	 * Handle make clickable is false and disable button
    	 */
    	mButtonArrived.setClickable(false);
		// The button is dimmed and made unclickable before sending, so a second press cannot send
		// a second arrive; arriveEnabler restores it later when the arrive limit is on.
		mButtonArrived.setAlpha(0.3f);
		/*
		 * send arrived,nfc request
		 */
		try {
			// Two payloads are built from one location. Geo is longitude then latitude for the
			// arrive request, and nfc is latitude, longitude, then the bookId for the "f1"
			// request. Without a location, geo is left off and nfc is sent empty.
			JSONObject json = new JSONObject().put("bookId", booking.getBookId());
			JSONArray nfc = new JSONArray();
			JSONArray geo = new JSONArray();
			Location location = getCurrentLocation();

			if (location != null) {
				geo.put(location.getLongitude());
				geo.put(location.getLatitude());
				nfc.put(location.getLatitude());
				nfc.put(location.getLongitude());
				json.put("geo", geo);
				nfc.put(booking.getBookId());
			}

			sendRequest(json, "arrive");
			// Built with a null receiver and mode 1, unlike the arrive request sent just before
			// it.
			SocketRequest request = new SocketRequest(nfc,"f1", null);
			request.setMode(1);
			callSocket(request);
		} catch (Exception e) {
			ErrorLogger.printStackTrace(e);
		}
		// save time press button arrive & bookId
		pressArriveTime.put("time", String.valueOf(System.currentTimeMillis()));
		// The press time and bookId are saved in the static map so refreshUi can keep the button
		// dimmed for the remaining cooldown after the view is rebuilt.
		pressArriveTime.put("bookId", booking.getBookId());
		// Re-enabling is scheduled only when the arrive limit is on; without it the button stays
		// dimmed after the press.
		boolean isArrive = DatabaseManager.getInstance(getActivity()).isArriveLimit();
		if(isArrive){
			mButtonArrived.postDelayed(arriveEnabler, arriveDelayMillis);
		}
	}

	@OnClick(R.id.containMsg)
	protected void onMessagesClick() {
		Intent intent = new Intent(getActivity(), MessagesActivity.class);
		intent.putExtra("bookId", booking.getBookId());
		// Opens the message thread for this booking with request code 1001.
		startActivityForResult(intent, 1001);
	}

	@OnClick(R.id.containPickUp)
	protected void onPickUpClick() {
		final FragmentActivity activity = getActivity();
		// The same incomplete-booking check used for arriving also blocks the pickup step.
		if(DatabaseManager.getInstance(activity).isNotCompleteBook()){
			DialogHelper.showMessage(activity, R.string.error_arrived);
			return;

		}
		// When a hardware meter is forced, tapping pickup sends no request. It only tells the
		// driver whether the meter is connected, either as hardware state 3 or through the
		// Bluetooth meter application. callSocketPickUpWithMeter is the path that sends pickup
		// without a confirm dialog.
		if(DatabaseManager.getInstance(activity).getHardwareMeter() &&
				DatabaseManager.getInstance(activity).isForceMeter()){
			boolean isMeterBT = getHardwareState() == 3;
			if(isMeterBT || BtMeterApplication.getAppInstance().isMeterConnected()){
				DialogHelper.showMessage(activity, R.string.printer_connect_start_trip);
			}
			else{
				DialogHelper.showMessage(activity, R.string.printer_not_connect_start_trip);
			}
		}
		else {
			DialogHelper.showMessageConfirm(activity, R.string.confirm_pick_up, () -> {
				try {
					// The flag is raised before sending and cleared when the answer or a failure
					// comes back, or here if the request cannot be built.
					BaseDriverActivity.isProcessingDropOff = true;
					JSONObject params = new JSONObject().put("bookId", booking.getBookId());
					Location location = getCurrentLocation();
					// Geo is longitude then latitude, as in the other requests, and is left out
					// when no location is known.
					if (location != null) {
						JSONArray geo = new JSONArray();
						geo.put(location.getLongitude());
						geo.put(location.getLatitude());
						params.put("geo", geo);
					}

					sendRequest(params, "pickup");
				} catch (JSONException e) {
					BaseDriverActivity.isProcessingDropOff = false;
					ErrorLogger.printStackTrace(e);
				}
			});
		}
	}

	@OnClick(R.id.llFlightInfo)
	void onFlightInfoClick() {
		fetchFlightInfo();
	}

	/*
	 * Call socket to get
	 * flight info
	 */
	private void fetchFlightInfo() {
		try {
			// Nothing is sent when the booking has no flight ident. The ident and departure time
			// are the lookup keys, and showFlightInfo displays the answer.
			if (!TextUtils.isEmpty(booking.getIdent())) {
				JSONObject params = new JSONObject();
				params.put("ident", booking.getIdent());
				params.put("departuretime", booking.getDepartureTime());

				callSocket(new SocketRequest(params, "getFlightInfo", this));
			}
		} catch (JSONException e) {
			ErrorLogger.printStackTrace(e);
		}
	}

	public void callSocketPickUpWithMeter(){
		try {
			// Raises the drop-off flag, shows progress and sends pickup with no confirm dialog;
			// the answer is handled the same way as the one from onPickUpClick.
			BaseDriverActivity.isProcessingDropOff = true;
			FragmentActivity activity = getActivity();
			DialogHelper.showProgress(activity);
			//try to get booking when it is null
			if(booking == null){
				// Falls back to the stored bookings when the field is null.
				DatabaseManager dbManager = DatabaseManager.getInstance(activity);
				List<RideBooking> books= dbManager.getBook();
				// take the first booking
				booking = books.get(0);
			}
			JSONObject params = new JSONObject().put("bookId", booking.getBookId());
			callSocket(new SocketRequest(params, "pickup", this));
		} catch (JSONException ex) {
			BaseDriverActivity.isProcessingDropOff = false;
			ErrorLogger.printStackTrace(ex);
		}
	}

	private void sendRequest(Object params, String function) {
		// Shows the progress dialog that onSocketResponse closes when the answer comes back.
		DialogHelper.showProgress(getActivity());
		callSocket(new SocketRequest(params, function, this));
	}

	@Override
	public void onSocketResponse(String function, SocketResponse response) {
		// A failed response closes the progress dialog of the request that showed one, and a
		// failed pickup clears the drop-off flag; it is not examined further.
		if (!response.isSuccess()) {
			// Masked phone and flight info requests go out through callSocket without a progress
			// dialog, so their failures leave any open dialog alone.
			if (!"getMaskedPhoneNumber".equals(function) && !"getFlightInfo".equals(function))
				DialogHelper.closeMessage();
			if ("pickup".equals(function))
				BaseDriverActivity.isProcessingDropOff = false;
			return;
		}

		// Each successful answer goes to the handler for its function, and arrive, pickup, noShow
		// and startTrip close the progress dialog first. Functions not listed here, such as
		// cancel, get no handling on success.
		switch (function) {
			case "arrive":
				DialogHelper.closeMessage();
				// Marks the booking arrived in memory and in the database, then posts
				// RefreshEvent. refreshUi reads isArrived to keep the button dimmed when no arrive
				// limit applies.
				booking.setIsArrived(true);
				DatabaseManager.getInstance(getActivity()).updateStatus(booking.getBookId(), true);
				bus.post(new RefreshEvent());
				break;
			case "pickup":
				DialogHelper.closeMessage();
				handlePickUpResponse(response.getModel());
				break;
			case "noShow":
				DialogHelper.closeMessage();
				handleNoShowResponse(response.getModel());
				break;
			case "startTrip":
				DialogHelper.closeMessage();
				handleStartTripResponse(response.getModel());
				break;
			case "getMaskedPhoneNumber":
				handleMaskedPhone(response.getModel());
				break;
			case "getFlightInfo":
				showFlightInfo(response.getModel());
				break;
		}
	}

	/*
	 * Show flight information in a dialog
	 */
	private void showFlightInfo(Object model) {
		// The model is expected to be a JSONObject. Most fields are checked with has before being
		// read, and missing ones fall back to "--" or booking times.
		JSONObject flying = (JSONObject) model;

		Activity activity = getActivity();
		if (activity != null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_flight_info, null, false);

			TextView tv_air_name = (TextView) ButterKnife.findById(layout, R.id.tv_air_name);
			TextView tv_to_from = (TextView) ButterKnife.findById(layout, R.id.tv_to_from);
			TextView tv_status = (TextView) ButterKnife.findById(layout, R.id.tv_status);
			TextView tv_schedule_departure = (TextView) ButterKnife.findById(layout, R.id.tv_schedule_departure);
			TextView tv_schedule_arrival = (TextView) ButterKnife.findById(layout, R.id.tv_schedule_arrival);
			TextView tv_est_departure = (TextView) ButterKnife.findById(layout, R.id.tv_estimated_departure);
			TextView tv_est_arrival = (TextView) ButterKnife.findById(layout, R.id.tv_estimated_arrival);
			TextView tv_gate_departure = (TextView) ButterKnife.findById(layout, R.id.tv_gate_departure);
			TextView tv_gate_arrival = (TextView) ButterKnife.findById(layout, R.id.tv_gate_arrival);

			try {

				// Flight identity
				tv_air_name.setText(booking.getAirlineAndFlight());

				// Terminal and gate, "--" when missing
				if (flying.has("terminal_orig") && !TextUtils.isEmpty(flying.getString("terminal_orig"))) {
					// Each gate line reads "terminal - gate", with "--" for a missing part; no
					// terminal and gate B2 gives "-- - B2".
					tv_gate_departure.setText(flying.getString("terminal_orig"));
				} else {
					tv_gate_departure.setText("--");
				}

				if (flying.has("gate_orig") && !TextUtils.isEmpty(flying.getString("gate_orig"))) {
					tv_gate_departure.setText(tv_gate_departure.getText() + " - " + flying.getString("gate_orig"));
				} else {
					tv_gate_departure.setText(tv_gate_departure.getText() + " - --");
				}

				if (flying.has("terminal_dest") && !TextUtils.isEmpty(flying.getString("terminal_dest"))) {
					tv_gate_arrival.setText(flying.getString("terminal_dest"));
				} else {
					tv_gate_arrival.setText("--");
				}

				if (flying.has("gate_dest") && !TextUtils.isEmpty(flying.getString("gate_dest"))) {
					tv_gate_arrival.setText(tv_gate_arrival.getText() + " - " + flying.getString("gate_dest"));
				} else {
					tv_gate_arrival.setText(tv_gate_arrival.getText() + " - --");
				}

				// Time information
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa, MMM dd yyyy", Locale.getDefault());

				if (flying.has("filed_departuretime") && flying.getLong("filed_departuretime") > 0) {
					// Times arrive as Unix seconds and are multiplied by 1000 for Date, so 90
					// becomes 90000 ms. A missing or non-positive scheduled departure falls back
					// to the booking's departure time.
					tv_schedule_departure.setText(sdf.format(new Date(flying.getLong("filed_departuretime") * 1000)));
				} else {
					// Use time from booking data
					tv_schedule_departure.setText(sdf.format(new Date(booking.getDepartureTime() * 1000L)));
				}

				// The estimated departure field is set only when an actual departure time is
				// present; otherwise it keeps its layout text.
				if (flying.has("actualdeparturetime") && flying.getLong("actualdeparturetime") > 0) {
					tv_est_departure.setText(sdf.format(new Date(flying.getLong("actualdeparturetime") * 1000)));
				}

				// A missing or non-positive estimated arrival falls back to the booking's arrival
				// time.
				if (flying.has("estimatedarrivaltime") && flying.getLong("estimatedarrivaltime") > 0) {
					tv_est_arrival.setText(sdf.format(new Date(flying.getLong("estimatedarrivaltime") * 1000)));
				} else {
					tv_est_arrival.setText(sdf.format(new Date(booking.getArrivalTime() * 1000L)));
				}

				if (flying.has("histories")) {
					JSONArray flyingTrackHistories = flying.getJSONArray("histories");
					if (flyingTrackHistories != null && flyingTrackHistories.length() > 0) {
						// The last entry of histories is the one shown: its long_desc as the
						// route, its eventcode upper-cased as the status ("N/A" when empty), and
						// its flight's filed arrival time as the scheduled arrival.
						JSONObject dataFlight = flyingTrackHistories.getJSONObject(flyingTrackHistories.length() - 1);
						tv_to_from.setText(dataFlight.has("long_desc")? dataFlight.getString("long_desc") : null);

						String flightStatus = dataFlight.getString("eventcode");
						tv_status.setText(TextUtils.isEmpty(flightStatus) ? "N/A" : flightStatus.toUpperCase());

						JSONObject flightInfo = dataFlight.getJSONObject("flight");
						if (flightInfo.has("filed_arrivaltime") && flightInfo.getLong("filed_arrivaltime") > 0) {
							tv_schedule_arrival.setText(sdf.format(new Date(flightInfo.getLong("filed_arrivaltime") * 1000)));
						}

					}
				}
			} catch (JSONException ex) {
				ErrorLogger.printStackTrace(ex);
			}

			// Built after the try, so the dialog still opens when a JSONException stopped parsing
			// early, showing the fields filled so far.
			AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
			builder.setView(layout);

			builder.setPositiveButton(R.string.close, (dialog, which)
					-> dialog.cancel());
			builder.show();
		}
	}

	@Override
	public void onDestroyView() {
		if (mButtonArrived != null) {
			// Cancels a pending re-enable so arriveEnabler does not run against a destroyed view,
			// and closes any open popup.
			mButtonArrived.removeCallbacks(arriveEnabler);
		}

		if (actionPopup != null) {
			actionPopup.dismiss();
		}

		super.onDestroyView();
	}

	/*
	 * Handle the masked phone number response
	 */
	private void handleMaskedPhone(Object model) {
		try {
			JSONArray data = (JSONArray) model;
			// A non-empty first entry replaces the booking's phone in memory: at status 5 with the
			// phone from DatabaseManager, otherwise with the returned number. The name view is not
			// touched on this path.
			if (data.length() > 0 && !TextUtils.isEmpty(data.getString(0))) {
				if (booking.getStatus() == 5) {
					booking.setPsgPhone(DatabaseManager.getInstance(getActivity()).getPhone());
				} else {
					booking.setPsgPhone(data.getString(0));
				}

			} else {
				// When no number came back, the name line at status 2 or 5 shows "name/ phone"
				// using the phone already on the booking.
				if (booking.getStatus() == 2 || booking.getStatus() == 5) {
					mCustomerNameView.setText(String.format("%s/ %s", booking.getPsgName(), booking.getPsgPhone()));
				}
			}
		} catch (Exception e) {
			ErrorLogger.printStackTrace(e);
		}
	}

	private void handleStartTripResponse(Object model) {
		JSONObject json = (JSONObject) model;

		// A missing code leaves 0, which falls to the default branch and the generic error.
		int code = 0;
		try {
			code = json.getInt("code");
		} catch (JSONException e) {
			ErrorLogger.printStackTrace(e);
		}

		// Code 1 sets status 2 and the started flag in memory and in the database, clears the
		// join-queue flag and the reminder, and posts AppEvent(1) with the booking. Codes 2 and 3
		// show the other-job and booked-off messages.
		switch (code) {
			case 1:
				booking.setStatus(2);
				booking.setIsStartTrip(true);
				FragmentActivity activity = getActivity();
				DatabaseManager.getInstance(activity).updateStatusAndStartTrip(booking.getBookId(), 2);
				DatabaseManager.getInstance(activity).setJoinQueue(false);
				NotificationHandler.deleteRemind(activity, booking.getBookId());
				postEvent(new AppEvent(1, booking));
				break;
			case 2:
				DialogHelper.showMessage(getActivity(), R.string.has_other_job);
				break;
			case 3:
				DialogHelper.showMessage(getActivity(), R.string.driver_is_book_off);
				break;
			default:
				DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
				break;
		}
	}

	@Subscribe
	public void onCancelResponse(CancelEvent event) {
		int returnCode = (int) event.getObject();

		switch (returnCode) {
			case 1:
				// Code 1 leaves the screen only while the trip has not started; once it has
				// started, nothing happens here.
				if (!booking.isStartTrip()) {
					DialogHelper.closeMessage();
					returnToList();
				}
				break;
			case 2:
				DialogHelper.showMessage(getActivity(), R.string.inform_job_cancel_as_customer, () -> {
					returnToList();
				});
				break;
			case 3:
				Activity activity = getActivity();
				// Code 3 lets the driver either call the number from DatabaseManager.getPhone
				// through callPassenger, which asks for CALL_PHONE first if needed, or continue
				// with no action.
				DialogHelper.showMessageConfirm(activity, R.string.inform_job_overtime_cancel, R.string.call, R.string.continue_ride, () -> {
					try {
						callPassenger(DatabaseManager.getInstance(activity).getPhone());
					} catch (Exception e) {
						ErrorLogger.printStackTrace(e);
					}
				}, () -> {
					// do nothing
				});
				break;
			default:
				DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
				break;
		}
	}

	private void returnToList() {
		// Posts AppEvent(4); called whenever the booking is missing or gone.
		postEvent(new AppEvent(4));
	}

	private void refreshUi() {
		// check arrived time
		long diffTime = arriveDelayMillis;
		// diffTime starts at the full delay, so with no saved press the cooldown check below is
		// false. With a press 10000 ms ago and a 30000 ms delay, diffTime is 10000, which is under
		// 29000, so the button is dimmed and re-enabled after 20000 ms. The 1000 ms margin skips
		// this when less than a second remains.
		if(pressArriveTime == null) pressArriveTime = new HashMap<>();
		if(!TextUtils.isEmpty(pressArriveTime.get("time")))
			diffTime = System.currentTimeMillis() - Long.valueOf(pressArriveTime.get("time"));
		Activity activity = getActivity();
		/*
		 * Handle for set unlimit about time arrived if true
		 */
		if(!DatabaseManager.getInstance(activity).isArriveLimit() &&
				booking.isArrived()){
			// With no arrive limit, an already arrived booking keeps the button dimmed and
			// unclickable, with no re-enable scheduled.
			mButtonArrived.setClickable(false);
			mButtonArrived.setAlpha(0.3f);
		}
		else if(diffTime < arriveDelayMillis - 1000){
			mButtonArrived.setClickable(false);
			mButtonArrived.setAlpha(0.3f);
			// The delay posted is whatever remains of the cooldown.
			mButtonArrived.postDelayed(arriveEnabler, arriveDelayMillis - diffTime);
		}

		String to;
		// Display information of passenger
		bus.post(new RefreshEvent());
		// Shows the name with a star drawable on the right for rank 1 and with no drawable
		// otherwise.
		mCustomerNameView.setText(booking.getPsgName());
		if (booking.getRank() == 1)
			mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
		else
			mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        int pricingType = booking.getPricingType();
        // Pricing type 1 shows the affiliate icon; any other type hides it.
        if(pricingType == 1) draw_affiliate.setVisibility(View.VISIBLE);
        else draw_affiliate.setVisibility(View.GONE);
		if(booking.isDispatchRideSharing())
			drawable_ride_sharing.setVisibility(View.VISIBLE);
		else
			drawable_ride_sharing.setVisibility(View.GONE);

		String vehicleType = booking.getVehicleType();
		boolean bHideDesRV;
		// A booking with a pickup time uses the isHideDesRV rule and shows that time formatted in
		// the pickup timezone. One without a pickup time uses isHideDesOD and the "now" text. Both
		// begin with the vehicle type, for example "Sedan - Now".
		if (!TextUtils.isEmpty(booking.getPickUpTime())) {
			DatabaseManager db = DatabaseManager.getInstance(activity);
			bHideDesRV = db.isHideDesRV(booking.getVehicleType());

			to = vehicleType + " - " + DateFormatter.formatDate(booking.getPickUpTime(), booking.getPickup().getTimezone(), activity);
		}
		else {
			to = vehicleType + " - " + getString(R.string.now);
			bHideDesRV = DatabaseManager.getInstance(activity).isHideDesOD(booking.getVehicleType());
		}

		// The destination row is hidden first and shown again only when that rule allows it and an
		// address exists; the first extra destination, if any, appears under it.
		llDestination.setVisibility(View.GONE);
		mAddressFromView.setText(booking.getPickup().getAddress());

		if(!bHideDesRV && booking.getDestination() != null &&
			!TextUtils.isEmpty(booking.getDestination().getAddress())){
			tvTo.setVisibility(View.VISIBLE);
			llDestination.setVisibility(View.VISIBLE);
			tvAddressDestination.setText(booking.getDestination().getAddress());
			if(booking.getExtraDestination() != null && !booking.getExtraDestination().isEmpty()){
				tvAddressExtraDestination.setVisibility(View.VISIBLE);
				ic_ex_des.setVisibility(View.VISIBLE);
				tvAddressExtraDestination.setText(booking.getExtraDestination().get(0).getAddress());
			}
		}

        /*
         * Add estimate for pickup info
         */
		boolean enableEa = DatabaseManager.getInstance(activity).isEa(booking.getVehicleType());
		// The estimate line is visible only when EA is on for the vehicle type and the fare is
		// above 0; its text is set either way, formatted with the booking currency.
		tvEstimatePickUp.setVisibility(enableEa && booking.getFare() > 0 ? View.VISIBLE : View.GONE);
		String estimate = String.format(Locale.getDefault(), "%s %s", getString(R.string.estimate), NumberFormatter.roundNumber(booking.getCurrencyISO(), booking.getFare()));
		tvEstimatePickUp.setText(estimate);

		mTimePickUpView.setText(to);

		// The notes label is shown even when the note is empty, followed by nothing.
		String note = getString(R.string.notes) + ": ";
		if (!TextUtils.isEmpty(booking.getNote()))
			note += booking.getNote();

		mNoteView.setText(note);
		// Type 1 shows the meet-greet label with its layout text, type 0 replaces that text with
		// the on-curb text, and any other type hides the label.
		if (booking.getType() == 1) {
			mMeetGreetView.setVisibility(View.VISIBLE);
		}
		else if(booking.getType() == 0){
			mMeetGreetView.setVisibility(View.VISIBLE);
			mMeetGreetView.setText(R.string.on_curb);
		}
		else{
			mMeetGreetView.setVisibility(View.GONE);
		}

		if (booking.hasFlightInfo())
			mFlightView.setText(booking.getAirlineAndFlight());
		else {
			// Without flight info, both the flight row and viGone are hidden; viGone is looked up
			// on the activity, not on this fragment's view.
			llFlightInfo.setVisibility(View.GONE);
			activity.findViewById(R.id.viGone).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(booking.getPackageRateName())) {
			mHourlyView.setVisibility(View.VISIBLE);
			mHourlyView.setText(booking.getPackageRateName());
		}
		else {
			mHourlyView.setVisibility(View.GONE);
		}

		// Type mode 4 overrides the package rate text set just above with the round-trip text.
		if(booking.getTypeMode() == 4) {
			mHourlyView.setVisibility(View.VISIBLE);
			mHourlyView.setText(R.string.round_trip);
		}

		// Before the trip starts, the start-trip button and options menu are shown, the pickup and
		// message controls are hidden, and ActionCode(0) and the status title go to the action
		// bar. After the start, the pickup container is shown instead, a canceled value of 1 opens
		// a pending progress dialog, and bookings from "mDispatcher" hide the message button.
		if (!booking.isStartTrip()) {
			setHasOptionsMenu(true);

			if(meetGreetContainer!=null)
				meetGreetContainer.setVisibility(View.GONE);
			mContainPickUpView.setVisibility(View.GONE);

			mButtonMessage.setVisibility(View.GONE);
			startTrip.setVisibility(View.VISIBLE);
			bus.post(new ActionCode(0));
			setActionBarTitle(getTitle());
		}
		else {
			if (booking.getCanceled() == 1)
				DialogHelper.showProgress(activity, R.string.pending);

			if("mDispatcher".equals(booking.getBookFrom()))
				mButtonMessage.setVisibility(View.GONE);
			mContainPickUpView.setVisibility(View.VISIBLE);
			startTrip.setVisibility(View.GONE);
		}

		// The info icon appears only when the booking has a flight ident, matching
		// fetchFlightInfo, which sends nothing without one.
		imvInfo.setVisibility(TextUtils.isEmpty(booking.getIdent()) ? View.GONE : View.VISIBLE);

		// Runs at the end of refreshUi, so each refresh asks for the masked phone again.
		requestMaskedPhone();
	}

	public String getTitle() {
		// Capitalizes the booking's status string resource, so it needs a loaded booking.
		return StringUtils.capitalize(getString(booking.getStatusString()));
	}

	private void requestMaskedPhone() {
		// The fleet id alone is the request payload; the answer goes to handleMaskedPhone.
		callSocket(new SocketRequest(booking.getFleetId(), "getMaskedPhoneNumber", this));
	}

	private void handleNoShowResponse(Object model) {
		// Any return code other than 1 shows the generic error and keeps the booking.
		CancelResponse cancelResult = CancelResponse.get(model);
		if (cancelResult.getReturnCode() != 1)
			DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
		      // cancel successfully on Server
			else
		{
			Activity activity = getActivity();
			// On success the booking is deleted locally. If the server reports the driver off
			// shift, driver status 2 is stored and posted, and then AppEvent(1) is posted.
			DatabaseManager.getInstance(activity).deleteBook(booking.getBookId());

			if (!cancelResult.isOnShift()) {
				DatabaseManager.getInstance(activity).updateStatusDriver(2);
				bus.post(new DriverStatus(2));
			}

			postEvent(new AppEvent(1));
		}
	}

	private void handlePickUpResponse(Object model) {
		PickUpResult result = PickUpResult.get(model);
		// A return code other than 1 shows the generic error; the drop-off flag is still lowered
		// at the end.
		if (result.getReturnCode() != 1) {
			DialogHelper.showMessage(getActivity(), R.string.error_cancel_job);
		}
		else {
			// Responses for another booking are ignored, but the drop-off flag is still cleared.
			if (!booking.getBookId().equals(result.getBookId())) {
				BaseDriverActivity.isProcessingDropOff = false;
				return;
			}

			// clean car info

			BaseDriverActivity.carInfoTrip = null;

			Activity activity = getActivity();
			// For this booking, the static car info is cleared, tracking and messages for the
			// booking are removed, status 3 is stored, AppEvent(1) carries the booking onward, and
			// showMessage gets its id.
			DatabaseManager.getInstance(activity).cleanTrackingAndMessage(booking.getBookId());
			DatabaseManager.getInstance(activity).updateStatus(3, booking.getBookId());

			postEvent(new AppEvent(1, booking));
            showMessage(booking.getBookId());
		}

        // Reached after both the error and the success branch, so either answer lowers the flag.
        BaseDriverActivity.isProcessingDropOff = false;
	}

	private void cancelBook() {
		// The pending progress dialog goes up before the request is built.
		DialogHelper.showProgress(getActivity(), R.string.pending);

		JSONObject params = new JSONObject();
		// If the bookId cannot be put, the error is logged and the request is still sent with
		// empty params.
		try {
			params.put("bookId", booking.getBookId());
		} catch (JSONException e) {
			ErrorLogger.printStackTrace(e);
		}

		// Sent with mode 1, like the "f1" request in onArrivedClick.
		SocketRequest request = new SocketRequest(params, "cancel", this);
		request.setMode(1);
		callSocket(request);
	}

}
