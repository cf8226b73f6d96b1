/*
 * Shows a paged settlement list that grows as the driver scrolls. onCreate seeds the adapter from
 * the Intent and installs a scroll listener, which calls loadMore to send a socket request;
 * onSocketResponse then appends the reply to the same adapter. The loading and hasMore flags carry
 * state between these steps, so only one request runs at a time and paging stops after a short or
 * empty page.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDriverActivity;
import unnamed.JsonRequestBuilder;
import unnamed.SettlementAdapter;
import unnamed.SettlementItem;
import unnamed.SettlementResponse;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/**
 * Lists the driver's settlements, opened by the report screen with the first page (extra "model",
 * a SettlementResponse) and the currency of the report (extra "currency"). Scrolling to the end
 * asks "settlementHistory" for the next page of PAGE_SIZE items from the current count; a reply
 * that is not 200 or has no items ends the paging.
 */
public class SettlementActivity extends BaseDriverActivity {

    private static final int PAGE_SIZE = 20;

    private SettlementAdapter adapter;
    private String currency;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settlement);

        currency = getIntent().getStringExtra("currency");
        SettlementResponse response = (SettlementResponse) getIntent().getSerializableExtra("model");
        List<SettlementItem> items = new ArrayList<>();
        if (response != null && response.getTicket() != null) {
            items.addAll(response.getTicket());
        }
        // A first page shorter than PAGE_SIZE means nothing is left to fetch; for example, 12
        // items leaves hasMore false, so scrolling never sends a request.
        hasMore = items.size() >= PAGE_SIZE;

        adapter = new SettlementAdapter(this, items, currency);
        ListView lvSettlement = findById(R.id.lvSettlement);
        lvSettlement.setAdapter(adapter);
        lvSettlement.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 stops an empty list, where 0 + 0 >= 0 holds, from requesting
                // at once, and loading blocks repeat calls while onScroll keeps firing during a
                // fling.
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        loading = true;
        // The adapter's current count is the offset, so after 40 rows the next request asks for 20
        // items starting at 40.
        callSocket(new SocketRequest(JsonRequestBuilder.getJSONGetListSettlement(adapter.getCount(), PAGE_SIZE, currency),
                "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String methodName, SocketResponse socketResponse) {
        if (!"settlementHistory".equals(methodName)) {
            return;
        }
        // Cleared before the success check, so a failed reply leaves hasMore unchanged and the
        // next scroll to the end tries again.
        loading = false;
        if (!socketResponse.isSuccess()) {
            return;
        }
        SettlementResponse response = SettlementResponse.get(socketResponse.getModel());
        List<SettlementItem> items = response.getTicket();
        if (response.getReturnCode() == 200 && items != null && !items.isEmpty()) {
            adapter.addAll(items);
            // A full page of 20 keeps paging on, while a page of fewer items ends it.
            hasMore = items.size() >= PAGE_SIZE;
        } else {
            hasMore = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settlement;
    }
}
