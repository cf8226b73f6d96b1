/*
 * Screen that shows one receipt passed in through the intent. onCreate reads the Receipt and fills
 * the summary rows, hiding each charge that is not active. Tapping the subtotal opens a fee
 * breakdown dialog, which can switch to a per-service list and back, using the shared dialog
 * field. The options menu can email the receipt through a socket request, whose reply comes back
 * in onSocketResponse, or print it when a meter or hardware connection allows. The scrolled flag
 * tracks the receipt's scroll state and arrow icon across clicks.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.rider.driver.R;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.DatabaseManager;
import unnamed.ErrorLogger;
import unnamed.EmailValidator;
import unnamed.JsonRequestBuilder;
import unnamed.NumberFormatter;
import unnamed.Receipt;
import unnamed.ReceiptPrinter;
import unnamed.ScrollHelper;
import unnamed.ServiceFeeAdapter;
import unnamed.DialogHelper;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class ReceiptDetailActivity extends BaseDriverActivity {

	@Inject ActionBar actionBar;
    @BindView(R.id.llSrc) LinearLayout llSrc;
    @BindView(R.id.tbScrollReceipt) TableLayout tbScrollReceipt;
    @BindView(R.id.ivScrollReceiptDetail) ImageView ivScrollReceiptDetail;
    /**
     * Read once from the intent in onCreate; every display and request method uses it without a
     * null check.
     */
    private Receipt receipt;
	private String emailAddress;
	/**
	 * Whether the receipt table is currently scrolled. It is flipped on each scroll click and
	 * passed to ScrollHelper before the flip.
	 */
	private boolean scrolled = false;
	/**
	 * Holds the subtotal breakdown dialog so the services list can show it again when its Back
	 * button is pressed.
	 */
	AlertDialog dialog;
	
	@Override
	public int getLayoutResId() {
		return R.layout.receipt_detail_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scrolled = false;
        Intent intent = getIntent();
        // Read before showReceiptDetails because that method dereferences receipt. If the extra is
        // missing, receipt stays null and the display fails.
        receipt = (Receipt) intent.getSerializableExtra("receipt");
        showReceiptDetails();
	}
	
	private void showReceiptDetails() {

		String currencyISO = receipt.getCurrencyISO();

		// The title combines the localized label with the booking ID, for example "<bookID label>:
		// 1234".
		actionBar.setTitle(getString(R.string.bookID) + ": " + receipt.getBookId());
		((TextView) findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());
		((TextView) findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());
		// The name is written only when it is not the "--- ---" placeholder. Inside that case,
		// car-hailing bookings show a fixed label instead of the name.
		if( !receipt.getCustomerName().equals("--- ---"))
		{
			((TextView) findById(R.id.tvCustomer)).setText(receipt.getCustomerName());
			if("Car-hailing".equals(receipt.getBookFrom()))
			{
				((TextView) findById(R.id.tvCustomer)).setText(R.string.cab_hailing);
			}
		}

		((TextView) findById(R.id.tvStatus)).setText(receipt.getPaiByString());

		((TextView) findById(R.id.tvSubtotal)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getSubTotal()));
		((TextView) findById(R.id.tvTaxReceipt)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getTax()));
		((TextView) findById(R.id.tvFareReceiptDetail)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getFare()));
		((TextView) findById(R.id.tvPromotionReceipt)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getPromoAmount()));
		((TextView) findById(R.id.tvTotalCloseReceipt)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getTotal()));
		// tech fee
		if(receipt.isTechFeeActive())
            ((TextView) findById(R.id.tvTechFeeReceipt)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getTechFee()));
        else
            findById(R.id.rlTF).setVisibility(View.GONE);

        // The booking fee row shows the partner commission. It stays visible when the booking fee
        // flag is set or the booking came from Partner or mDispatcher, compared
        // case-insensitively. Otherwise the row is hidden.
        if(receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom()))
            ((TextView) findById(R.id.tvBookingFee)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getPartnerCommission()));
        else
            findById(R.id.rlBookingFee).setVisibility(View.GONE);

		if(receipt.isTaxActive())
            ((TextView) findById(R.id.tvTaxReceipt)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getTax()));
        else
            findById(R.id.rlTax).setVisibility(View.GONE);
		// Only the value 1 shows the minimum-fare note. Any other value hides it.
		if(receipt.getIsMinimum() == 1)
			findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
		else
			findById(R.id.tvMinimum).setVisibility(View.GONE);
		// Like the other optional charges, the tip is formatted with the receipt's currency when
		// active. Otherwise its whole row is hidden.
		if(receipt.isTipActive())
            ((TextView) findById(R.id.tvTipReceipt)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getTip()));
        else
            findById(R.id.rlTipRCDT).setVisibility(View.GONE);
	}

    @OnClick({R.id.llSrc, R.id.ivScrollReceiptDetail})
    protected void onScrollClick() {
        // ScrollHelper gets the state from before this click. toggleScrollArrow then swaps the
        // icon and returns the new state. For example, false scrolls with false, sets down_src,
        // and stores true.
        ScrollHelper.scrollView(tbScrollReceipt, llSrc, ivScrollReceiptDetail, scrolled);
        scrolled = toggleScrollArrow();
    }

    // Swaps the scroll arrow icon and returns the toggled scroll state
    boolean toggleScrollArrow()
    {
        boolean result;

        if(scrolled)
        {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
            result = false;
        }
        else{
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.down_src);
            result = true;
        }
        return result;


    }

    /**
     * Builds the fare breakdown from receipt_detail_dialog. Each surcharge that is not active
     * loses both its row and its separator view, so no stray divider lines remain.
     */
    @OnClick(R.id.llSubtotal)
    void onSubTotalClick() {
        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        final View convertView = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        builder.setView(convertView);
        String currencyISO = receipt.getCurrencyISO();
        ((TextView) convertView.findViewById(R.id.tvBasicFare)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getFare()));
        ((TextView) convertView.findViewById(R.id.tvSubTotal)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getSubTotal()));
        // The additional-fee row is set VISIBLE or GONE on both branches rather than relying on
        // the layout default.
        if(receipt.isServiceActive()) {
            convertView.findViewById(R.id.llAddlFee).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.viewADLF).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tvAddlFee)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getServiceFee()));
        } else {
            convertView.findViewById(R.id.llAddlFee).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewADLF).setVisibility(View.GONE);
        }
		if(receipt.getIsMinimum() == 1)
			convertView.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
		else
			convertView.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);

        if(receipt.isAirportActive())
            ((TextView) convertView.findViewById(R.id.tvAirportSurchg)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getAirportSurcharge()));
        else {
            convertView.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewAF).setVisibility(View.GONE);
        }

        if(receipt.isHeavyTrafficActive())
            ((TextView) convertView.findViewById(R.id.tvSurchg)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getHeavyTraffic()));
        else {
            convertView.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewHT).setVisibility(View.GONE);
        }

        if(receipt.isOtherFeeActive())
            ((TextView) convertView.findViewById(R.id.tvOtherFee)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getOtherFees()));
        else {
            convertView.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewOF).setVisibility(View.GONE);
        }

        if(receipt.isRushHourActive())
            ((TextView) convertView.findViewById(R.id.tvRushHour)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getRushHour()));
        else {
            convertView.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewRH).setVisibility(View.GONE);
        }

        if(receipt.isMeetDriverActive())
            ((TextView) convertView.findViewById(R.id.tvMeetDriver)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getMeetDriverFee()));
        else {
            convertView.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewMeet).setVisibility(View.GONE);
        }

        if(receipt.isTollFeeActive())
            ((TextView)convertView.findViewById(R.id.tvTollFee)).setText(NumberFormatter.roundNumber(currencyISO, receipt.getTollFee()));
        else {
            convertView.findViewById(R.id.llTollFee).setVisibility(View.GONE);
            convertView.findViewById(R.id.viewTollFee).setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.llAddlFee).setOnClickListener(v -> {
            if (receipt.getServices() != null) {
                if (receipt.getServices().size() > 0)
                    showServicesDialog();
            }
        });
        // Passing null still makes the button, and its click is replaced once the dialog is shown.
        builder.setNegativeButton(getString(R.string.close), null);
        // Stored in the field rather than a local so showServicesDialog's Back button can show
        // this same dialog again.
        dialog = builder.create();
        // An AlertDialog's buttons exist only after it is shown, so the Close listener is attached
        // here. The lambda parameter hides the field, so cancel acts on the dialog that was shown.
        dialog.setOnShowListener(dialog -> {
            Button negativeButton = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(view -> dialog.cancel());
        });
        // Tapping the additional-fee row opens the per-service list and cancels this breakdown.
        // The list's Back button brings the breakdown back from the field.
        convertView.findViewById(R.id.llAddlFee).setOnClickListener(vie -> {
            showServicesDialog();
            dialog.cancel();
        });
        dialog.show();
    }
    /**
     * Lists each service fee through ServiceFeeAdapter. The currency is set before the items are
     * added.
     */
    void showServicesDialog() {
        AlertDialog.Builder builder = DialogHelper.getBuilder(this);
        final View convertView = getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);
        builder.setView(convertView);
        ListView lvAddiFees = (ListView) convertView.findViewById(R.id.lvAddiFees);
        ServiceFeeAdapter adapter = new ServiceFeeAdapter(this);
        adapter.setCurrencyISO(receipt.getCurrencyISO());
        adapter.addAll(receipt.getServices());
        lvAddiFees.setAdapter(adapter);
        builder.setNegativeButton(getString(R.string.back), null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button negativeButton = ((AlertDialog) dialog1).getButton(AlertDialog.BUTTON_NEGATIVE);
            // Back closes the list and shows the stored breakdown dialog again. This works only
            // after onSubTotalClick has set the field.
            negativeButton.setOnClickListener(view -> {
                dialog.cancel();
                AlertDialog alertDialog = this.dialog;
                alertDialog.show();
            });
        });
        dialog.show();
    }


	@OnClick({R.id.trStatus, R.id.trCustomer, R.id.view1})
	void onStatusClick() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_email_print, menu);
		// The printer item stays visible only when a connection exists (state 3 or a connected
		// meter) and the database requires a hardware meter. Connected but not required hides it,
		// and not connected hides it too.
		if(getHardwareConnectionState() == 3 || BtMeterApplication.getAppInstance().isMeterConnected()){
			if(!DatabaseManager.getInstance(this).isRequireHardwareMeter()) {
				menu.findItem(R.id.action_printer).setVisible(false);
			}
		} else {
			menu.findItem(R.id.action_printer).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_email_receipt)
			showSendEmailDialog();
		else if(item.getItemId() == R.id.action_printer){
			printReceipt();
		} else {
			// Any other item finishes the screen with the same slide animation as the Back key.
			// All branches report the item as handled.
			finish();
			overridePendingTransition(R.anim.from_right_to_left, 0);
		}
		
		return true;
	}

	private void printReceipt()
	{
		// bus is inherited from the base activity. The printer object is created with no second
		// argument and is not kept.
		new ReceiptPrinter(this, null, receipt, bus);
	}

	private void showSendEmailDialog() {
		final View convertView = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
		final EditText edtEmailTo = (EditText) convertView.findViewById(R.id.edtEmailTo);
		// Tapping the email field returns the receipt to its unscrolled state and arrow.
		edtEmailTo.setOnClickListener(v -> {
			if (scrolled)
				onScrollClick();
		});
		DialogHelper.showMessageConfirm(this, convertView, R.string.cancel, R.string.send, () -> {
			// Saved in the field so the success toast in onSocketResponse can name the address.
			emailAddress = edtEmailTo.getText().toString().trim();
			// An empty address gets the "email first" toast, an invalid one gets the "invalid
			// email" toast, and only a valid one shows progress and sends the request.
			if (!TextUtils.isEmpty(emailAddress)) {
				if (EmailValidator.validate(emailAddress)) {
					DialogHelper.showProgress(this);
					// The request carries the booking ID and the address and is sent under the
					// "sendMailApp" name.
					JSONObject jmessage = JsonRequestBuilder.getJSONSendReceipt(emailAddress, receipt.getBookId(), true);
					SocketRequest request = new SocketRequest(jmessage, "sendMailApp", this);
					callSocket(request);
				} else {
					DialogHelper.showToast(this, getString(R.string.invalidate_email), false);
				}
			} else {
				DialogHelper.showToast(this, getString(R.string.email_first), false);
			}
		});
	}

	/**
	 * functionName is not checked, so every successful socket response in this activity is handled
	 * as the email reply.
	 */
	@Override
	public void onSocketResponse(String functionName, SocketResponse response) {
		// On a failed response the progress dialog closes; the base class shows the connection toast.
		if (!response.isSuccess()) {
			DialogHelper.closeMessage();
			return;
		}
		JSONObject data;
		// Progress is closed before parsing so it disappears whatever the return code is.
		DialogHelper.closeMessage();
		data = (JSONObject) response.getModel();

		try {
			String returnCode = data.getString("returnCode");
			// Only the string "200" counts as sent. Any other code shows the error toast.
			if ("200".equals(returnCode))
				DialogHelper.showToast(this, getString(R.string.send_receipt_ok, emailAddress), true);
			 else 
				DialogHelper.showToast(this, getString(R.string.send_receipt_error), true);
		} catch (JSONException e) {
			// A missing returnCode is only logged, and the user sees no toast.
			ErrorLogger.printStackTrace(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Uses the same finish and slide animation as the menu's fallback branch.
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
	}
}
