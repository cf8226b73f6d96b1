/*
 * Collects a top-up amount, a currency and, in multi-gateway mode, a zone, then charges the
 * driver's balance with a saved or new card. Pressing next sends "getListCard", and the reply
 * opens AddNewCardDialog with the returned cards; choosing a card sends "topupDriverBalance",
 * while adding a card opens InputCCActivity for a result. Zones for every currency arrive once
 * from "getCurrenciesWithZone", are kept in zoneResponse, and refill the zone spinner whenever the
 * currency changes. Either a successful top-up reply or a successful card-entry result finishes
 * with RESULT_OK.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.BaseDriverActivity;
import unnamed.CardListResponse;
import unnamed.CardPaymentInfo;
import unnamed.CurrencyInfo;
import unnamed.CurrencySpinnerAdapter;
import unnamed.CurrencyValue;
import unnamed.Currency;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.ErrorCodes;
import unnamed.ErrorLogger;
import unnamed.PaymentCard;
import unnamed.ReturnStatus;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.ZoneResponse;
import unnamed.ZoneSpinnerAdapter;

public class TopUpActivity extends BaseDriverActivity {
	@BindView(R.id.spnCurrencies)Spinner mSpnCurrencies;
	@BindView(R.id.edtAmount)EditText edtAmount;
	@BindView(R.id.llZone)View llZone;
	@BindView(R.id.spnZone)Spinner spnZone;
	private ZoneSpinnerAdapter zoneAdapter;
	/**
	 * Cached zone reply; null until it arrives, and until then the currency listener does nothing.
	 */
	private ZoneResponse zoneResponse;
	private AddNewCardDialog addCardDialog;
	/**
	 * Last card list reply, reused by addNewCard to build the gateway details for a new card.
	 */
	private CardListResponse cardListResponse;
	/**
	 * Per-currency balances from the caller; buildTopUpParams reads the current amount for the
	 * chosen currency from it.
	 */
	private ArrayList<CurrencyValue> balanceList;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<Currency> currencyList = DatabaseManager.getInstance(this).getCurrencies();

		//show spinner currencies
		if (currencyList != null && !currencyList.isEmpty()) {
			ArrayAdapter<Currency> adapter = new CurrencySpinnerAdapter(this, R.layout.item_spinner_currency_topup);
			adapter.addAll(currencyList);
			mSpnCurrencies.setAdapter(adapter);
			mSpnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//update zones for the selected currency
					if(zoneResponse != null){
						Currency currency = (Currency) mSpnCurrencies.getItemAtPosition(position);
						String selectedCurrency = currency != null? currency.getIso() : "USD";
						if (zoneAdapter != null) {
							zoneAdapter.clear();
							List<CurrencyInfo.CurrencyZone> zones = zoneResponse.getZones(selectedCurrency);
							if (zones != null) {
								spnZone.setEnabled(true);
								zoneAdapter.addAll(zones);
							} else {
								spnZone.setEnabled(false);
							}
							zoneAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		// The zone adapter starts empty and is filled by the zone reply or by a later currency
		// change.
		zoneAdapter = new ZoneSpinnerAdapter(this, R.layout.item_spinner_currency_topup);
		spnZone.setAdapter(zoneAdapter);
		// The caller's per-currency balances; buildTopUpParams loops over this list, so it must
		// be passed.
		balanceList = (ArrayList<CurrencyValue>) getIntent().getSerializableExtra("balance");
		// Only multi-gateway setups fetch zones and show the zone row; elsewhere the zone spinner
		// stays empty, so no zoneId is sent.
		if(DatabaseManager.getInstance(this).isMultiGateway()){
			requestZones();
			llZone.setVisibility(View.VISIBLE);
		} else {
			llZone.setVisibility(View.GONE);
		}

	}

	@Override
	public int getLayoutResId() {
		return R.layout.top_up_activity;
	}

	private void requestZones(){
		String fleetId = AppPreferences.getInstance(this).getFleetId();
		JSONObject params = new JSONObject();
		try {
			params.put("fleetId", fleetId);
		} catch (JSONException e) {
			ErrorLogger.printStackTrace(e);
		}
		// This progress dialog is closed when the zone reply, or a failure, arrives.
		DialogHelper.showProgress(this);
		callSocket(new SocketRequest(params, "getCurrenciesWithZone", this));
	}


    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.btnNext)
	void onNextClick(){
		// Only emptiness is checked; the text is later sent unparsed as "amount".
		if(TextUtils.isEmpty(edtAmount.getText().toString())){
			DialogHelper.showToast(this, R.string.error_input_amount, false);
			edtAmount.requestFocus();
		} else {
			requestCardList();
		}
	}

	private void requestCardList(){
		JSONObject paramsZone = new JSONObject();
		// In single-gateway mode the card list is asked for with an empty parameter object.
		if(DatabaseManager.getInstance(this).isMultiGateway()) {
			try {
				Currency currency = (Currency) mSpnCurrencies.getSelectedItem();
				paramsZone.put("currencyISO", currency != null ? currency.getIso() : "USD");
				CurrencyInfo.CurrencyZone zone = (CurrencyInfo.CurrencyZone) spnZone.getSelectedItem();
				if(zone != null) paramsZone.put("zoneId", zone.getId());
			} catch (JSONException e) {
				ErrorLogger.printStackTrace(e);
			}
		}
		callSocket(new SocketRequest(paramsZone, "getListCard", this));
	}

	@Override
	public void onSocketResponse(String event, SocketResponse response) {
		// Failed responses close any progress dialog opened for the request.
		if(!response.isSuccess()){
			DialogHelper.closeMessage();
			return;
		}
		switch (event){
			case "getListCard":
				// Each card list reply opens a new dialog and replaces the reference that
				// onActivityResult dismisses.
				cardListResponse = CardListResponse.get(response.getModel());
				addCardDialog = new AddNewCardDialog(this, cardListResponse.getCards());
				addCardDialog.show();
				break;
			case "topupDriverBalance":
				DialogHelper.closeMessage();
				handleTopUpResponse(response.getModel());
				break;
			case "getCurrenciesWithZone":
				DialogHelper.closeMessage();
				handleZonesResponse(response.getModel());
				break;
		}
	}

	private void handleZonesResponse(Object object){
		zoneResponse = ZoneResponse.get(object);
		// A return code of 1 marks a usable zone reply; any other code disables the zone spinner.
		if(1 == zoneResponse.getReturnCode()){
			Currency currency = (Currency) mSpnCurrencies.getSelectedItem();
			String selectedCurrency = currency != null? currency.getIso() : "USD";
			zoneAdapter.clear();
			List<CurrencyInfo.CurrencyZone> zones = zoneResponse.getZones(selectedCurrency);
			if(zones != null){
				spnZone.setEnabled(true);
				zoneAdapter.addAll(zones);
			} else {
				spnZone.setEnabled(false);
			}
			zoneAdapter.notifyDataSetChanged();
		} else {
			spnZone.setEnabled(false);
		}
	}

	private void handleTopUpResponse(Object object){
		ReturnStatus status = ReturnStatus.get(object);
		// 200 is the success code; anything else is mapped to a string resource by ErrorCodes. A
		// server message is appended, so text "X" and message "Y" show as "X (Y)"; an empty mapped
		// text shows nothing.
		if(status.getReturnCode() != 200){
			String result = getString(ErrorCodes.getErrorCode(status.getReturnCode()));
			if(!TextUtils.isEmpty(result)){
				String msg = result;
				if(!TextUtils.isEmpty(status.getMessage())){
					msg = String.format(Locale.getDefault(), "%s (%s)", result, status.getMessage());
				}
				DialogHelper.showMessage(this, msg);
			}
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request returning RESULT_OK, such as the card entry started with code 101, closes
		// the card dialog and passes the result on to this activity's caller. Other results keep
		// the screen open.
		if (resultCode == RESULT_OK){
			if (addCardDialog !=null){
				addCardDialog.dismissDialog();
			}
			setResult(resultCode);
			finish();
		}
	}

	public void addNewCard(){
		JSONObject params = buildTopUpParams();
		CardPaymentInfo paymentInfo = null;
		// Gateway details go to the card entry screen only in multi-gateway mode and only once a
		// card list has been received; otherwise null is passed.
		if(DatabaseManager.getInstance(this).isMultiGateway()) {
			if (cardListResponse != null) {
				paymentInfo = new CardPaymentInfo();
				paymentInfo.setGateway(cardListResponse.getPayment());
				paymentInfo.setStripe(cardListResponse.getStripe());
				paymentInfo.setZoneId(cardListResponse.getZoneId());
			}
		} else {
			paymentInfo = null;
		}
		startActivityForResult(InputCCActivity.getIntent(this, InputCCActivity.TYPE_TOP_UP, params.toString(), paymentInfo), 101);
	}

	@NonNull
	private JSONObject buildTopUpParams(){
		String amount = edtAmount.getText().toString();
		JSONObject params = new JSONObject();
		try {
			params.put("amount", amount);
			// Default of 0 used when no balance entry matches the chosen currency.
			params.put("currentAmount", 0);
			Currency c = (Currency) mSpnCurrencies.getSelectedItem();
			String currencyISO = c != null ? c.getIso() : "USD";
			params.put("currencyISO", currencyISO);
			CurrencyInfo.CurrencyZone zone = (CurrencyInfo.CurrencyZone) spnZone.getSelectedItem();
			if(zone != null) params.put("zoneId", zone.getId());
			// The first balance whose ISO matches wins; with "EUR" chosen and balances USD 5 and
			// EUR 12, currentAmount becomes 12.
			for (CurrencyValue currencyValue : balanceList) {
				String iso = currencyValue.getCurrencyISO();
				if(currencyISO.equals(iso)){
					params.put("currentAmount", currencyValue.getValue());
					break;
				}
			}
        } catch (JSONException e) {
			// A JSON error is only logged, and the fields put so far are still returned.
			ErrorLogger.printStackTrace(e);
        }
		return params;
	}

	public void setSelectedCard(PaymentCard paymentCard){
		// Adds the chosen card's local token to the shared top-up fields; the reply goes to
		// handleTopUpResponse, which finishes on success.
		JSONObject params = buildTopUpParams();
		try {
			params.put("localToken", paymentCard.getLocalToken());
		} catch (JSONException e) {
			ErrorLogger.printStackTrace(e);
		}
		DialogHelper.showProgress(this);
		callSocket(new SocketRequest(params, "topupDriverBalance", this));
	}

	public void deleteCard(PaymentCard card){
		// The request takes a list, so the single card is wrapped in a one-element "listCard"
		// array.
		JSONArray list = new JSONArray();
		JSONObject obj = new JSONObject();
		try{
			obj.put("gateway", card.getGateway());
			obj.put("localToken", card.getLocalToken());
			obj.put("crossToken", card.getCrossToken());
			list.put(obj);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("listCard", list);
			callSocket(new SocketRequest(jsonObject, "deleteListCreditToken", this));
		}catch(JSONException ex){
			ErrorLogger.printStackTrace(ex);
		}
	}
}
