package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.List;

/**
 * Inbox rows: the message text without its HTML, in bold while unread. The filter keeps the
 * messages whose text contains the query, ignoring case; an empty query shows them all again.
 */
public class InboxAdapter extends TextFilterAdapter<Inbox> {
	private final int rowLayout;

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
	protected String filterText(Inbox inbox) {
		return plainText(inbox);
	}
}
