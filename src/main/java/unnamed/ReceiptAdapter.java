/*
 * Renders each Receipt held by the adapter into an inflated item_receipt row. A new row gets a
 * ViewHolder stored in its tag, and a recycled row reads that holder back, so the four TextViews
 * are looked up only once per row. The row's text is refilled on every getView call, with the
 * total formatted by NumberFormatter.roundNumber using the receipt's currency.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

/**
 * Closed receipts: booking id, passenger, route and the total in the receipt's currency.
 */
public class ReceiptAdapter extends ArrayAdapter<Receipt> {

	public ReceiptAdapter(Context context) {
		// The resource id 0 is never used, because the overridden getView inflates its own layout
		// instead of relying on ArrayAdapter's default row.
		super(context, 0);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A row is only built here when no recycled view is offered; the holder tagged onto it is
		// what the else branch reads back later.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_receipt, parent, false);
			holder = new ViewHolder();
			holder.bookIdView = (TextView) view.findViewById(R.id.tvReceiptBookId);
			holder.customerView = (TextView) view.findViewById(R.id.tvReceiptCustomer);
			holder.routeView = (TextView) view.findViewById(R.id.tvReceiptRoute);
			holder.totalView = (TextView) view.findViewById(R.id.tvReceiptTotal);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Receipt receipt = getItem(position);
		// A null item leaves a recycled row showing the previous receipt's text.
		if (receipt != null) {
			holder.bookIdView.setText("#" + receipt.getBookId());
			holder.customerView.setText(receipt.getCustomerName());
			String route = receipt.getPickup();
			// Builds the route text; for example, pickup "Airport" with destination "Hotel" gives
			// "Airport → Hotel", while a null or empty destination shows only the pickup.
			if (!TextUtils.isEmpty(receipt.getDestination())) {
				route = route + " → " + receipt.getDestination();
			}
			holder.routeView.setText(route);
			holder.totalView.setText(NumberFormatter.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
		}
		return view;
	}

	static class ViewHolder {
		TextView bookIdView;
		TextView customerView;
		TextView routeView;
		TextView totalView;
	}
}
