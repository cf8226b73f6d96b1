package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.rider.driver.R;


/**
 * The fleet's vehicles with the chosen one checked. A tap on a row chooses that vehicle; the
 * choice is kept by vehicle id, so it survives filtering. The filter matches the query anywhere
 * in "vhcId-plate" (VehicleRecord.getPlateNumberForSearch), ignoring case.
 */
public class PlateNumberAdapter extends TextFilterAdapter<VehicleRecord> {
	private String selectedVehicleId;

	public PlateNumberAdapter(Context context) {
		super(context, 0);
	}

	public void setSelectedVehicleId(String selectedVehicleId) {
		this.selectedVehicleId = selectedVehicleId;
		notifyDataSetChanged();
	}

	/** Position of the chosen vehicle in the shown list, or -1. */
	public int getSelectedPosition() {
		for (int i = 0; i < getCount(); i++) {
			VehicleRecord record = getItem(i);
			if (record != null && !TextUtils.isEmpty(selectedVehicleId) && selectedVehicleId.equals(record.get_id())) {
				return i;
			}
		}
		return -1;
	}

	/** The chosen vehicle, or null when none of the vehicles is chosen. */
	public VehicleRecord getSelectedVehicle() {
		for (VehicleRecord record : allItems()) {
			if (record != null && !TextUtils.isEmpty(selectedVehicleId) && selectedVehicleId.equals(record.get_id())) {
				return record;
			}
		}
		return null;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_plate_number, parent, false);
		}
		TextView plateView = (TextView) view.findViewById(R.id.tvPlateNumberItem);
		TextView typeView = (TextView) view.findViewById(R.id.tvVehicleTypeItem);
		RadioButton checkView = (RadioButton) view.findViewById(R.id.rbPlateNumberItem);
		final VehicleRecord record = getItem(position);
		if (record != null) {
			plateView.setText(record.getPlateNumber());
			String type = record.getType() != null ? record.getType().getName() : null;
			if (!TextUtils.isEmpty(record.getVhcId())) {
				type = TextUtils.isEmpty(type) ? record.getVhcId() : type + " - " + record.getVhcId();
			}
			typeView.setText(type);
			typeView.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
			checkView.setChecked(record.get_id() != null && record.get_id().equals(selectedVehicleId));
			view.setOnClickListener(v -> setSelectedVehicleId(record.get_id()));
		}
		return view;
	}

	@Override
	protected String filterText(VehicleRecord record) {
		return record.getPlateNumberForSearch();
	}
}
