/*
 * Binds MenuItem2 entries into list rows while keeping its own item list instead of ArrayAdapter's
 * storage, so add, getItem and getCount all go through that list. getView inflates or recycles
 * rows with a ViewHolder. For the entry with id 5 it shows a badge with the inbox count read from
 * DatabaseManager on every bind.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem2> {
    private Context context;
    private List<MenuItem2> items;

    public MenuAdapter(Context context)
    {
        // Resource id 0 is passed because getView is overridden and inflates its own layout, so
        // ArrayAdapter never uses it.
        super(context, 0);
        this.context = context;
        items = new ArrayList<MenuItem2>();
    }

    @Override
    public void add(MenuItem2 item)
    {
        // Appends only to the local list, which keeps it consistent with getItem and getCount
        // below.
        items.add(item);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // The context must be an Activity; any other Context fails this cast when the first
            // row is built.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.menu_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitleMenu);
            holder.inboxNumber = (TextView) convertView.findViewById(R.id.tvNumberInbox);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIconMenu);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem2 menuItem = getItem(position);
        assert menuItem != null;
        holder.icon.setImageResource(menuItem.getIcon());
        holder.title.setText(menuItem.getTitle());
        if (menuItem.getId() == 5) {
            int numberInbox = DatabaseManager.getInstance(context).getInboxNumber();
            // A count of zero or below hides the badge; for example 3 shows "3".
            if (numberInbox > 0) {
                holder.inboxNumber.setVisibility(View.VISIBLE);
                holder.inboxNumber.setText(String.valueOf(numberInbox));
            } else {
                holder.inboxNumber.setVisibility(View.GONE);
                holder.inboxNumber.setText(String.valueOf(numberInbox));
            }
        } else {
            // A recycled view may come from the id-5 row with its badge visible, so every other
            // row hides it explicitly.
            holder.inboxNumber.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder
    {
        private TextView title;
        private ImageView icon;
        private TextView inboxNumber;
    }

    @Override
    public @Nullable
    MenuItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    /**
     * Linear scan returning the index of the first item with a matching id, or -1 if there is
     * none; for ids 2, 5, 7, looking up 5 yields 1.
     */
    public int getPositionById(int menuId)
    {
        int position = 0;
        for (MenuItem2 menuItem : items)
        {
            if (menuItem.getId() == menuId)
            {
                return position;
            }
            position++;
        }
        return -1;
    }
}
