package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * An ArrayAdapter whose filter keeps the items whose text (filterText) contains the query,
 * ignoring case; an empty query shows them all again. While a filter is applied, every item is
 * kept apart so that adding, removing and clearing reach the whole list.
 */
public abstract class TextFilterAdapter<T> extends ArrayAdapter<T> {
	/** Every item while a filter is applied, else null. */
	private List<T> allItems;
	private Filter filter;

	public TextFilterAdapter(Context context, int rowLayout) {
		super(context, rowLayout);
	}

	public TextFilterAdapter(Context context, int rowLayout, List<T> items) {
		super(context, rowLayout, items);
	}

	/** The text the filter matches for an item; null matches only the empty query. */
	protected abstract String filterText(T item);

	/** Every item, the filtered-out ones included. */
	protected List<T> allItems() {
		if (allItems != null) return allItems;
		List<T> shown = new ArrayList<>();
		for (int i = 0; i < getCount(); i++) shown.add(getItem(i));
		return shown;
	}

	@Override
	public void add(T object) {
		synchronized (this) {
			if (allItems != null) allItems.add(object);
			super.add(object);
		}
	}

	@Override
	public void addAll(Collection<? extends T> collection) {
		synchronized (this) {
			if (allItems != null) allItems.addAll(collection);
			super.addAll(collection);
		}
	}

	@Override
	public void remove(T object) {
		synchronized (this) {
			if (allItems != null) allItems.remove(object);
			super.remove(object);
		}
	}

	@Override
	public void clear() {
		synchronized (this) {
			if (allItems != null) allItems.clear();
			super.clear();
		}
	}

	@NonNull
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> source;
					synchronized (TextFilterAdapter.this) {
						if (allItems == null) allItems = allItems();
						source = new ArrayList<>(allItems);
					}
					String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
					List<T> result = new ArrayList<>();
					for (T item : source) {
						String text = filterText(item);
						if (query.isEmpty() || (text != null && text.toLowerCase(Locale.getDefault()).contains(query))) {
							result.add(item);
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
					synchronized (TextFilterAdapter.this) {
						List<T> all = allItems;
						allItems = null;
						TextFilterAdapter.super.clear();
						TextFilterAdapter.super.addAll((List<T>) results.values);
						allItems = all;
					}
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
