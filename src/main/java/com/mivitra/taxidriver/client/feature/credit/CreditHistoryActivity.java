/*
 * Shows the driver's deposit transaction history as a paged list fetched over a socket.
 * requestTransactions sends an offset and a page size as a "report_driver_deposit" request, and
 * onSocketResponse passes the reply to handleTransactionList. That method appends records through
 * addTransactions and grows savedData, a JSON array text of every item shown so far. onScroll asks
 * for the next page when the last row is visible and the previous page came back full. loadingMore
 * tells the response, error and retry paths whether a first load or a further page is in flight,
 * and savedData and the offset are saved and replayed across recreation.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.rider.driver.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseDriverActivity;
import unnamed.DialogHelper;
import unnamed.ErrorLogger;
import unnamed.JsonRequestBuilder;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.TransactionAdapter;
import unnamed.TransactionRecord;

public class CreditHistoryActivity extends BaseDriverActivity implements AbsListView.OnScrollListener{

	/**
	 * startIndex is the offset of the most recently requested page; pageSize is the number of
	 * records asked for per request.
	 */
	private int startIndex = 0, pageSize = 20;
	private TransactionAdapter adapter;
	/**
	 * JSON array text holding every record received since the last refresh, used to refill the
	 * list after recreation without a new request.
	 */
	private String savedData;
	/**
	 * True while a next page is being fetched; cleared when a page is added or an empty page
	 * arrives, but left set after a failure so a retry asks for the same page again.
	 */
	private boolean loadingMore;

	@BindView(R.id.swipe_refresh_list)SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.pbTransaction)View pbTransaction;
	@BindView(R.id.llProgress)LinearLayout llProgress;
	@BindView(R.id.pbTransactionLM)View pbTransactionLM;
	@BindView(R.id.tvNoResult)TextView tvNoResult;
	@BindView(R.id.tvNoResultLM)TextView tvNoResultLM;
	@BindView(R.id.lvTransaction)ListView lvTransaction;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupListView();
		// On recreation the saved JSON is replayed instead of refetching when it holds items, so
		// the first-load spinners are hidden here; otherwise the first page is requested again.
		if(savedInstanceState != null){
			pbTransaction.setVisibility(View.GONE);
			llProgress.setVisibility(View.GONE);
			savedData = savedInstanceState.getString("data");
			startIndex = savedInstanceState.getInt("start");
			List<TransactionRecord> list =TransactionRecord.get(savedData);
			if(list != null && !list.isEmpty()){
				tvNoResult.setVisibility(View.GONE);
				addTransactions(list);
			} else {
				loadFirstPage();
			}
		} else {
			loadFirstPage();
		}

		// A pull to refresh clears the list and the saved text and starts again from offset 0.
		swipe_refresh_list.setOnRefreshListener(() -> {
			if(adapter!=null){
				adapter.clear();
			}
			startIndex = 0;
			savedData = null;
			swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
			requestTransactions(startIndex, pageSize);
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("data", savedData);
		// onScroll advances startIndex before the page arrives, so while loadingMore is set the
		// offset of the last page actually held is saved instead. For example, with 20 items shown
		// and the request for offset 20 still pending, 0 is saved.
		savedInstanceState.putInt("start", loadingMore ? startIndex - pageSize : startIndex);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void setupListView(){
		adapter = new TransactionAdapter(this);
		lvTransaction.setOnScrollListener(this);
		lvTransaction.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void loadFirstPage(){
		tvNoResult.setOnClickListener(null);
		tvNoResult.setVisibility(View.GONE);
		pbTransaction.setVisibility(View.VISIBLE);
		requestTransactions(startIndex, pageSize);
	}

	private void loadNextPage(){
		llProgress.setVisibility(View.VISIBLE);
		tvNoResultLM.setOnClickListener(null);
		tvNoResultLM.setVisibility(View.GONE);
		pbTransactionLM.setVisibility(View.VISIBLE);
		requestTransactions(startIndex, pageSize);
	}

	/**
	 * Shows the first-load error text with a tap-to-retry, used for failed requests.
	 */
	private void showConnectionError(){
		pbTransactionLM.setVisibility(View.GONE);
		pbTransaction.setVisibility(View.GONE);
		tvNoResult.setVisibility(View.VISIBLE);
		tvNoResult.setText(R.string.no_connection_try_again);
		tvNoResult.setOnClickListener(retryListener);
	}

	private void showLoadMoreError() {
		tvNoResultLM.setVisibility(View.VISIBLE);
		tvNoResultLM.setOnClickListener(retryListener);
		pbTransactionLM.setVisibility(View.GONE);
	}

	/**
	 * Retries whichever load failed: when loadingMore is set, the next page at the current
	 * startIndex, otherwise the first load.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!loadingMore){
				loadFirstPage();
			} else {
				loadNextPage();
			}
		}
	};

	private void addTransactions(List<TransactionRecord> result){
		try{
			adapter.addAll(result);
			// On a first load the adapter is re-attached, which resets the list; during paging
			// this is skipped so the list keeps its scroll position. Any failure while adding is
			// only logged.
			if(!loadingMore){
				lvTransaction.setAdapter(adapter);
			}
			loadingMore = false;
			adapter.notifyDataSetChanged();
		}catch (Exception ex){
			ErrorLogger.printStackTrace(ex);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void requestTransactions(int start, int size){
		JSONObject params = JsonRequestBuilder.getJSONGetReportDriverDeposit(start, size);
		// The reply comes back to onSocketResponse under the same event name.
		callSocket(new SocketRequest(params, "report_driver_deposit", this));
	}

	@Override
	public void onSocketResponse(String event, SocketResponse response) {
		// Failure stops the pull-to-refresh indicator and shows the retry text that matches the
		// kind of load in flight.
		if(!response.isSuccess()){
			swipe_refresh_list.setRefreshing(false);
			if(!loadingMore){
				showConnectionError();
			} else {
				showLoadMoreError();
			}
			return;
		}
		switch (event){
			case "report_driver_deposit":
				handleTransactionList(response.getModel());
				break;
		}
	}

	private void handleTransactionList(Object object){
		swipe_refresh_list.setRefreshing(false);
		DialogHelper.closeMessage();
		JSONObject responseObject = (JSONObject) object;
		try{
			JSONArray array = responseObject.getJSONArray("list");
			if(array != null && array.length() > 0){
				pbTransaction.setVisibility(View.GONE);
				llProgress.setVisibility(View.GONE);
				String data = array.toString();
				addTransactions(TransactionRecord.get(array));
				// append the new page's items to the saved JSON array text
				if(this.savedData != null){
					// Drops the closing bracket of the saved text and the opening bracket of the
					// new page, so "[a,b]" and "[c]" give "[a,b,c]".
					savedData = this.savedData.substring(0, this.savedData.length()-1) + "," + data.substring(1, data.length());
				} else {
					savedData = data;
				}
			} else {
				// An empty page with an empty list means no records; with items already shown it
				// ends paging.
				if(null == adapter || adapter.isEmpty()){
					tvNoResult.setVisibility(View.VISIBLE);
					pbTransaction.setVisibility(View.GONE);
				} else {
					// startIndex has already moved past the held items, so the adapter count no
					// longer equals startIndex + pageSize and onScroll stops asking for pages.
					loadingMore = false;
					llProgress.setVisibility(View.GONE);
				}
			}
		}catch (JSONException e){
			// A reply without a "list" array is treated like a failed request and shows the
			// tap-to-retry text.
			ErrorLogger.printStackTrace(e);
			showConnectionError();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.credit_history;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if (adapter != null){
			// True only when the last row is on screen.
			boolean loadmore = firstVisibleItem + visibleItemCount == totalItemCount;

			// A full previous page is the sign that more may exist: with pageSize 20 and
			// startIndex 0, 20 items trigger a request at offset 20, while 15 items end paging.
			if(loadmore && adapter.getCount() == startIndex + pageSize && !loadingMore){
				startIndex += pageSize;
				loadingMore = true;
				loadNextPage();
			}
		}
	}
}
