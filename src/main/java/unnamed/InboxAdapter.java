package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Inbox rows: the message text without its HTML, in bold while unread. The filter keeps the
 * messages whose text contains the query, ignoring case; an empty query shows them all again.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {
	private final int rowLayout;
	/** Every message while a filter is applied, else null. */
	private List<Inbox> allItems;
	private Filter filter;

	public InboxAdapter(Context context, int rowLayout, List<Inbox> items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		View found = view.findViewById(R.id.tvInboxContent);
		TextView contentView = (TextView) (found != null ? found : view);
		Inbox inbox = getItem(position);
		if (inbox != null) {
			contentView.setText(plainText(inbox));
			contentView.setTypeface(null, inbox.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		}
		return view;
	}

	static String plainText(Inbox inbox) {
		String content = inbox.getContent();
		return content == null ? "" : Html.fromHtml(content).toString().trim();
	}

	@Override
	public void add(Inbox object) {
		if (allItems != null) allItems.add(object);
		super.add(object);
	}

	@Override
	public void addAll(java.util.Collection<? extends Inbox> collection) {
		if (allItems != null) allItems.addAll(collection);
		super.addAll(collection);
	}

	@Override
	public void remove(Inbox object) {
		if (allItems != null) allItems.remove(object);
		super.remove(object);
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
					List<Inbox> source;
					synchronized (InboxAdapter.this) {
						if (allItems == null) {
							allItems = new ArrayList<>();
							for (int i = 0; i < getCount(); i++) allItems.add(getItem(i));
						}
						source = new ArrayList<>(allItems);
					}
					List<Inbox> result = new ArrayList<>();
					String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					for (Inbox inbox : source) {
						if (query.isEmpty() || plainText(inbox).toLowerCase(Locale.getDefault()).contains(query)) {
							result.add(inbox);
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
					List<Inbox> all = allItems;
					allItems = null;
					InboxAdapter.super.clear();
					InboxAdapter.super.addAll((List<Inbox>) results.values);
					allItems = all;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
