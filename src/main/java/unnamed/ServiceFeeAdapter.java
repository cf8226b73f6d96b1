package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Additional services with their fee in the receipt's currency; a row's box switches the service
 * on or off. The switches are kept in the adapter and written into the services only by
 * getServices, so a list that is dismissed without saving leaves the services as they were.
 */
public class ServiceFeeAdapter extends ArrayAdapter<Service> {
	private String currencyISO;
	/** Active state per position as switched in the list. */
	private final SparseBooleanArray active = new SparseBooleanArray();

	public ServiceFeeAdapter(Context context) {
		super(context, 0);
	}

	public void setCurrencyISO(String currencyISO) {
		this.currencyISO = currencyISO;
		notifyDataSetChanged();
	}

	@Override
	public void addAll(Collection<? extends Service> collection) {
		if (collection == null) return;
		for (Service service : collection) {
			active.put(getCount(), service.isActive());
			super.add(service);
		}
	}

	/** Sum of the fees of the services switched on. */
	public double getTotal() {
		double total = 0;
		for (int i = 0; i < getCount(); i++) {
			if (active.get(i)) {
				total += getItem(i).getFee();
			}
		}
		return total;
	}

	/** Every service, with the active state switched in the list. */
	public List<Service> getServices() {
		List<Service> services = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) {
			Service service = getItem(i);
			service.setActive(active.get(i));
			services.add(service);
		}
		return services;
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_service_fee, parent, false);
		}
		CheckBox nameView = (CheckBox) view.findViewById(R.id.cbServiceName);
		TextView feeView = (TextView) view.findViewById(R.id.tvServiceFee);
		Service service = getItem(position);
		nameView.setOnCheckedChangeListener(null);
		nameView.setText(service.getName());
		nameView.setChecked(active.get(position));
		nameView.setOnCheckedChangeListener((button, checked) -> active.put(position, checked));
		feeView.setText(NumberFormatter.roundNumber(currencyISO, service.getFee()));
		return view;
	}
}
