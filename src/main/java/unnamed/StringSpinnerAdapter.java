/*
 * A spinner adapter over a fixed String array. The drop-down rows are inflated from the given
 * layout and show items[position] in spinnerTextCab. The closed view uses ArrayAdapter's default
 * getView with the same layout, which expects that layout to be a TextView.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

public class StringSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
	
	private Activity activity;
	/**
	 * getDropDownView reads this array directly rather than through getItem, so it shows the array
	 * as passed in.
	 */
	private String items [];
	private int layoutResId;
	public StringSpinnerAdapter(Activity activity, int layoutResId, String items []) {
		super(activity, layoutResId, items);
		this.activity = activity;
		this.items = items;
		this.layoutResId = layoutResId;
	}
	
	public class ViewHolder{
		TextView textView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		// The holder is built once per new row and recovered from the tag when a row is recycled.
		if (convertView == null){
			holder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(layoutResId, parent, false);
			holder.textView = (TextView)view.findViewById(R.id.spinnerTextCab);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		// Indexes the raw array, so the position must lie within items.
		String item = items[position];
		
		holder.textView.setText(item);
		return view;
	}
}
