package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The fleet's vehicles with the chosen one checked. A tap on a row chooses that vehicle; the
 * choice is kept by vehicle id, so it survives filtering. The filter matches the query anywhere
 * in "vhcId-plate" (VehicleRecord.getPlateNumberForSearch), ignoring case.
 */
public class PlateNumberAdapter extends ArrayAdapter<VehicleRecord> {
	private String selectedVehicleId;
	/** Every vehicle while a filter is applied, else null. */
	private List<VehicleRecord> allItems;
	private Filter filter;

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
		List<VehicleRecord> source = allItems;
		if (source == null) {
			source = new ArrayList<>();
			for (int i = 0; i < getCount(); i++) source.add(getItem(i));
		}
		for (VehicleRecord record : source) {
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
	public void addAll(Collection<? extends VehicleRecord> collection) {
		if (allItems != null) allItems.addAll(collection);
		super.addAll(collection);
	}

	@Override
	public void clear() {
		if (allItems != null) allItems.clear();
		super.clear();
	}

	@NonNull
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<VehicleRecord> source;
					synchronized (PlateNumberAdapter.this) {
						if (allItems == null) {
							allItems = new ArrayList<>();
							for (int i = 0; i < getCount(); i++) allItems.add(getItem(i));
						}
						source = new ArrayList<>(allItems);
					}
					String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					List<VehicleRecord> result = new ArrayList<>();
					for (VehicleRecord record : source) {
						String key = record.getPlateNumberForSearch();
						if (query.isEmpty() || (key != null && key.toLowerCase(Locale.getDefault()).contains(query))) {
							result.add(record);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					List<VehicleRecord> all = allItems;
					allItems = null;
					PlateNumberAdapter.super.clear();
					PlateNumberAdapter.super.addAll((List<VehicleRecord>) results.values);
					allItems = all;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
