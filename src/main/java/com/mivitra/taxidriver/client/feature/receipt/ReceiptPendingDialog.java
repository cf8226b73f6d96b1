/*
 * Builds the alert dialog in which the user edits a pending receipt's fare, other fee, toll fee
 * and heavy-traffic choice while a subtotal is kept up to date. The constructor binds the views,
 * reads the receipt and defaults from the parent PendingReceiptFragment and the booking from
 * DatabaseManager, and shows or hides each fee row according to the receipt's flags. Each edit or
 * checkbox change reformats the field and calls recalculateTotal, which turns the displayed money
 * text back into numbers by keeping only the digits and dividing by the currency's minor-unit
 * scale. The positive button does the same parsing and hands the values back through
 * applyEditedFares and setOtherFeesDetails.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.rider.driver.R;

import java.text.NumberFormat;

import unnamed.ErrorLogger;
import unnamed.LocaleUtils;
import unnamed.DatabaseManager;
import unnamed.Receipt;
import unnamed.RideBooking;
import unnamed.NumberFormatter;

public class ReceiptPendingDialog extends AlertDialog.Builder {

	@BindView(R.id.chbHeavyTraffic) CheckBox chbHeavyTraffic;
    @BindView(R.id.tvAirport) TextView tvAirport;
    @BindView(R.id.edtFare) EditText edtFare;
    @BindView(R.id.edtOtherFee) EditText edtOtherFee;
    @BindView(R.id.edtOtherFeeDetail) EditText edtOtherFeeDetail;
	@BindView(R.id.edtTollFee) EditText edtTollFee;
	@BindView(R.id.tvAddlServicesFee) TextView tvAddlServicesFee;
	@BindView(R.id.tvRushHour) TextView tvRushHour;
	@BindView(R.id.tvMeetDriver) TextView tvMeetDriver;
	@BindView(R.id.tvSubTotal) TextView tvSubTotal;
	@BindView(R.id.tvSubTotalMinimum) TextView tvSubTotalMinimum;
	@BindView(R.id.llAddlServices) LinearLayout llAddlServices;
	@BindView(R.id.llAirportSurcharge) LinearLayout llAirportSurcharge;
	@BindView(R.id.llHeavyTraffic) LinearLayout llHeavyTraffic;
	@BindView(R.id.llRushHour) LinearLayout llRushHour;
	@BindView(R.id.llOthersFee) LinearLayout llOthersFee;
	@BindView(R.id.llMeetDriver) LinearLayout llMeetDriver;
	@BindView(R.id.llTollFee) LinearLayout llTollFee;
	@BindView(R.id.view1) View view1;
	@BindView(R.id.view2) View view2;
	@BindView(R.id.view3) View view3;
	@BindView(R.id.view4) View view4;
	@BindView(R.id.view5) View view5;
	@BindView(R.id.view6) View view6;
	@BindView(R.id.view7) View view7;
	@BindView(R.id.view8) View view8;

	/**
	 * The last text each money field accepted; it is put back when formatText throws, so a
	 * rejected keystroke leaves the field unchanged.
	 */
	private String previousFareText;
	private String previousFeeText;
	private String previousTollFeeText;
	/**
	 * One flag shared by all three text handlers: a handler sets it before rewriting its own
	 * field, so the nested change event that setText fires is skipped and clears the flag instead
	 * of formatting a second time.
	 */
	private boolean suppressTextWatcher;

	/**
	 * Created on the first show and reused after that; it stays null until then, so dismissDialog
	 * does nothing before the first show.
	 */
	private AlertDialog dialog;
	private PendingReceiptFragment parentFragment;
    private Receipt receipt;
	private RideBooking booking;

	private String currencyISO;

	ReceiptPendingDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        View dialogView = fragment.getActivity().getLayoutInflater().inflate(R.layout.receipt_pending_dialog, null, false);
        // Binding must happen before anything below touches the annotated fields, which stay null
        // until then.
        ButterKnife.bind(this, dialogView);
        setView(dialogView);

        parentFragment = fragment;
        receipt = fragment.getReceipt();
		// The booking is read right away for isServiceActive and again in onAdditionalClick for
		// its services list.
		booking = DatabaseManager.getInstance(parentFragment.getActivity()).getBooking(receipt.getBookId());
		currencyISO = receipt.getCurrencyISO();
		//hide/show sections
		if (booking.isServiceActive()) {
			llAddlServices.setVisibility(View.VISIBLE);
			view8.setVisibility(View.VISIBLE);
			// The services fee shown comes from the parent fragment rather than from the receipt.
			tvAddlServicesFee.setText(NumberFormatter.roundNumber(currencyISO, fragment.getServiceFee()));
		}
		if (receipt.isAirportActive()) {
			tvAirport.setText(NumberFormatter.roundNumber(currencyISO, receipt.getAirportSurcharge()));
		} else {
			llAirportSurcharge.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		}
		if (receipt.isHeavyTrafficActive()) {
			// The checkbox starts from the parent's saved choice; a change of state here fires
			// onHeavyTrafficChecked, which recalculates.
			chbHeavyTraffic.setChecked(fragment.isHeavyTraffic());
		} else {
			llHeavyTraffic.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
		}
		if (receipt.isRushHourActive()) {
			tvRushHour.setText(NumberFormatter.roundNumber(currencyISO, receipt.getRushHour()));
		} else {
			llRushHour.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
		}
		if (receipt.isOtherFeeActive()) {
			edtOtherFee.setText(NumberFormatter.roundNumber(currencyISO, fragment.getOther()));
		} else {
			llOthersFee.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
		}
		if (receipt.isMeetDriverActive()) {
			tvMeetDriver.setText(NumberFormatter.roundNumber(currencyISO, receipt.getMeetDriverFee()));
		} else {
			llMeetDriver.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
		}

		// This setText fires onFareTextChanged, which reformats the value and runs
		// recalculateTotal, so the subtotal is filled in before the dialog opens.
		edtFare.setText(NumberFormatter.roundNumber(currencyISO, receipt.getFare()));
        // A fare that cannot be edited only loses focus; its text still counts toward the total.
        if (!receipt.isEditBasicFare()) {
            edtFare.setFocusable(false);
            edtFare.setFocusableInTouchMode(false);
        } else {
			edtFare.requestFocus();
        }
        if (!receipt.isEditOtherFees()) {
            edtOtherFee.setFocusable(false);
            edtOtherFee.setFocusableInTouchMode(false);
        }
        if (receipt.isAddNote()) {
            edtOtherFeeDetail.setVisibility(View.VISIBLE);
            view6.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(fragment.getOtherFeesDetails())) {
                edtOtherFeeDetail.setText(fragment.getOtherFeesDetails());
            }
        }

        if ( receipt.isTollFeeActive()){
        	llTollFee.setVisibility(View.VISIBLE);
        	view7.setVisibility(View.VISIBLE);
        	edtTollFee.setText(NumberFormatter.roundNumber(currencyISO, fragment.getTollFee()));
		}

		setPositiveButton(R.string.yes, (dialog, which) -> {
			NumberFormat format = NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale());
			// Minor-unit scale of the support locale's currency. Two fraction digits give 100, so
			// a field showing 12.50 becomes the digits 1250 and then 12.5; zero fraction digits
			// give 1.
			int scale = (int)Math.pow(10, format.getCurrency().getDefaultFractionDigits());
			String str;

			// get fare, other-fee, toll-fee
			str = NumberFormatter.replaceSaudi(edtFare.getText().toString()).replaceAll("[^0-9]", "");
			// Removing every non-digit also removes the decimal separator, which is why each value
			// is divided by scale further down.
			String fare = str;
			String other = "0";
			String tollFee = "0";
			String fareAdditionalServices = "0";
			String rushHours="0";
			if (receipt.isOtherFeeActive()) {
				other = NumberFormatter.replaceSaudi(edtOtherFee.getText().toString()).replaceAll("[^0-9]", "");
			}

			if ( receipt.isTollFeeActive()){
				tollFee = NumberFormatter.replaceSaudi(edtTollFee.getText().toString()).replaceAll("[^0-9]", "");
			}

			// The services and rush-hour amounts are read back from their labels, so they carry
			// whatever was last shown, including a percent-based rush hour written by
			// recalculateTotal.
			fareAdditionalServices = NumberFormatter.replaceSaudi(tvAddlServicesFee.getText().toString()).replaceAll("[^0-9]", "");
			rushHours = NumberFormatter.replaceSaudi(tvRushHour.getText().toString()).replaceAll("[^0-9]", "");

			if(TextUtils.isEmpty(fareAdditionalServices)) fareAdditionalServices = "0";
			if (TextUtils.isEmpty(fare)) fare = "0";
			if (TextUtils.isEmpty(other)) other = "0";
			if (TextUtils.isEmpty(tollFee)) tollFee = "0";


			// Empty fare, other-fee and toll-fee fields count as zero.
			double fareD = Double.parseDouble(fare) / scale;
			double otherD = Double.parseDouble(other) / scale;
			double tollD = Double.parseDouble(tollFee) / scale;
			double additionalserviceD = Double.parseDouble(fareAdditionalServices)/ scale;
			// Rush hour stays 0 unless that surcharge is active, even though its label text was
			// parsed above.
			double rushHourNeeModify = 0;
			if(receipt.isRushHourActive()){
				rushHourNeeModify = (Double.parseDouble(rushHours))/ scale;
			}

			// update fare, other-fee in parent fragment
			parentFragment.applyEditedFares(chbHeavyTraffic.isChecked(), fareD, otherD, tollD, additionalserviceD, rushHourNeeModify);
			// update other-fee detail note
			parentFragment.setOtherFeesDetails(edtOtherFeeDetail.getText().toString());
        });

		setNegativeButton(R.string.cancel, (dialog, which) -> {

		});
	}

	@Override
	public AlertDialog show() {
		// super.show builds the AlertDialog from this builder only once; later calls show the same
		// instance again, keeping its views and their contents.
		if (dialog == null) {
			dialog = super.show();
		} else {
			dialog.show();
		}
		return dialog;
	}

	void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * The services label feeds the subtotal as tipNeedModify, so recalculating right after the
	 * update keeps the two in step.
	 */
	public void onServicesOK(double servicesFare){
        tvAddlServicesFee.setText(NumberFormatter.roundNumber(currencyISO, servicesFare));
        recalculateTotal();
    }


	private void recalculateTotal()
	{
		try {
			String str;
			NumberFormat format = NumberFormat.getCurrencyInstance(LocaleUtils.getSupportLocale());
			int scale = (int)Math.pow(10, format.getCurrency().getDefaultFractionDigits());

			String fare = NumberFormatter.replaceSaudi(edtFare.getText().toString()).replaceAll("[^0-9]", "");
			if (TextUtils.isEmpty(fare)) fare = "0";

			String fareAdditionalServices= "0";
			// Here the other-fee field is read into fareAdditionalServices, while the services
			// label is read separately below as tipNeedModify.
			if (receipt.isOtherFeeActive()) {
				fareAdditionalServices = NumberFormatter.replaceSaudi(edtOtherFee.getText().toString()).replaceAll("[^0-9]", "");
			}
			if (TextUtils.isEmpty(fareAdditionalServices)) fareAdditionalServices = "0";

			String fareTollFee = "0";
			if (receipt.isTollFeeActive()) {
				fareTollFee = NumberFormatter.replaceSaudi(edtTollFee.getText().toString()).replaceAll("[^0-9]", "");
			}
			if (TextUtils.isEmpty(fareTollFee)) fareTollFee = "0";
			String tipNeedModify = NumberFormatter.replaceSaudi(tvAddlServicesFee.getText().toString()).replaceAll("[^0-9]", "");
			if(TextUtils.isEmpty(tipNeedModify)) tipNeedModify = "0";

			double fareD, fareAddServicesD, fareTollD, rushHour = 0, tipNeedModifyD = 0;
			String rushHoursFee = "0";
			// With a percent surcharge, the rush-hour amount is a share of the fare rather than
			// the label value: a surcharge fee of 10 and a fare of 25.00 give 10 × 25 / 100 = 2.5,
			// counted only when rush hour is active. Otherwise the flat amount is parsed from the
			// rush-hour label.
			if(!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent")){
				double surcharge = NumberFormatter.round((receipt.getSurchargeFee() * (Double.parseDouble(fare) / scale)) / 100,2);
				if(receipt.isRushHourActive())
					rushHoursFee = String.valueOf(surcharge);
			}else if(receipt.isRushHourActive())
				rushHoursFee = NumberFormatter.replaceSaudi(tvRushHour.getText().toString()).replaceAll("[^0-9]", "");


			// The editable amounts are digit strings divided by scale, while the airport,
			// heavy-traffic and meet-driver amounts are added below as the receipt's own values
			// without scaling.
			fareD = Double.parseDouble(fare) / scale;
			fareAddServicesD = Double.parseDouble(fareAdditionalServices) / scale;
			fareTollD = Double.parseDouble(fareTollFee) / scale;
			if(!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent")){
				// The percent value is already in currency units, so unlike the label value it is
				// not divided by scale.
				rushHour = NumberFormatter.round(Double.parseDouble(rushHoursFee),2);
			}else
				rushHour = Double.parseDouble(rushHoursFee) / scale;
			tipNeedModifyD = Double.parseDouble(tipNeedModify)/scale;
			// calculate subtotal
			double subTotal = fareD
					+ rushHour
					+ fareAddServicesD
					+ (receipt.isAirportActive()  ? receipt.getAirportSurcharge() : 0)
					+ (chbHeavyTraffic.isChecked() ? receipt.getHeavyTraffic() : 0)
					+ (receipt.isMeetDriverActive() ? receipt.getMeetDriverFee() : 0)
					+ fareTollD
                    + tipNeedModifyD;


			// get min fare
			double minimum = receipt.getMinimum();

			// round to two decimals
			subTotal = NumberFormatter.round(subTotal, 2);

			// A subtotal at or below the receipt minimum is replaced by the minimum and the
			// minimum note is shown: with a minimum of 10, a subtotal of 8.40 shows as 10.
			if (subTotal <= minimum) {
				subTotal = minimum;
				tvSubTotalMinimum.setVisibility(View.VISIBLE);
			} else {
				tvSubTotalMinimum.setVisibility(View.GONE);
			}

			str = NumberFormatter.roundNumber(receipt.getCurrencyISO(), subTotal);
			tvSubTotal.setText(str);

			// In percent mode the computed rush-hour amount is written back to its label, which
			// the positive button then parses.
			if(!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent")) {
				tvRushHour.setText(NumberFormatter.roundNumber(receipt.getCurrencyISO(), rushHour));
			}

		} catch (Exception e) {
			// Any parse or format failure is only logged, leaving the subtotal text as it was.
			ErrorLogger.printStackTrace(e);
		}
	}

	@OnCheckedChanged(R.id.chbHeavyTraffic)
	void onHeavyTrafficChecked() {
		recalculateTotal();
	}

	@OnClick(R.id.tvAdditional)
	void onAdditionalClick() {
		// The parent opens the services dialog first, and then this dialog is cancelled; the new
		// total comes back later through onServicesOK.
		parentFragment.showAdditionalServicesDialog(booking.getServices());
		dialog.cancel();
	}

	@OnTextChanged(value = R.id.edtFare, callback = OnTextChanged.Callback.TEXT_CHANGED)
	void onFareTextChanged(CharSequence s) {
		// This is the second entry, caused by setText below: it is skipped and the flag is reset
		// for the next keystroke.
		if (suppressTextWatcher) {
			suppressTextWatcher = false;
			return;
		}
		suppressTextWatcher = true;
		String textFormat = NumberFormatter.replaceSaudi(s.toString());
		// Only the digits go to formatText, which rebuilds the text in the receipt's currency.
		String text = textFormat.replaceAll("[^0-9]", "");
		String result;
		try{
			result = NumberFormatter.formatText(text, receipt.getCurrencyISO());
		}catch (IllegalArgumentException e){
			result = previousFareText;
		}
		edtFare.setText(result);
		previousFareText = result;

		int startSelection=0;
		int maxpos = edtFare.getText().length();

		// When the result starts with a digit, the cursor goes to the position indexOfDigit
		// returns; otherwise it goes to the end of the text.
		if(result.length()>0 && Character.isDigit(result.charAt(0)))
			maxpos = NumberFormatter.indexOfDigit(result);
		startSelection=maxpos;
		edtFare.setSelection(startSelection);
		recalculateTotal();
	}

	@OnTextChanged(value = R.id.edtOtherFee, callback = OnTextChanged.Callback.TEXT_CHANGED)
	void onOtherTextChanged(CharSequence s) {
		if (suppressTextWatcher) {
			suppressTextWatcher = false;
			return;
		}
		suppressTextWatcher = true;

		// Follows the same steps as onFareTextChanged, with its own remembered text in
		// previousFeeText.
		String textFormat = NumberFormatter.replaceSaudi(s.toString());

		String text = textFormat.replaceAll("[^0-9]", "");
		String result;
		try {
			result = NumberFormatter.formatText(text, receipt.getCurrencyISO());
		}catch (IllegalArgumentException e){
			result = previousFeeText;
		}
		edtOtherFee.setText(result);
		previousFeeText = result;

		int startSelection;
		int maxpos = edtOtherFee.getText().length();

		if(result.length()>0 && Character.isDigit(result.charAt(0)))
			maxpos = NumberFormatter.indexOfDigit(result);

		startSelection = maxpos;
		edtOtherFee.setSelection(startSelection);
		recalculateTotal();
	}


	@OnTextChanged(value = R.id.edtTollFee, callback = OnTextChanged.Callback.TEXT_CHANGED)
	void onTollFeeChange(CharSequence s) {
		if (suppressTextWatcher) {
			suppressTextWatcher = false;
			return;
		}

		// This is the same flag the fare and other-fee handlers use, so the nested event from
		// setText below is skipped here too.
		suppressTextWatcher = true;

		String textFormat = NumberFormatter.replaceSaudi(s.toString());
		String text = textFormat.replaceAll("[^0-9]", "");
		String result;
		try{
			result = NumberFormatter.formatText(text, receipt.getCurrencyISO());
		}catch (IllegalArgumentException e){
			// A failed toll format brings back the toll fee's last good text.
			result = previousTollFeeText;
		}
		edtTollFee.setText(result);
		previousTollFeeText = result;

		int startSelection;
		int maxpos = edtTollFee.getText().length();

		if(result.length()>0 && Character.isDigit(result.charAt(0)))
			maxpos = NumberFormatter.indexOfDigit(result);

		startSelection= maxpos;
		edtTollFee.setSelection(startSelection);
		recalculateTotal();
	}

}
