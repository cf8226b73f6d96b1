package unnamed;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a section header before each run of trips with the same status text in the linked adapter.
 * List positions are mapped back to the linked adapter's positions: the click listener gets the
 * linked position, and taps on headers are ignored. A SectionListView pins the current header at
 * the top; the in-list copy of that header is then hidden.
 */
public class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final LayoutInflater inflater;
	private final ListAdapter linked;
	/** Per list position: the section title for a header, null for a row of the linked adapter. */
	private final List<String> titles = new ArrayList<>();
	/** Per list position: the linked adapter's position, or the following row's for a header. */
	private final List<Integer> linkedPositions = new ArrayList<>();
	private AdapterView.OnItemClickListener onItemClickListener;
	private int invisibleHeader = -1;

	public SectionAdapter(LayoutInflater inflater, ListAdapter linked) {
		this.inflater = inflater;
		this.linked = linked;
		linked.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		updateSections();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** Section title of an item of the linked adapter. */
	protected String getSection(Object item) {
		if (item instanceof RideBooking) {
			return inflater.getContext().getString(((RideBooking) item).getStatusString());
		}
		return String.valueOf(item);
	}

	private void updateSections() {
		titles.clear();
		linkedPositions.clear();
		String current = null;
		for (int i = 0; i < linked.getCount(); i++) {
			String section = getSection(linked.getItem(i));
			if (i == 0 || !section.equals(current)) {
				titles.add(section);
				linkedPositions.add(i);
				current = section;
			}
			titles.add(null);
			linkedPositions.add(i);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		updateSections();
		super.notifyDataSetChanged();
	}

	public boolean isSection(int position) {
		return titles.get(position) != null;
	}

	/** The linked adapter's position of a row, or -1 for a header. */
	public int getLinkedPosition(int position) {
		return isSection(position) ? -1 : linkedPositions.get(position);
	}

	/** Title of the section a list position belongs to, or null for an empty list. */
	public String getSectionTitle(int position) {
		for (int i = Math.min(position, titles.size() - 1); i >= 0; i--) {
			if (titles.get(i) != null) return titles.get(i);
		}
		return null;
	}

	/**
	 * Hides the in-list header while it is the first visible row, where the pinned copy covers it.
	 */
	public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
		int header = firstVisibleItem < titles.size() && isSection(firstVisibleItem) ? firstVisibleItem : -1;
		if (header != invisibleHeader) {
			invisibleHeader = header;
			super.notifyDataSetChanged();
		}
	}

	/** The header pinned over the list for the section of the first visible row. */
	public View getPinnedHeader(int firstVisiblePosition, View convertView, ViewGroup parent) {
		String title = getSectionTitle(firstVisiblePosition);
		if (title == null) return null;
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_section_header, parent, false);
		((TextView) view).setText(title);
		return view;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return isSection(position) ? titles.get(position) : linked.getItem(linkedPositions.get(position));
	}

	@Override
	public long getItemId(int position) {
		return isSection(position) ? -1 : linked.getItemId(linkedPositions.get(position));
	}

	@Override
	public int getViewTypeCount() {
		return linked.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? linked.getViewTypeCount() : linked.getItemViewType(linkedPositions.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position) && linked.isEnabled(linkedPositions.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSection(position)) {
			return linked.getView(linkedPositions.get(position), convertView, parent);
		}
		TextView header = (TextView) convertView;
		if (header == null) {
			header = (TextView) inflater.inflate(R.layout.item_section_header, parent, false);
		}
		header.setText(titles.get(position));
		header.setVisibility(position == invisibleHeader ? View.INVISIBLE : View.VISIBLE);
		return header;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onItemClickListener != null && !isSection(position)) {
			onItemClickListener.onItemClick(parent, view, linkedPositions.get(position), id);
		}
	}
}
