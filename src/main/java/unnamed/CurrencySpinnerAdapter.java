/*
 * A spinner adapter for Currency items that shows only each currency's ISO text. Both the closed
 * view and the drop-down rows use the caller's layout and its spinnerTextCab TextView, recycled
 * through a ViewHolder in the view tag.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

public class CurrencySpinnerAdapter extends ArrayAdapter<Currency> implements SpinnerAdapter {
	
	private Activity activity;
	private int layoutResId;
	/**
	 * The layout must contain R.id.spinnerTextCab, or the lookup returns null and setText fails.
	 */
	public CurrencySpinnerAdapter(Activity activity, int layoutResId) {
		super(activity, layoutResId);
		this.activity = activity;
		this.layoutResId = layoutResId;
	}
	
	public class ViewHolder{
		TextView isoView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView,
			@NonNull ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		// Inflation and the lookup happen only for a new row; recycled rows reuse the holder from
		// the tag.
		if (convertView == null){
			holder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
			holder.isoView = (TextView)view.findViewById(R.id.spinnerTextCab);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		// Items must be non-null, since getIso is called without a check.
		Currency currency = getItem(position);
		
		String currencyIso = currency.getIso();
		
		holder.isoView.setText(currencyIso);
		return view;
	}
	
	
	/**
	 * Repeats the drop-down binding so the selected value shows the same ISO text.
	 */
	@SuppressWarnings("deprecation")
	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		if (convertView == null){
			holder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
			holder.isoView = (TextView)view.findViewById(R.id.spinnerTextCab);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		Currency currency = getItem(position);
		
		String currencyIso = currency.getIso();
		
		holder.isoView.setText(currencyIso);
		return view;
	}
}
