/*
 * Renders each ReportItem as an item_report_detail row. A row shows a date, a booking id, a
 * paid-by label and a column of amounts formatted without an ISO prefix in the item's own
 * currency. Optional fee rows are shown or hidden per row. Transaction fee and driver deduction
 * follow flags from DatabaseManager, tech fee follows the item itself, and every other optional
 * row follows the shared RideReceipt. getView calls that receipt without a null check, so
 * setReportModel must be called before the list draws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.rider.driver.R;

import java.util.List;

public class ReportItemAdapter extends ArrayAdapter<ReportItem> {

	/**
	 * Must be an Activity, because getView casts it to get the layout inflater.
	 */
	private Context context;
	/**
	 * One receipt is shared by all rows, so its flags show or hide the same fee rows in every row.
	 * It is null until setReportModel is called.
	 */
	private RideReceipt reportModel;
	/**
	 * The list passed in is used as the adapter data. The 0 resource is never used, because
	 * getView inflates its own layout.
	 */
	public ReportItemAdapter(Context context, List<ReportItem> objects) {
		super(context, 0, objects);
		this.context = context;
	}	
	
	/**
	 * Each optional amount has a TextView and a container, and the two are toggled together. Fare,
	 * promo, commission, total, subtotal, net, gross and ride payment have no container and always
	 * show.
	 */
	public class ViewHolder {
		TextView dateView;
		TextView bookIdView;
		TextView fareView;
		TextView airportSurchargeView;
		TextView rushHourView;
		TextView heavyTrafficView;
		TextView tipView;
		TextView paidByView;
		TextView promoView;
		TextView partnerCommissionView;
		TextView otherFeesView;
		TextView techFeeView;
		TextView taxView;
		TextView subtotalView;
		TextView totalView;
		TextView meetDriverView;
		TextView netEarningView;
		TextView ridePaymentView;
		TextView grossEarningView;
		TextView transactionFeeView;
		TextView tollFeeView;
		TextView driverDeductionView;
		TextView addlFeesView;
		
		View techFeeContainer;
		View airportContainer;
		View taxContainer;
		View heavyTrafficContainer;
		View otherFeesContainer;
		View rushHourContainer;
		View meetDriverContainer;
		View tipContainer;
        View transactionFeeContainer;
        View tollFeeContainer;
        View driverDeductionContainer;
		View addlFeesContainer;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		if (convertView == null){
			// Every lookup runs once when the row is inflated; recycled rows skip straight to
			// binding.
			view = ((Activity)context).getLayoutInflater().inflate(R.layout.item_report_detail, parent, false);
			holder = new ViewHolder();
			holder.dateView = (TextView)view.findViewById(R.id.tvItemDate);
			holder.bookIdView = (TextView)view.findViewById(R.id.tvItemNoReceipt);
			holder.fareView = (TextView)view.findViewById(R.id.tvItemFare);
			holder.promoView = (TextView)view.findViewById(R.id.tvItemPromo);
			holder.partnerCommissionView = (TextView)view.findViewById(R.id.tvItemBFee);
			holder.totalView = (TextView)view.findViewById(R.id.tvItemTotal);
			holder.heavyTrafficView = (TextView)view.findViewById(R.id.tvItemTraffic);
			holder.rushHourView = (TextView)view.findViewById(R.id.tvItemRush);
			holder.tipView = (TextView)view.findViewById(R.id.tvItemTip);
			holder.airportSurchargeView = (TextView)view.findViewById(R.id.tvItemSur);
			holder.paidByView = (TextView)view.findViewById(R.id.tvItemPaidby);
			holder.otherFeesView = (TextView)view.findViewById(R.id.tvItemOtherFees);
			holder.techFeeView = (TextView)view.findViewById(R.id.tvItemTechFee);
			holder.taxView = (TextView)view.findViewById(R.id.tvItemTax);
			holder.subtotalView = (TextView)view.findViewById(R.id.tvItemSubtotal);
			holder.meetDriverView = (TextView)view.findViewById(R.id.tvItemMeetDriver);
			holder.netEarningView = (TextView)view.findViewById(R.id.tvItemNetEarning);
			holder.ridePaymentView = (TextView)view.findViewById(R.id.tvItemRidePay);
			holder.grossEarningView = (TextView)view.findViewById(R.id.tvItemGrossEarning);
			holder.transactionFeeView = (TextView)view.findViewById(R.id.tvItemTransactionFee);
            holder.tollFeeView = (TextView)view.findViewById(R.id.tvItemTollFee);
            holder.driverDeductionView = (TextView)view.findViewById(R.id.tvItemDeduction);
			holder.addlFeesView = (TextView)view.findViewById(R.id.tvItemAddlFees);
			
			holder.techFeeContainer = view.findViewById(R.id.vTF);
	        holder.airportContainer = view.findViewById(R.id.vSur);
	        holder.taxContainer = view.findViewById(R.id.vTa);
	        holder.heavyTrafficContainer = view.findViewById(R.id.vHv);
	        holder.otherFeesContainer = view.findViewById(R.id.vOt);
	        holder.rushHourContainer = view.findViewById(R.id.vRh);
	        holder.meetDriverContainer = view.findViewById(R.id.vMeet);
	        holder.tipContainer = view.findViewById(R.id.vTip);
            holder.transactionFeeContainer = view.findViewById(R.id.vItemTSF);
            holder.tollFeeContainer = view.findViewById(R.id.vTollF);
            holder.driverDeductionContainer = view.findViewById(R.id.vItemDeduc);
			holder.addlFeesContainer = view.findViewById(R.id.vAddl);

			view.setTag(holder);
		} else {
			// A recycled row keeps the visibility of its last item, which is why every optional
			// block below sets both branches.
			holder = (ViewHolder)convertView.getTag();
			view = convertView;
		}
		
		// No null check here: each position must hold a ReportItem.
		ReportItem reportItem = getItem(position);
		
		// Amounts are read once up front so the always-shown text and the optional blocks use the
		// same values.
		double tip = reportItem.getTip();
		double fare = reportItem.getFare();
		double partnerFee = reportItem.getPartnerCommission();
		double rushHour = reportItem.getRushHour();
		double heavyTraffic = reportItem.getHeavyTraffic();
		double promoAmount = reportItem.getPromoAmount();
		double surcharge = reportItem.getAirportSurcharge();
		double total = reportItem.getTotal();
		double meetDriverFee = reportItem.getMeetDriverFee();
		double netEarning = reportItem.getNetEarning();
		double ridePayment = reportItem.getRidePayment();
		double grossEarning = reportItem.getGrossEarning();
		double transactionFee = reportItem.getTransactionFee();
		double tollFee = reportItem.getTollFee();
		double driverDeduc = reportItem.getDriveDeduction();
        // The service fee value feeds the additional-fees row, which isServiceActive gates.
        double addlFees = reportItem.getServiceFee();
		
		// The same ISO goes to every formatting call, so all amounts in a row share the item's
		// currency format.
		String currencyISO = reportItem.getCurrencyISO();
		
        holder.dateView.setText(DateFormatter.formatDateReport(reportItem.getCompletedTime(), context));
		holder.bookIdView.setText(reportItem.getBookId());
		holder.fareView.setText(NumberFormatter.roundNumberNoISO(currencyISO, fare));
		holder.partnerCommissionView.setText(NumberFormatter.roundNumberNoISO(currencyISO, partnerFee));
		holder.promoView.setText(NumberFormatter.roundNumberNoISO(currencyISO, promoAmount));
		holder.totalView.setText(NumberFormatter.roundNumberNoISO(currencyISO, total));
		holder.heavyTrafficView.setText(NumberFormatter.roundNumberNoISO(currencyISO, heavyTraffic));
		holder.rushHourView.setText(NumberFormatter.roundNumberNoISO(currencyISO, rushHour));
		// Surcharge, heavy traffic, rush hour, other fees and tax are set here and set again
		// inside their visibility blocks; when a row is hidden its text is still set but not seen.
		holder.airportSurchargeView.setText(NumberFormatter.roundNumberNoISO(currencyISO, surcharge));
		// The paid-by string becomes a string resource id, and setText with an int resolves that
		// resource.
		holder.paidByView.setText(getPaidByLabel(reportItem.getPaidBy()));
		holder.otherFeesView.setText(NumberFormatter.roundNumberNoISO(currencyISO, reportItem.getOtherFee()));
		holder.meetDriverView.setText(NumberFormatter.roundNumberNoISO(currencyISO, meetDriverFee));
		holder.netEarningView.setText(NumberFormatter.roundNumberNoISO(currencyISO, netEarning));
		holder.ridePaymentView.setText(NumberFormatter.roundNumberNoISO(currencyISO, ridePayment));
		holder.grossEarningView.setText(NumberFormatter.roundNumberNoISO(currencyISO, grossEarning));
		holder.taxView.setText(NumberFormatter.roundNumberNoISO(currencyISO, reportItem.getTax()));
		holder.subtotalView.setText(NumberFormatter.roundNumberNoISO(currencyISO, reportItem.getSubTotal()));

		// Each optional fee row is hidden when its flag is off and shown again when it is on,
		// so a recycled row matches the new item.
		if (DatabaseManager.getInstance(context).isShowTransactionFee()) {
			// Container and text are made visible together, then the text is refreshed for this
			// item.
			holder.transactionFeeContainer.setVisibility(View.VISIBLE);
			holder.transactionFeeView.setVisibility(View.VISIBLE);
			holder.transactionFeeView.setText(NumberFormatter.roundNumberNoISO(currencyISO, transactionFee));
		} else {
			holder.transactionFeeContainer.setVisibility(View.GONE);
			holder.transactionFeeView.setVisibility(View.GONE);
		}

		// Follows the same pattern, driven by the driver-deduction setting.
		if (DatabaseManager.getInstance(context).isShowDriverDeduc()) {
			holder.driverDeductionContainer.setVisibility(View.VISIBLE);
			holder.driverDeductionView.setVisibility(View.VISIBLE);
			holder.driverDeductionView.setText(NumberFormatter.roundNumberNoISO(currencyISO, driverDeduc));
		} else {
			holder.driverDeductionContainer.setVisibility(View.GONE);
			holder.driverDeductionView.setVisibility(View.GONE);
		}

        // The tech fee row is the only optional row gated by the item itself, so it can differ
        // from row to row.
        if (reportItem.isTechFeeActive()) {
            holder.techFeeContainer.setVisibility(View.VISIBLE);
            holder.techFeeView.setVisibility(View.VISIBLE);
            holder.techFeeView.setText(NumberFormatter.roundNumberNoISO(currencyISO, reportItem.getTechFee()));
        } else {
            holder.techFeeContainer.setVisibility(View.GONE);
            holder.techFeeView.setVisibility(View.GONE);
        }

        // From here on every flag comes from the shared reportModel, so these rows appear or
        // vanish together for the whole list.
        if (reportModel.isAirportActive()) {
            holder.airportContainer.setVisibility(View.VISIBLE);
            holder.airportSurchargeView.setVisibility(View.VISIBLE);
            holder.airportSurchargeView.setText(NumberFormatter.roundNumberNoISO(currencyISO, surcharge));
        } else {
            holder.airportContainer.setVisibility(View.GONE);
            holder.airportSurchargeView.setVisibility(View.GONE);
        }

        // The tax row is gated the same way; its value comes straight from the item.
        if (reportModel.isTaxActive()) {
            holder.taxContainer.setVisibility(View.VISIBLE);
            holder.taxView.setVisibility(View.VISIBLE);
            holder.taxView.setText(NumberFormatter.roundNumberNoISO(currencyISO, reportItem.getTax()));
        } else {
            holder.taxContainer.setVisibility(View.GONE);
            holder.taxView.setVisibility(View.GONE);
        }

        // Heavy-traffic row, gated by the shared receipt flag.
        if (reportModel.isHeavyTrafficActive()) {
            holder.heavyTrafficContainer.setVisibility(View.VISIBLE);
            holder.heavyTrafficView.setVisibility(View.VISIBLE);
            holder.heavyTrafficView.setText(NumberFormatter.roundNumberNoISO(currencyISO, heavyTraffic));
        } else {
            holder.heavyTrafficContainer.setVisibility(View.GONE);
            holder.heavyTrafficView.setVisibility(View.GONE);
        }

        // Other-fees row, gated by the shared receipt flag.
        if (reportModel.isOtherFeeActive()) {
            holder.otherFeesContainer.setVisibility(View.VISIBLE);
            holder.otherFeesView.setVisibility(View.VISIBLE);
            holder.otherFeesView.setText(NumberFormatter.roundNumberNoISO(currencyISO, reportItem.getOtherFee()));
        } else {
            holder.otherFeesContainer.setVisibility(View.GONE);
            holder.otherFeesView.setVisibility(View.GONE);
        }

        // Rush-hour row, gated by the shared receipt flag.
        if (reportModel.isRushHourActive()) {
            holder.rushHourContainer.setVisibility(View.VISIBLE);
            holder.rushHourView.setVisibility(View.VISIBLE);
            holder.rushHourView.setText(NumberFormatter.roundNumberNoISO(currencyISO, rushHour));
        } else {
            holder.rushHourContainer.setVisibility(View.GONE);
            holder.rushHourView.setVisibility(View.GONE);
        }

        // Meet-driver row, gated by the shared receipt flag.
        if (reportModel.isMeetDriverActive()) {
            holder.meetDriverContainer.setVisibility(View.VISIBLE);
            holder.meetDriverView.setVisibility(View.VISIBLE);
            holder.meetDriverView.setText(NumberFormatter.roundNumberNoISO(currencyISO, meetDriverFee));
        } else {
            holder.meetDriverContainer.setVisibility(View.GONE);
            holder.meetDriverView.setVisibility(View.GONE);
        }

        // Tip row, gated by the shared receipt flag.
        if (reportModel.isTipActive()) {
            holder.tipContainer.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(NumberFormatter.roundNumberNoISO(currencyISO, tip));
        } else {
            holder.tipContainer.setVisibility(View.GONE);
            holder.tipView.setVisibility(View.GONE);
        }

        // Toll row, gated by the shared receipt flag.
        if (reportModel.isTollFeeActive()) {
            holder.tollFeeContainer.setVisibility(View.VISIBLE);
            holder.tollFeeView.setVisibility(View.VISIBLE);
            holder.tollFeeView.setText(NumberFormatter.roundNumberNoISO(currencyISO, tollFee));
        } else {
            holder.tollFeeContainer.setVisibility(View.GONE);
            holder.tollFeeView.setVisibility(View.GONE);
        }

		// The additional-fees row shows the service fee read earlier.
		if (reportModel.isServiceActive()) {
			holder.addlFeesContainer.setVisibility(View.VISIBLE);
			holder.addlFeesView.setVisibility(View.VISIBLE);
			holder.addlFeesView.setText(NumberFormatter.roundNumberNoISO(currencyISO, addlFees));
		} else {
			holder.addlFeesContainer.setVisibility(View.GONE);
			holder.addlFeesView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Maps the exact, case-sensitive paid-by text to a label resource. Some values share a label,
	 * and any text not listed gets R.string.complete. A switch on a null string throws, so the
	 * paid-by value must be non-null.
	 */
	@SuppressWarnings("deprecation")
	private int getPaidByLabel(String param) {
		switch (param) {
			case "Cash":
				return R.string.text_cash;

			case "Credit":
				return R.string.personal_card;

			case "mDispatcher card":
				return R.string.mDispatcher_card;

			case "No show":
				return R.string.noshow;

			case "Canceled by passenger":
				return R.string.canceled_by_passenger;

			case "Canceled by driver":
				return R.string.canceled_by_driver;

			case "Canceled by dispatch":
				return R.string.cancel_by_dispatch;

			case "Incident":
				return R.string.incident;

			case "Canceled by CC":
				return R.string.canceled_by_cc;

			case "Canceled by partner":
				return R.string.canceled_by_partner;

			// Three different payment texts share one label: "B2BTerminal" and "External card"
			// both show as fleet_card.
			case "Fleet card":
			case "External card":
			case "B2BTerminal":
				return R.string.fleet_card;

			case "Canceled by mDispatcher":
				return R.string.cancel_by_mdispatch;

			case "Direct invoicing":
				return R.string.direct_billing;

			case "Corporate card":
				return R.string.corporate_card;

			case "Canceled by Corporate Admin":
				return R.string.corp_cancel;

			// Both prepaid variants share the corporate prepaid label.
			case "Prepaid":
			case "Corporate prepaid":
				return R.string.corporate_prepaid;

            case "QR Code":
                return R.string.qr_code;

			case "Canceled by Web Booking":
				return R.string.cancelled_by_wb;
			case "Apple pay":
				return R.string.pay_with_apple_pay;
			// For example, "cash" in lower case does not match "Cash" and falls through to this
			// label.
			default:
				return R.string.complete;
		}
	}

	/**
	 * The adapter is not notified here, so rows already on screen keep their old flags until they
	 * are rebound.
	 */
	public void setReportModel(RideReceipt reportModel) {
		this.reportModel = reportModel;
	}
}
