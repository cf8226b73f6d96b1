/*
 * Content of the No show / Cancel pop-down of the pick-up screen: inflates quick_action_view into
 * itself and forwards the taps to the Listener.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mivitra.rider.driver.R;

public class QuickActionView extends LinearLayout {
	private Listener listener;

	/**
	 * Once the trip has started the booking can no longer be cancelled, so only No show is offered.
	 */
	public QuickActionView(Context context, boolean isStartTrip) {
		super(context);
		inflate(context, R.layout.quick_action_view, this);
		findViewById(R.id.btnQuickNoShow).setOnClickListener(v -> {
			if (listener != null) listener.onNoShow();
		});
		View cancel = findViewById(R.id.btnQuickCancel);
		cancel.setOnClickListener(v -> {
			if (listener != null) listener.onCancel();
		});
		if (isStartTrip) {
			cancel.setVisibility(GONE);
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onNoShow();

		void onCancel();
	}
}
