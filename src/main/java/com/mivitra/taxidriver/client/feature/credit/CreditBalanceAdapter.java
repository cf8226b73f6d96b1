/*
 * ArrayAdapter that turns each CurrencyValue into a row with its ISO currency code and its value,
 * formatted by NumberFormatter.roundNumber for that currency. Items come through the usual
 * ArrayAdapter add and clear methods.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import unnamed.CurrencyValue;
import unnamed.NumberFormatter;

/**
 * One row per currency the driver holds credit in: the currency code and the balance.
 */
public class CreditBalanceAdapter extends ArrayAdapter<CurrencyValue> {
	private final FragmentActivity activity;

	public CreditBalanceAdapter(FragmentActivity activity) {
		// Resource id 0 is never inflated, because getView inflates item_credit_balance itself.
		super(activity, 0);
		this.activity = activity;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled convertView is reused, and a row is only inflated when none is given;
			// attachToRoot is false because the list adds the row itself.
			view = activity.getLayoutInflater().inflate(R.layout.item_credit_balance, parent, false);
		}
		CurrencyValue balance = getItem(position);
		if (balance != null) {
			((TextView) view.findViewById(R.id.tvBalanceCurrency)).setText(balance.getCurrencyISO());
			((TextView) view.findViewById(R.id.tvBalanceValue)).setText(
					NumberFormatter.roundNumber(balance.getCurrencyISO(), balance.getValue()));
		}
		return view;
	}
}
