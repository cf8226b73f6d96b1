/*
 * Shows the driver's inbox as a paged, filterable list loaded over socket requests, or, when the
 * arguments carry a "NewInbox" message, opens straight into that message in a WebView. Pages are
 * requested by loadInboxList, their "getListInbox" replies arrive in onSocketResponse, and
 * handleInboxList merges them into the adapter and into cachedJson, which is saved with start
 * across recreation. The fields start, pageSize and loadingMore are shared by onScroll, the
 * refresh listener and the two back handlers to decide which page to fetch next. Opening a message
 * marks it read, lowers the stored unread count and posts bus events, while multi-select action
 * mode deletes checked rows locally and then on the server.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.rider.driver.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.ActionCode;
import unnamed.DatabaseManager;
import unnamed.ErrorLogger;
import unnamed.Inbox;
import unnamed.InboxAdapter;
import unnamed.InboxCountChangedEvent;
import unnamed.JsonRequestBuilder;
import unnamed.DialogHelper;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

public class InboxFragment extends SocketFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {
    /**
     * Because this is true, the null guard in onItemClick never throws.
     */
    private final static boolean assertionsDisabled = true;
    /**
     * Set by the injector; hidden while multi-select action mode is active and shown again when it
     * ends.
     */
    @Inject
    ActionBar actionBar;
    @BindView(R.id.lvInbox)
    ListView mListViewInbox;
    @BindView(R.id.tvContent)
    WebView mWebView;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private InboxAdapter inboxAdapter;
    /**
     * Checked rows keyed by list position; created on the first check and set to null after a
     * delete, so deleteCheckedInboxes returns early when nothing was checked since the last
     * delete.
     */
    private SparseArray<Inbox> checkedInboxes;

    /**
     * A non-null value means the fragment opened on a single message and the list has not been
     * loaded yet, so leaving the detail view requests it and then clears this field.
     */
    private Inbox selectedInbox;
    /**
     * True while a follow-up page request is pending; it blocks further scroll loads and makes
     * handleInboxList append the reply instead of replacing the adapter.
     */
    private boolean loadingMore;
    /**
     * Offset of the last requested page; with pageSize 20, two scroll loads move it from 0 to 40.
     */
    private int start = 0;
    private int pageSize = 20;
    /**
     * JSON array text of every row loaded so far, so a recreated fragment can rebuild the list
     * from saved state without a request.
     */
    private String cachedJson;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menu_inbox);
        mListViewInbox.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewInbox.setMultiChoiceModeListener(this);
        mListViewInbox.setOnScrollListener(this);

        // Requires an arguments bundle; a missing one throws here, before the try block below.
        selectedInbox = (Inbox) getArguments().getSerializable("NewInbox");
        try {
            if (selectedInbox != null) {
                setTitleRes(R.string.inbox_details);
                swipe_refresh_list.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.getSettings().setDefaultTextEncodingName("utf-8");
                mWebView.loadData(selectedInbox.getContent(), "text/html; charset=utf-8", null);

                // The read flag and unread count change locally before the server request is sent.
                markAsRead(selectedInbox);
                bus.post(new ActionCode(0));

                String driverId = DatabaseManager.getInstance(getActivity()).getUserId();
                JSONObject jsonObject = JsonRequestBuilder.getJSONReadInbox(selectedInbox.get_id(), driverId);
                // The reply to "readInbox" matches no case in onSocketResponse, so nothing further
                // happens with it.
                callSocket(new SocketRequest(jsonObject, "readInbox", this));
            } else {
                // Restores the list from cachedJson and start instead of fetching page one again;
                // with no page saved yet, page one is fetched.
                if (savedInstanceState != null && savedInstanceState.getString("data") != null) {
                    cachedJson = savedInstanceState.getString("data");
                    start = savedInstanceState.getInt("start");
                    // The saved text is the same JSON array form that handleInboxList builds, so
                    // it parses back into a list of Inbox.
                    Gson jsonMapper = new Gson();
                    Type type = new TypeToken<List<Inbox>>() {}.getType();
                    List<Inbox> inboxList = jsonMapper.fromJson(cachedJson, type);

                    inboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxList);
                    mListViewInbox.setAdapter(inboxAdapter);
                    inboxAdapter.notifyDataSetChanged();
                } else {
                    loadInboxList(start, pageSize);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.printStackTrace(ex);
        }
        // Clearing the adapter and resetting start makes the reply be treated as page one again.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (inboxAdapter != null) {
                inboxAdapter.clear();
            }
            start = 0;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            loadInboxList(0, pageSize);
        });
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.inbox_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys are read back in onViewCreated; when cachedJson is null, page one is fetched
        // again instead.
        outState.putInt("start", start);
        outState.putString("data", cachedJson);
        super.onSaveInstanceState(outState);
    }

    private void loadInboxList(int start, int limit) {
        // The fleet and user ids come from local storage; the reply comes back to onSocketResponse
        // under the same "getListInbox" type.
        HashMap<String, String> hashMap = DatabaseManager.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject jsonObject = JsonRequestBuilder.getJSONGetListInbox(hashMap.get("fleetId"),
                hashMap.get("userId"),
                start, limit);
        callSocket(new SocketRequest(jsonObject, "getListInbox", this));
    }

    @Override
    public void onSocketResponse(String requestType, SocketResponse socketResponse) {
        // A failed reply of any type clears loadingMore; start keeps whatever offset it was
        // already advanced to.
        if (!socketResponse.isSuccess()) {
            loadingMore = false;
            return;
        }
        switch (requestType) {
            case "getListInbox":
                handleInboxList(socketResponse.getModel());
                break;
            // Rows were already removed from the adapter in deleteCheckedInboxes, so a successful
            // reply needs no work.
            case "deleteListInbox":
                break;
        }
    }

    /**
     * Switches from the list to the detail view for the row at this position in the adapter.
     */
    @OnItemClick(R.id.lvInbox)
    public void onItemClick(int position) {
        searchView.clearFocus();
        searchMenuItem.setVisible(false);
        swipe_refresh_list.setVisibility(View.GONE);
        Inbox selectedInbox = inboxAdapter.getItem(position);

        mWebView.setVisibility(View.VISIBLE);
        setTitleRes(R.string.inbox_details);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        if (!assertionsDisabled && selectedInbox == null) {
            throw new AssertionError();
        }
        mWebView.loadUrl("about:blank"); // blank the page before loading the new content
        mWebView.loadData(selectedInbox.getContent(), "text/html; charset=utf-8", null);

        markAsRead(selectedInbox);
        bus.post(new ActionCode(0));

        String driverId = DatabaseManager.getInstance(getActivity()).getUserId();
        JSONObject jsonObject = JsonRequestBuilder.getJSONReadInbox(selectedInbox.get_id(), driverId);
        callSocket(new SocketRequest(jsonObject, "readInbox", this));
    }

    @Subscribe
    public void onToolBarNavigationEvent(ActionCode code) {
        // Only action 1 is handled, and only while a message is displayed; it restores the list
        // view and the search item.
        if (code.getAction() == 1) {
            if (mWebView.isShown()) {
                swipe_refresh_list.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mWebView.clearCache(true);
                setActionBarTitle(getString(R.string.menu_inbox));
                searchMenuItem.setVisible(true);

                // When the fragment opened on a single message, no list was loaded yet, so the
                // current page is requested now; clearing selectedInbox makes this happen only
                // once.
                if (selectedInbox != null) {
                    loadInboxList(start, pageSize);
                    selectedInbox = null;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_search, menu);
        searchMenuItem = menu.findItem(R.id.actionSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        Activity act = getActivity();
        SearchManager searchManager = (SearchManager) act.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(act.getComponentName()));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Search stays hidden while a message passed in the arguments is displayed.
        if (selectedInbox == null) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // While a message is shown, any menu item returns to the list and consumes the event;
        // otherwise the superclass handles it.
        if (mWebView.isShown()) {
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            searchMenuItem.setVisible(true);

            if (selectedInbox != null) {
                loadInboxList(start, pageSize);
                selectedInbox = null;
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering runs only once a list has loaded; returning false leaves the SearchView its
        // default handling.
        if (inboxAdapter != null) {
            inboxAdapter.getFilter().filter(query);
        }
        return false;
    }

    /**
     * Removes each checked row from the adapter and lowers the unread count once for each unread
     * row, then sends a single delete request carrying all their ids.
     */
    private void deleteCheckedInboxes() {
        if (checkedInboxes == null) {
            return;
        }

        ArrayList<String> inboxIds = new ArrayList<>();
        int size = checkedInboxes.size(); // get the size of the array
        for (int i = 0; i < size; i++) {
            Inbox inbox = checkedInboxes.valueAt(i);
            inboxAdapter.remove(inbox);
            inboxAdapter.notifyDataSetChanged();
            if (!inbox.isRead()) {
                DatabaseManager.getInstance(getActivity()).updateInboxNumber(false);
                bus.post(new InboxCountChangedEvent());
            }
            inboxIds.add(inbox.get_id());
        }

        checkedInboxes = null;
        JSONObject jsonObject = JsonRequestBuilder.getJSONDeleteInbox(inboxIds);
        callSocket(new SocketRequest(jsonObject, "deleteListInbox", this));
    }

    private void markAsRead(Inbox inbox) {
        // Already-read messages are skipped, so opening one a second time does not lower the count
        // again.
        if (!inbox.isRead()) {
            if (inboxAdapter != null) {
                int position = inboxAdapter.getPosition(inbox);
                // A position of -1 means the message is not in the adapter, as when the fragment
                // opened on a single message; the count is still lowered below.
                if (position > -1) {
                    inboxAdapter.getItem(position).setRead(true);
                    inboxAdapter.notifyDataSetChanged();
                }
            }
            DatabaseManager.getInstance(getActivity()).updateInboxNumber(false);
            bus.post(new InboxCountChangedEvent());
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionBar.hide();
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the action menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.actionDelete) {
            deleteCheckedInboxes();
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        if (checkedInboxes == null) {
            checkedInboxes = new SparseArray<>();
        }

        // Entries are keyed by position, so unchecking removes the same entry that checking added.
        if (checked) {
            checkedInboxes.put(position, inboxAdapter.getItem(position));
        } else {
            checkedInboxes.remove(position);
        }
    }

    private void handleInboxList(Object object) {
        try {
            // The refresh spinner stops on every reply, including error codes and parse failures.
            swipe_refresh_list.setRefreshing(false);
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.getInt("returnCode") == 200) {
                String tmp = jsonObject.getJSONArray("response").toString();
                Gson jsonMapper = new Gson();
                Type type = new TypeToken<List<Inbox>>() {}.getType();
                List<Inbox> inboxList = jsonMapper.fromJson(tmp, type);
                if (inboxList != null) {
                    if (!loadingMore) {
                        // a fresh first page replaces the cached list
                        cachedJson = null;
                        inboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxList);
                        mListViewInbox.setAdapter(inboxAdapter);
                    } else {
                        inboxAdapter.addAll(inboxList);
                    }
                    inboxAdapter.notifyDataSetChanged();
                    loadingMore = false;

                    //update cachedJson
                    if (cachedJson != null) {
                        // Joins two JSON arrays by dropping the closing bracket of the old one and
                        // the opening bracket of the new one. For example, "[a]" and "[b]" become
                        // "[a,b]". An empty new page "[]" adds nothing.
                        if (!inboxList.isEmpty()) {
                            cachedJson = cachedJson.substring(0, cachedJson.length() - 1) + "," + tmp.substring(1, tmp.length());
                        }
                    } else {
                        cachedJson = tmp;
                    }
                }
            } else {
                DialogHelper.showToast(getActivity(), R.string.error_connection, false);
            }
        } catch (Exception ex) {
            ErrorLogger.printStackTrace(ex);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (inboxAdapter != null) {
            // Loads the next page only when the adapter holds exactly start + pageSize rows, the
            // last row is visible and no load is pending. With start 0 and 20 rows, reaching row
            // 20 sets start to 20 and fetches rows 20 to 39; a short page of 7 leaves 27 rows,
            // which never equals 40, so loading stops.
            if ((inboxAdapter.getCount() == start + pageSize) && (firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {
                start = start + pageSize;
                loadingMore = true;
                loadInboxList(start, pageSize);
            }
        }
    }
}
