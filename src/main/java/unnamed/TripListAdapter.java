/*
 * Lists ride bookings with booking id, pickup time, address and status, plus a star for rank 1 and
 * icons for pricing type 1 and dispatch ride sharing. Rows reuse a holder kept in the view tag.
 * updateBook swaps a listed booking by removing it and reinserting it at its old position, unless
 * its update status is -1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

public class TripListAdapter extends ArrayAdapter<RideBooking> {
	private Context context;

	public TripListAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view;
		TripViewHolder holder;
		if (convertView == null) {
			holder = new TripViewHolder();
			// The context must be an Activity because the inflater comes from it; any other
			// Context throws ClassCastException.
			Activity activity = (Activity) context;
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.my_trips_item, parent, false);
			holder.pickUpTimeView = (TextView) view.findViewById(R.id.tvTimeBook);
			holder.pickUpView = (TextView) view.findViewById(R.id.tvPickUp);
			holder.bookIdView = (TextView) view.findViewById(R.id.bookId);
			holder.statusView = (TextView) view.findViewById(R.id.tvStatusBook);
			holder.affiliateIcon = (ImageView) view.findViewById(R.id.draw_affiliate);
			holder.sharingIcon = (ImageView) view.findViewById(R.id.draw_ride_sharing);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TripViewHolder) view.getTag();
		}

		RideBooking item = getItem(position);
		assert item != null;
		holder.bookIdView.setText(item.getBookId());
		// The star is set for rank-1 items and cleared otherwise, so a recycled row keeps no star
		// from an earlier item.
		if (item.getRank() == 1) {
			holder.bookIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
		} else {
			holder.bookIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// The icons are also set both ways, so a reused row carries no icon over from an earlier
		// booking.
		if (item.getPricingType() == 1) {
			holder.affiliateIcon.setVisibility(View.VISIBLE);
		} else {
			holder.affiliateIcon.setVisibility(View.GONE);
		}

		if (item.isDispatchRideSharing()) {
			holder.sharingIcon.setVisibility(View.VISIBLE);
		} else {
			holder.sharingIcon.setVisibility(View.GONE);
		}

		// A null or empty pickup time shows the "now" string instead of a date formatted in the
		// pickup's timezone.
		if (!TextUtils.isEmpty(item.getPickUpTime())) {
			holder.pickUpTimeView.setText(DateFormatter.formatDate(item.getPickUpTime(), item.getPickup().getTimezone(), context));
		} else {
			holder.pickUpTimeView.setText(R.string.now);
		}
		holder.pickUpView.setText(item.getPickup().getAddress());
		holder.statusView.setText(item.getStatusString());

		return view;
	}

	public void updateBook(RideBooking booking) {
		// getPosition and remove find the item through the adapter's matching, so the incoming
		// booking must match the listed one. If it is not listed, pos is -1 and nothing is
		// inserted.
		int pos = getPosition(booking);
		//always remove object before update
		remove(booking);
		// Status 1 and the default branch both reinsert at the old index, so a booking that is not
		// already listed is never added here. Example: a booking at index 3 with status 1 is
		// removed and the new object is placed back at index 3.
		switch (booking.getUpdateStatus()) {
			case 1:
				if (pos != -1) {
					insert(booking, pos);
				}
				break;
			case -1:
				//booking stays removed
				break;
			default:
				if (pos > -1) {
					insert(booking, pos);
				}
				break;
		}
	}

	class TripViewHolder {
		private TextView pickUpTimeView;
		private TextView statusView;
		private TextView pickUpView;
		private TextView bookIdView;
		private ImageView affiliateIcon, sharingIcon;

		private TripViewHolder() {}
	}
}
