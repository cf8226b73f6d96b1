/*
 * Fills a spinner with currency zones, showing each zone's name in the same layout for both the
 * closed spinner and its drop-down list. Both view methods inflate the layout given to the
 * constructor and cache the text view in a ZoneViewHolder stored as the view's tag. Recycled views
 * reuse that holder.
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

public class ZoneSpinnerAdapter extends ArrayAdapter<CurrencyInfo.CurrencyZone> implements SpinnerAdapter {
    private Activity activity;
    private int layoutResId;

    public ZoneSpinnerAdapter(Activity act, int resourceId) {
        // The layout ID goes to the base adapter too, but both view methods are overridden and
        // inflate it themselves.
        super(act, resourceId);
        this.activity = act;
        this.layoutResId = resourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        final ZoneViewHolder holder;
        if (convertView == null) {
            holder = new ZoneViewHolder();
            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            // The layout must contain a TextView with id spinnerTextCab, or zoneName stays null.
            holder.zoneName = (TextView) convertView
                    .findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (ZoneViewHolder) convertView.getTag();
        }

        CurrencyInfo.CurrencyZone zone = getItem(position);
        assert zone != null;
        String cntName = zone.getZoneName();
        holder.zoneName.setText(cntName);
        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ZoneViewHolder holder;
        if (convertView == null) {
            holder = new ZoneViewHolder();
            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder.zoneName = (TextView) convertView
                    .findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (ZoneViewHolder) convertView.getTag();
        }

        CurrencyInfo.CurrencyZone zone = getItem(position);
        assert zone != null;
        String cntName = zone.getZoneName();
        holder.zoneName.setText(cntName);
        return convertView;
    }

    public class ZoneViewHolder {
        TextView zoneName;
    }
}
