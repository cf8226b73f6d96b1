/*
 * Fills each row with the prediction's toString text, reusing a recycled row when the list offers
 * one.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

/**
 * Place suggestions of the location search, one description per row.
 */
public class SuggestionAdapter extends ArrayAdapter<Prediction> {

	/**
	 * The resource id is 0 because getView inflates its own row layout.
	 */
	public SuggestionAdapter(Context context) {
		super(context, 0);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			// The root view of item_suggestion must be a TextView, or this cast fails.
			view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_suggestion, parent, false);
		}
		Prediction prediction = getItem(position);
		// A null item gives an empty row instead of the text "null".
		view.setText(prediction != null ? prediction.toString() : "");
		return view;
	}
}
