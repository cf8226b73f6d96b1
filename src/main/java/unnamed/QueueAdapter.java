/*
 * Renders each QueueItem as a CheckedTextView and checks only the row whose position equals
 * selectedIndex; setSelectedIndex moves the check and redraws the list.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mivitra.rider.driver.R;

import java.util.List;

/**
 * Single-choice list of the taxi queues the driver can join; the chosen row is checked.
 */
public class QueueAdapter extends ArrayAdapter<QueueItem> {
	private final FragmentActivity activity;
	/**
	 * Starts at 0, so the first row shows checked until setSelectedIndex is called; it is a
	 * position in the adapter's list.
	 */
	private int selectedIndex;

	public QueueAdapter(FragmentActivity activity, List<QueueItem> items) {
		super(activity, 0, items);
		this.activity = activity;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) convertView;
		if (view == null) {
			view = (CheckedTextView) activity.getLayoutInflater().inflate(R.layout.item_queue, parent, false);
		}
		QueueItem item = getItem(position);
		// A null item shows an empty row instead of failing.
		view.setText(item != null ? item.getName() : "");
		view.setChecked(position == selectedIndex);
		return view;
	}
}
