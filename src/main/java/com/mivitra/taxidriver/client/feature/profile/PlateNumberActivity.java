/*
 * Lets the driver choose a vehicle from a server-supplied list, narrow it with a search box and
 * switch to it. On create it attaches an adapter to the list and sends a "getCars" socket request;
 * the reply fills the adapter and preselects the vehicle stored locally. Saving sends "setVehicle"
 * with the chosen record's id. A reply code of 1 stores the returned vehicle, posts the selection
 * on the bus and chains a "bookIn" request. The "bookIn" reply closes the dialog and finishes the
 * screen, reopening the main screen first when launched with source 1.
 */
package com.mivitra.taxidriver.client.feature.profile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.BaseDriverActivity;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.VehicleRecord;
import unnamed.VehicleDetail;
import unnamed.SocketResponse;
import unnamed.DialogHelper;
import unnamed.ClassListHolder;
import unnamed.PlateNumberAdapter;

public class PlateNumberActivity extends BaseDriverActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	@BindView(R.id.lvPlateNumber)
	ListView lvPlateNumber;
	private PlateNumberAdapter plateAdapter;
	/**
	 * Launch source read from the "from" extra, defaulting to 0; only the value 1 changes what
	 * happens after a successful switch.
	 */
	private int fromSource = 0;
	@Override
	public int getLayoutResId() {
		return R.layout.plate_number_activity;
	}
	/**
	 * Builds the launch intent; FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
	 * instance in the task. The profile screen passes 2, which leaves the post-switch path at a
	 * plain finish.
	 */
	public static Intent getIntent(Context context , int fromSource) {
		final Intent intent = new Intent(context, PlateNumberActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from", fromSource);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		fromSource = getIntent().getIntExtra("from",0);
		plateAdapter = new PlateNumberAdapter(this);
		lvPlateNumber.setAdapter(plateAdapter);
		plateAdapter.notifyDataSetChanged();

		// The car list request goes out through runWhenReady, and its reply comes back to
		// onSocketResponse under "getCars".
		runWhenReady(()->{
			requestCars();
		});
	}

	private void requestCars() {
		callSocket(new SocketRequest("getCars", this));
	}

	/**
	 * Maps the JSON array to VehicleRecord objects. The selected id comes from the database
	 * vehicle, falling back to the preferences vehicle when that id is empty, and it is set before
	 * the records are added. A null or empty result only shows the none_veh toast and leaves the
	 * list empty.
	 */
	private void showCars(JSONArray array) {
		Gson mapper = new Gson();
		List<VehicleRecord> cars = mapper.fromJson(array.toString(), new TypeToken<List<VehicleRecord>>() {}.getType());

		if(cars != null && !cars.isEmpty()) {
			//set selected car
			String vehicleId = DatabaseManager.getInstance(PlateNumberActivity.this).getVehicle().getVehicleId();
			if (TextUtils.isEmpty(vehicleId)) {
				vehicleId = AppPreferences.getInstance(PlateNumberActivity.this).getVehicle().getVehicleId();
			}
			plateAdapter.setSelectedVehicleId(vehicleId);
			//cars
			plateAdapter.addAll(cars);

			// Scroll to the selected plateNumber
			runWhenReady(()->{
				int index = plateAdapter.getSelectedPosition();
				lvPlateNumber.smoothScrollToPosition(index);
			});
		}
		else {
			DialogHelper.showToast(this, getString(R.string.none_veh), true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.action_save_search, menu);
		// Points the search view at this activity's searchable info, starts it collapsed, and
		// sends query and close events to this activity.
		SearchManager searchManager =             	//Search icon
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);				//get the SearchView and set the searchable configuration
		android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));	//Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconified(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than save, including home, finishes the screen; returning true marks
		// every item as handled.
		switch (item.getItemId()) {
			case R.id.action_save_plate:
				saveSelectedVehicle();
				break;

			default:
				finish();
				break;
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
	}

	/**
	 * With no adapter or no selected vehicle, it shows a message and sends nothing. Otherwise it
	 * shows a progress dialog, which stays up until an unsuccessful reply, a non-1 "setVehicle"
	 * code, a JSON error or the "bookIn" reply closes it.
	 */
	private void saveSelectedVehicle(){
		if(plateAdapter == null || plateAdapter.getSelectedVehicle() == null) {
			DialogHelper.showMessage(this, getString(R.string.deselected_plate_number));
			return;
		}
		DialogHelper.showProgress(this);
		String _id = plateAdapter.getSelectedVehicle().get_id();
		callSocket(new SocketRequest(_id, "setVehicle", this));
	}

	@Override
	public void onSocketResponse(String action, SocketResponse response) {
		// Unsuccessful responses only close the progress dialog of the save steps, so none of
		// the follow-up steps below run for them.
		if (!response.isSuccess()) {
			if ("setVehicle".equals(action) || "bookIn".equals(action)) DialogHelper.closeMessage();
			return;
		}
		switch (action) {
			case "getCars":
				showCars((JSONArray) response.getModel());
				break;
			case "setVehicle": {
				JSONObject obtain = (JSONObject) response.getModel();
				try {
					int code = obtain.getInt("code");
					// Code 1 means the switch was accepted. The returned vehicle JSON is saved in
					// both preferences and the database and the join-queue flag is cleared. The
					// adapter's selected VehicleRecord is posted on the bus, which ProfileFragment
					// picks up, and then "bookIn" is sent. Any other code only closes the dialog.
					if (code == 1) {
						VehicleRecord selectedVehicle = plateAdapter.getSelectedVehicle();
						Gson mapper = new Gson();
						VehicleDetail vehicle = mapper.fromJson(obtain.getString("vehicle"), VehicleDetail.class);
						AppPreferences.getInstance(this).addVehicle(vehicle);
						DatabaseManager.getInstance(this).addVehicle(vehicle);
						DatabaseManager.getInstance(this).setJoinQueue(false);
						bus.post(selectedVehicle);
						callSocket(new SocketRequest("bookIn", this));
					} else {
						DialogHelper.closeMessage();
					}
				} catch (JSONException e) {
					DialogHelper.closeMessage();
					ErrorLogger.printStackTrace(e);
				}
				break;
			}
			case "bookIn":
				// The model is parsed as an integer from its string form, and 1 sets driver status
				// 1. The screen leaves through finishAfterVehicleSaved either way, and a
				// non-numeric model throws NumberFormatException.
				if(Integer.parseInt(response.getModel().toString()) == 1){
					DatabaseManager.getInstance(this).updateStatusDriver(1);
				}
				finishAfterVehicleSaved();
				break;
		}
	}

	/**
	 * For source 1 it posts a ClassListHolder naming SelectCarActivity and starts QUpMainActivity
	 * with AppEvent(1). Every source then finishes this screen.
	 */
	private void finishAfterVehicleSaved(){
		DialogHelper.closeMessage();
		if(fromSource == 1){
			List<Class<? extends BaseDriverActivity>> list = new ArrayList<>();
			list.add(SelectCarActivity.class);
			bus.post(new ClassListHolder(list));
			startActivityWithEvent(QUpMainActivity.class, new AppEvent(1));
		}
		finish();
	}
	//Not used, but we must implement.
	@Override public boolean onQueryTextSubmit(String s) {	return false;}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each text change runs the adapter's filter with the query; returning false leaves
		// default handling to the SearchView.
		if (plateAdapter != null)
		plateAdapter.getFilter().filter(query);
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}
}
