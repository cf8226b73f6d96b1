/*
 * An ArrayAdapter of Country items that draws both the closed spinner view and the drop-down rows
 * from the item_country_drop layout. Each row shows the name, the country code string and a flag
 * background resolved through Country.getResId. Rows are recycled through a ViewHolder kept in the
 * view tag. The super constructor receives no list, so the adapter starts empty and callers must
 * add the countries.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

public class CountryAdapter extends ArrayAdapter<Country> {
	private Resources resources;
    private LayoutInflater inflater;

    public CountryAdapter(Context context) {
        // Passing 0 as the resource is harmless because both view methods inflate their own
        // layout.
        super(context, 0);

        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // Child lookups happen once per new row; a recycled row takes its holder back from the
        // tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_country_drop, parent, false);
            holder = new ViewHolder();
            holder.mNameView = (TextView)view.findViewById(R.id.country_name);
            holder.mCodeView = (TextView)view.findViewById(R.id.country_code);
            holder.imvFlag = (ImageView)view.findViewById(R.id.imvFlag);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        Country country = getItem(position);
        // A null item skips binding and returns the view as it stands.
        if (country != null) {
            // bind the data with the holder
            holder.mNameView.setText(country.getName());
            holder.mCodeView.setText(country.getCountryCodeStr());

            int resId = country.getResId(resources);
            // The flag is applied as the view background, not as its image source.
            holder.imvFlag.setBackgroundResource(resId);
        }

        return view;
    }

	/**
	 * Uses the same layout and binding as the drop-down rows, so the closed spinner looks like a
	 * list entry.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_country_drop, parent, false);
            holder = new ViewHolder();
            holder.mNameView = (TextView)view.findViewById(R.id.country_name);
            holder.mCodeView = (TextView)view.findViewById(R.id.country_code);
            holder.imvFlag = (ImageView)view.findViewById(R.id.imvFlag);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        Country country = getItem(position);
        if (country != null) { // As the item may not always exist, return raw view
            // bind the data with the holder
            holder.mNameView.setText(country.getName());
            holder.mCodeView.setText(country.getCountryCodeStr());

            int resId = country.getResId(resources);
            holder.imvFlag.setBackgroundResource(resId);
        }

        return view;
    }

	/**
	 * The private constructor still lets the enclosing adapter create holders, because it is a
	 * nested class.
	 */
	static class ViewHolder {
		public TextView mCodeView;
		public TextView mNameView;
		public ImageView imvFlag;

		private ViewHolder() {}
	}
}
