/*
 * Shows the signed-in user's receipt list in a paged ListView, fetched over a socket request named
 * listTicketsByUserAndStatus in pages of pageSize rows. onViewCreated either rebuilds the list
 * from the JSON text kept in the saved state or asks for the first page. Scrolling to the bottom
 * of a full page asks for the next one, and pull to refresh starts over from offset 0. Each
 * successful reply passes through onSocketResponse to handleReceiptResponse, which appends rows to
 * the adapter and grows receiptData so the list survives a state save. The loadingMore flag
 * decides whether progress and error views belong to the first page or to the load-more footer.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.rider.driver.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.DatabaseManager;
import unnamed.Receipt;
import unnamed.SocketResponse;
import unnamed.NotificationHandler;
import unnamed.JsonRequestBuilder;
import unnamed.ReceiptAdapter;

public class ReceiptFragment extends SocketFragment implements AbsListView.OnScrollListener {

	@BindView(R.id.llProgress) LinearLayout llProgress;
	@BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.lvReceipts) ListView lvReceipts;
	@BindView(R.id.pbReceipt) View pbReceipt;
	@BindView(R.id.pbReceiptLM) View pbReceiptLM;
	@BindView(R.id.tvNoResult) TextView tvNoResult;
	@BindView(R.id.tvNoResultLM) TextView tvNoResultLM;

	/**
	 * Created in setupListView before any request is sent; later pages are added to it rather than
	 * replacing it.
	 */
	private ReceiptAdapter adapter;
	/**
	 * True from the moment onScroll asks for another page until appendReceipts adds rows; it sends
	 * errors and retries to the footer views and keeps onScroll from asking for the same page
	 * twice.
	 */
	private boolean loadingMore;
	/**
	 * JSON array text of every row loaded so far, saved under "data" so onViewCreated can rebuild
	 * the list without a request; null until the first non-empty page arrives.
	 */
	private String receiptData;

	/**
	 * Start index of the latest page requested; onScroll raises it by pageSize and pull to refresh
	 * sets it back to 0.
	 */
	private int offset = 0;
	private int pageSize = 20;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitleRes(R.string.menuReceipts);
		setupListView();

		// saved instance indicates data is loaded before
		if (savedInstanceState != null && savedInstanceState.getString("data") != null) {
			pbReceipt.setVisibility(View.GONE);
			llProgress.setVisibility(View.GONE);

			// offset is restored along with the rows so the next onScroll check compares against
			// the right page boundary.
			receiptData = savedInstanceState.getString("data");
			offset = savedInstanceState.getInt("start");

			Gson gson = new Gson();
			List<Receipt> receipts = gson.fromJson(receiptData, new TypeToken<List<Receipt>>(){}.getType());
			if (receipts != null && !receipts.isEmpty()) {
				tvNoResult.setVisibility(View.GONE);
				appendReceipts(receipts);
			}
		} else {
			// load first page
			loadFirstPage();
		}

		// Pull to refresh drops every row and restarts from offset 0; receiptData is reset
		// here, so later pages are joined onto fresh text.
		swipe_refresh_list.setOnRefreshListener(() -> {
			if (adapter != null) {
				adapter.clear();
			}
			offset = 0;
			receiptData = null;
			swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
			getListReceipt(0, pageSize);
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.receipt_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		// clear this kind of notification
		NotificationHandler.clear(8721);

		// clear other notifications
		Activity context = getActivity();
		if (null != context) {
			NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// If no page has arrived yet, receiptData is null, so after a restore onViewCreated takes
		// the first-page branch and requests again.
		outState.putString("data", receiptData);
		outState.putInt("start", offset);
		super.onSaveInstanceState(outState);
	}

	private void setupListView(){
		adapter = new ReceiptAdapter(getActivity());
		lvReceipts.setOnScrollListener(this);
		lvReceipts.setOnItemClickListener((adapterView, view, position, id) -> OnItemClick(position));
		lvReceipts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Request the ticket list from the server
	 */
	public void getListReceipt(int start, int length){

		// retrieve userId and fleetId of the registered user
		DatabaseManager dbManager= DatabaseManager.getInstance(getActivity());
		HashMap<String, String> params;
		// The map must hold userId and fleetId keys; their values go straight into the request.
		params = dbManager.getUserIdAndFleetId();

		JSONObject jsonObject = JsonRequestBuilder.getJSONGetListReceipt(start, params.get("userId"), params.get("fleetId"), 1, length);
		SocketRequest request = new SocketRequest(jsonObject, "listTicketsByUserAndStatus", this);
		// The reply arrives later through onSocketResponse, tagged with the type string given
		// here.
		callSocket(request);
	}

	private void loadFirstPage() {
		tvNoResult.setOnClickListener(null);
		tvNoResult.setVisibility(View.GONE);
		pbReceipt.setVisibility(View.VISIBLE);
		getListReceipt(offset, pageSize);
	}

	private void loadNextPage() {
		llProgress.setVisibility(View.VISIBLE);
		tvNoResultLM.setOnClickListener(null);
		tvNoResultLM.setVisibility(View.GONE);
		pbReceiptLM.setVisibility(View.VISIBLE);
		getListReceipt(offset, pageSize);
	}

	/**
	 * Shared by both error views; loadingMore tells which page failed, and since offset was
	 * already advanced, a load-more retry asks for that same page again.
	 */
	View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!loadingMore) {
				loadFirstPage();
			} else {
				loadNextPage();
			}
		}
	};

	private void showConnectionError() {
		pbReceipt.setVisibility(View.GONE);
		tvNoResult.setVisibility(View.VISIBLE);
		tvNoResult.setText(R.string.no_connection_try_again);
		tvNoResult.setOnClickListener(retryClickListener);
	}

	private void showLoadMoreError() {
		tvNoResultLM.setVisibility(View.VISIBLE);
		tvNoResultLM.setOnClickListener(retryClickListener);
		pbReceiptLM.setVisibility(View.GONE);
	}

	@Override
	public void onSocketResponse(String type, SocketResponse response) {
		// A failed request never reaches the switch; the error view it shows depends on
		// loadingMore.
		if (!response.isSuccess()) {
			if (!loadingMore) {
				showConnectionError();
			} else {
				showLoadMoreError();
			}
		} else {
			switch (type) {
				case "listTicketsByUserAndStatus":
					handleReceiptResponse(response.getModel());
					break;
			}
		}
	}

	private void handleReceiptResponse(Object res) {
        // The pull-to-refresh spinner stops on every successful reply, even if parsing fails
        // below.
        swipe_refresh_list.setRefreshing(false);
		JSONObject jsonObject = (JSONObject) res;
		try {
		    /*
			 * check status of response with returnCode = 200
			 * then get response string & get array list receipts
			 * */
			if ("200".equals(jsonObject.getString("returnCode"))) {
				JSONArray receipts = jsonObject.getJSONArray("response");
				pbReceipt.setVisibility(View.GONE);
				llProgress.setVisibility(View.GONE);

				if (receipts != null && receipts.length() > 0) {
					String resString = receipts.toString();

					Gson gson = new Gson();
					List<Receipt> receiptList = gson.fromJson(resString, new TypeToken<List<Receipt>>(){}.getType());
					appendReceipts(receiptList);

					// Joins the JSON texts by cutting the old closing bracket and the new opening
					// one: "[a,b]" plus "[c]" becomes "[a,b" + "," + "c]" = "[a,b,c]".
					if (receiptData != null) {
						receiptData = receiptData.substring(0, receiptData.length() - 1) + "," +
								resString.substring(1, resString.length());
					} else {
						receiptData = resString;
					}
				} else {
					// no data
					if (adapter == null || adapter.isEmpty()) {
						// The empty-list text appears only when nothing is listed yet; an empty
						// later page leaves the existing rows in place.
						tvNoResult.setVisibility(View.VISIBLE);
						tvNoResult.setText(R.string.list_empty);
					}
				}
			} else {
                showConnectionError();
            }
		} catch (JSONException e) {
			ErrorLogger.printStackTrace(e);
			if (!loadingMore) {
				showConnectionError();
			} else {
				showLoadMoreError();
			}
		}
	}

	private void appendReceipts(List<Receipt> receipts) {
		try {
			adapter.addAll(receipts);
			// The adapter is re-attached only for first pages, so the list is not reset while the
			// user is scrolling through later ones.
			if (!loadingMore) {
				lvReceipts.setAdapter(adapter);
			}

			// Clearing the flag here is what allows onScroll to request another page.
			loadingMore = false;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			ErrorLogger.printStackTrace(e);
		}
	}

	/**
	 * Touch item on listview
	 *
	 */
	public void OnItemClick(int pos){
		Intent intent;
		// pos is used directly as the adapter index; no header rows are added to this ListView.
		Receipt receipt = adapter.getItem(pos);

        intent = new Intent(getActivity(),ReceiptDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receipt",receipt);
        startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter != null) {
			// A page is requested only when the last row is visible and the adapter holds exactly
			// offset + pageSize rows. With offset 0 and 20 rows, reaching the end sets offset to
			// 20 and loads the next 20. If that page brings 13 rows, the count is 33 rather than
			// 40, so paging stops.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && adapter.getCount() == (offset + pageSize)) {
				if (!loadingMore) {
					offset = offset + pageSize;
					loadingMore = true;
					loadNextPage();
				}
			}
		}
	}
}
