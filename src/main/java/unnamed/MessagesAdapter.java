/*
 * Builds one chat row per ChatMessage and reuses recycled rows. Each bind resets the row's click
 * handler, then sets alignment, bubble colour and status text from who sent the message and its
 * status. The activity supplies the inflater and takes resend requests from rows showing a failed
 * message.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;

/**
 * Chat rows: the driver's own messages on the right with their delivery state (2 sending,
 * 1 delivered, 0 failed), the passenger's on the left. Tapping a failed message sends it again.
 */
public class MessagesAdapter extends ArrayAdapter<ChatMessage> {
	/**
	 * Gives getView its layout inflater and receives reSendMessage calls from failed rows.
	 */
	private final MessagesActivity activity;

	public MessagesAdapter(MessagesActivity activity) {
		// Resource id 0 is passed because getView inflates item_chat_message itself, and no list
		// is passed, so the adapter starts with no items.
		super(activity, 0);
		this.activity = activity;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_chat_message, parent, false);
		}
		LinearLayout container = (LinearLayout) view;
		TextView messageView = (TextView) view.findViewById(R.id.tvChatMessage);
		TextView statusView = (TextView) view.findViewById(R.id.tvChatStatus);
		final ChatMessage message = getItem(position);
		assert message != null;

		messageView.setText(message.getMessage());
		// This is cleared on every bind because rows are recycled: without it, a row that once
		// showed a failed message would still resend on tap.
		view.setOnClickListener(null);
		view.setClickable(false);
		if (message.isSender()) {
			container.setGravity(Gravity.END);
			messageView.setBackgroundResource(R.color.chat_sent);
			statusView.setVisibility(View.VISIBLE);
			switch (message.getStatus()) {
				case 2:
					statusView.setText(R.string.chat_sending);
					break;
				case 1:
					statusView.setText(R.string.chat_delivered);
					break;
				// Any status other than 2 or 1, including 0, counts as failed and makes the whole
				// row tappable.
				default:
					statusView.setText(R.string.chat_failed);
					view.setOnClickListener(v -> activity.reSendMessage(message));
					break;
			}
		} else {
			container.setGravity(Gravity.START);
			messageView.setBackgroundResource(R.color.chat_received);
			statusView.setVisibility(View.GONE);
		}
		return view;
	}
}
