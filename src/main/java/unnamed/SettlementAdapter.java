/*
 * Lists settlements as item_settlement rows. Each row shows the settled date, a two-line from/to
 * range and the paid amount formatted in the currency given at construction. Empty date strings
 * are left blank instead of being formatted, and a null item returns the row unbound.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.List;

public class SettlementAdapter extends ArrayAdapter<SettlementItem> {

	/**
	 * Must be an Activity, because getView casts it to inflate rows.
	 */
	private Context context;
	/**
	 * One currency is used for every row's amount.
	 */
	private String currency;
    public SettlementAdapter(Context context, List<SettlementItem> objects, String currency) {
        super(context, 0, objects);
        this.context = context;
        this.currency = currency;
    }

	class ViewHolder {
		TextView settledDateView;
		TextView dateRangeView;
		TextView totalView;

		private ViewHolder() {}
	}

	@SuppressWarnings("deprecation")
	@NonNull
	@Override
	public View getView (int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		View view;

		// A new row is inflated and its three views are cached in the tag; a recycled row reuses
		// them.
		if (convertView == null) {
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_settlement, parent, false);
			holder = new ViewHolder();
			holder.settledDateView = (TextView)view.findViewById(R.id.tvSettleDate);
			holder.dateRangeView = (TextView)view.findViewById(R.id.tvDateRange);
			holder.totalView = (TextView)view.findViewById(R.id.tvTotalSettleAmount);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}

		SettlementItem settlementItem = getItem(position);

		if (settlementItem != null) {
			// The empty defaults mean a missing date shows as blank text.
			String settledDate = ""; String rangeDate = ""; String totalAmount;
			String from = ""; String to = "";

			if (!TextUtils.isEmpty(settlementItem.getSettledDate())) {
				settledDate = DateFormatter.formatDateSettlement(settlementItem.getSettledDate(), context);
			}

			if (!TextUtils.isEmpty(settlementItem.getRangeFrom())) {
				from = DateFormatter.formatDateSettlement(settlementItem.getRangeFrom(), context);
			}

			if (!TextUtils.isEmpty(settlementItem.getRangeTo())) {
				to = DateFormatter.formatDateSettlement(settlementItem.getRangeTo(), context);
			}

			// The from date goes on the first line and the to date on the second. With both empty
			// the text is just the newline.
			rangeDate = from + "\n" + to;

			// Unlike the report adapter, this uses roundNumber with the currency rather than the
			// no-ISO variant.
			totalAmount = NumberFormatter.roundNumber(currency, settlementItem.getPaidAmount());

			holder.settledDateView.setText(settledDate);
			holder.dateRangeView.setText(rangeDate);
			holder.totalView.setText(totalAmount);
		}

		return view;
	}
}
