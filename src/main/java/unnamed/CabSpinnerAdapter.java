/*
 * Shows FleetItem entries in a spinner using the layout resource given at construction, putting
 * each item's display name into its text view. Rows are reused through a holder stored as the view
 * tag, so the text view is looked up only once per inflated row.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.List;

public class CabSpinnerAdapter extends ArrayAdapter<FleetItem> {
    private final Context context;
    private int layoutResource;

    public CabSpinnerAdapter(@NonNull Context context, int resource, List<FleetItem> data) {
        super(context, resource, data);
        this.context = context;
        this.layoutResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        CabViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder is read back from that tag.
        if (convertView == null) {
            holder = new CabViewHolder();

            view = LayoutInflater.from(context).inflate(layoutResource, parent, false);
            holder.textView  = (TextView) view.findViewById(R.id.spinnerTextCab);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CabViewHolder) view.getTag();
        }

        FleetItem item = getItem(position);
        assert item != null;
        holder.textView.setText(item.getShowName());
        return view;
    }

    class CabViewHolder {
        TextView textView;
    }
}
