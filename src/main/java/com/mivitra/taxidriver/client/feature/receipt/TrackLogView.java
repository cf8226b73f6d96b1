/*
 * Layout that inflates track_log_view into itself and forwards taps on btnTrackLog to whichever
 * TrackLogListener was set.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;

public class TrackLogView extends LinearLayout {
	private TrackLogListener listener;
	
	public TrackLogView(Context context) {
		super(context);
		initView(context);
	}

	public void setListener(TrackLogListener listener) {
		this.listener = listener;
	}

	private void initView(Context context) {
		inflate(context, R.layout.track_log_view, this);
		ButterKnife.bind(this, this);
	}

	@OnClick(R.id.btnTrackLog)
	void onTrackLogClick() {
		// listener is read at tap time, so setListener must be called before the button can be
		// tapped.
		listener.onTrackLog();
	}

	public interface TrackLogListener {
		void onTrackLog();
	}

}
