/*
 * Shows the driver's trips as a paged, sectioned list, 20 at a time. Each page is read from the
 * local database first; an empty page falls back to a "getMyTrips" socket request, whose results
 * are stored in the database and then appended. Scrolling to the bottom advances the offset when
 * the last page came back full. Pull-to-refresh clears everything and requests offset 0, then
 * rebuilds from the database when the reply arrives. Otto BookEvents add or update single trips,
 * and `books` mirrors what has been appended to the adapter.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import butterknife.BindView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.core.selection.SectionListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppEvent;
import unnamed.BookEvent;
import unnamed.DatabaseManager;
import unnamed.JsonRequestBuilder;
import unnamed.RideBooking;
import unnamed.SectionAdapter;
import unnamed.SocketFragment;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.TripListAdapter;

public class MyTripsFragment extends SocketFragment implements AbsListView.OnScrollListener {

    @BindView(R.id.lvMyBook)
    SectionListView mListViewBook;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvEmpty)
    View tvEmpty;

    private SectionAdapter listAdapter;
    private TripListAdapter bookAdapter;
    /**
     * Serializes BookEvent changes with appended pages so adapter edits do not interleave.
     */
    private final Object lock = new Object();
    /**
     * Used both as the request size and as the step by which the offset advances.
     */
    private final int pageSize = 20;
    /**
     * Item offset, not a page number: it goes 0, 20, 40 and so on.
     */
    private int page = 0;
    /**
     * Set before the next page loads and cleared on append or failure, so one scroll cannot start
     * two loads.
     */
    private boolean isLoading;
    /**
     * While true, loadBooks never requests from the network, and the reply triggers a reload from
     * the database.
     */
    private boolean isRefreshing = false;
    /**
     * Stays null until the first batch is appended; while null, scroll paging is disabled.
     */
    private List<RideBooking> books;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menu_my_trip);
        setHasOptionsMenu(true);
        setupAdapter();
        loadBooks();
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (bookAdapter != null) {
                bookAdapter.clear();
            }
            if (books != null) {
                books.clear();
            }
            page = 0;
            isRefreshing = true;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            // Requests the server directly, bypassing loadBooks so a stale cached page is not
            // shown.
            requestTrips(pageSize, page);
        });
    }

    private void setupAdapter() {
        Activity activity = getActivity();
        bookAdapter = new TripListAdapter(activity);

        // Clicks on the section list are forwarded by position to onBookClicked.
        listAdapter = new SectionAdapter(activity.getLayoutInflater(), bookAdapter);
        listAdapter.setOnItemClickListener((parent, v, position, id) -> onBookClicked(position));
        mListViewBook.setOnScrollListener(this);
        mListViewBook.setOnItemClickListener(listAdapter);
        mListViewBook.setAdapter(listAdapter);

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionMyJob) {
            postEvent(new AppEvent(1));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onBookClicked(int position) {
        RideBooking book = bookAdapter.getItem(position);
        // Bookings with status 0 are not opened.
        if (book == null || book.getStatus() == 0) return;

        // Removes notifies
        NotificationManager manager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The booking id doubles as the notification id; a non-numeric id makes Integer.parseInt
        // throw NumberFormatException.
        manager.cancel("direct_tag", Integer.parseInt(book.getBookId()));

        postEvent(new AppEvent(3, book));
    }

    /**
     * Create Menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_my_job, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Subscribe
    public void onUpdateBook(BookEvent event) {
        synchronized (lock) {
            RideBooking book = event.getBook();
            // Update status 2 appends the booking. Any other status only updates it in the
            // adapter, leaving `books` unchanged.
            if (book.getUpdateStatus() == 2) {
                addBook(event.getBook());
            } else {
                bookAdapter.updateBook(book);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSocketResponse(String eventName, SocketResponse response) {
        // The refresh spinner stops for every reply, successful or not.
        swipe_refresh_list.setRefreshing(false);
        if (!response.isSuccess()) {
            isLoading = false;
            isRefreshing = false;
            return;
        }

        if (eventName.equals("getMyTrips")) {
            // During a refresh the reply payload is not used; the list is rebuilt from the
            // database at offset 0.
            if (isRefreshing) {
                loadBooks();
                isRefreshing = false;
            } else {
                handleTripsResponse(response.getModel());
            }
        }
    }

    private void loadBooks() {
        List<RideBooking> bookings = DatabaseManager.getInstance(getActivity()).getListBooking(page, pageSize);
        // load from cache or do request
        if (bookings != null && !bookings.isEmpty()) {
            updateView(bookings);
        } else if (!isRefreshing){
            requestTrips(pageSize, page);
        }
    }

    private void requestTrips(int size, int page) {
        try {
            JSONObject message = JsonRequestBuilder.getJSONGetListTrip(size,page);
            final SocketRequest request = new SocketRequest(message, "getMyTrips", this);
            callSocket(request);
        } catch (Throwable e) {
            swipe_refresh_list.setRefreshing(false);
            isLoading = false;
            isRefreshing = false;
        }
    }

    private void handleTripsResponse(Object object) {
        List<RideBooking> bookings = RideBooking.getList(object);
        // Stored before display so later loadBooks calls for this offset find it cached.
        DatabaseManager.getInstance(getActivity()).addListBooking(bookings);
        updateView(bookings);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_trips_fragment;
    }

    public synchronized void updateView(List<RideBooking> bookings) {
        synchronized (lock) {
            appendBooks(bookings);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The bottom is reached when first visible plus visible count equals the total. The next
        // page loads only if books.size() equals page + pageSize; for example 20 books at offset 0
        // moves to offset 20, while 15 books stops paging.
        if (books != null && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (!isLoading) {
                if (books.size() == page + pageSize) {
                    page += pageSize;
                    isLoading = true;
                    loadBooks();
                }
            }
        }
        if(listAdapter != null){
            listAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
        }
    }

    private void appendBooks(List<RideBooking> allBooks) {
        // The first batch copies the list and installs a fresh SectionAdapter over the same
        // bookAdapter.
        if (books == null) {
            books = new ArrayList<>(allBooks);
            bookAdapter.addAll(allBooks);
            listAdapter = new SectionAdapter(getActivity().getLayoutInflater(),bookAdapter);
            mListViewBook.setAdapter(listAdapter);
        } else {
            books.addAll(allBooks);
            bookAdapter.addAll(allBooks);
        }
        listAdapter.notifyDataSetChanged();
        // The empty view shows only when no bookings have been added.
        tvEmpty.setVisibility((books.isEmpty()) ? View.VISIBLE : View.GONE);
        isLoading = false;
    }

    private void addBook(RideBooking book) {
        // Mirrors appendBooks for a single booking, including the adapter swap on first use.
        if (books == null) {
            books = new ArrayList<>();
            books.add(book);
            bookAdapter.add(book);
            listAdapter = new SectionAdapter(getActivity().getLayoutInflater(),bookAdapter);
            mListViewBook.setAdapter(listAdapter);
        } else {
            books.add(book);
            bookAdapter.add(book);
        }
        listAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility((books.isEmpty()) ? View.VISIBLE : View.GONE);
        isLoading = false;
    }
}
