package com.mivitra.taxidriver.client.feature.currentjob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.squareup.otto.Subscribe;

import java.util.List;

import unnamed.AppEvent;
import unnamed.DatabaseManager;
import unnamed.NavigationEvent;
import unnamed.RefreshEvent;
import unnamed.RideBooking;
import unnamed.SocketFragment;
import unnamed.SocketResponse;

/**
 * The drawer's "My job": shows the step of one of the stored bookings (DatabaseManager.getBook(),
 * the position given to newInstance) by hosting the step's own fragment: PickUpFragment before
 * the passenger is on board (status 1, 2, 5), DropOffFragment on board (3) and
 * PendingReceiptFragment once dropped off (4, or 6 from the meter). A NavigationEvent from a step
 * shows the booking's next step, or home when no booking is left; a RefreshEvent (a step has bound
 * its booking) sets the title from the step.
 */
public class CurrentJobFragment extends SocketFragment {

    private int index;
    private String bookId;

    /**
     * @param index position in DatabaseManager.getBook(); a position outside the list (such as
     *              -1 for a booking that is not stored) shows the first booking.
     */
    public static CurrentJobFragment newInstance(int index) {
        CurrentJobFragment fragment = new CurrentJobFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_current_job;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        index = getArguments() != null ? getArguments().getInt("index", 0) : 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored child fragment is already in place.
        if (savedInstanceState == null) {
            showStep(null);
        } else {
            bookId = savedInstanceState.getString("bookId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bookId", bookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the booking (the one with bookId when given and still stored, else the one at index)
     * and puts the fragment of its step in the container; with no booking left, asks the main
     * screen for "My job" again, which then shows home.
     */
    private void showStep(String preferredBookId) {
        List<RideBooking> books = DatabaseManager.getInstance(getActivity()).getBook();
        if (books.isEmpty()) {
            bookId = null;
            postEvent(new AppEvent(1));
            return;
        }

        RideBooking booking = null;
        if (preferredBookId != null) {
            for (RideBooking book : books) {
                if (preferredBookId.equals(book.getBookId())) {
                    booking = book;
                    break;
                }
            }
        }
        if (booking == null) {
            booking = books.get(index >= 0 && index < books.size() ? index : 0);
        }
        index = books.indexOf(booking);
        bookId = booking.getBookId();

        Fragment step;
        Bundle args = new Bundle();
        switch (booking.getStatus()) {
            case 3:
                step = new DropOffFragment();
                args.putString("bookId", bookId);
                break;
            case 4:
            case 6:
                step = new PendingReceiptFragment();
                args.putString("receipt", bookId);
                break;
            default:
                step = new PickUpFragment();
                args.putString("bookId", bookId);
                break;
        }
        step.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.job_container, step)
                .commitAllowingStateLoss();
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private Fragment getStep() {
        return getChildFragmentManager().findFragmentById(R.id.job_container);
    }

    @Subscribe
    public void onNavigation(NavigationEvent event) {
        if (event.getAction() == 1) {
            // The booking in the event carries its status from before the change; the stored one
            // is read again.
            RideBooking booking = event.getBooking();
            showStep(booking != null ? booking.getBookId() : bookId);
        }
    }

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        Fragment step = getStep();
        if (step instanceof PickUpFragment) {
            setActionBarTitle(((PickUpFragment) step).getTitle());
        } else if (step instanceof DropOffFragment) {
            setActionBarTitle(((DropOffFragment) step).getTitle());
        } else if (step instanceof PendingReceiptFragment) {
            setActionBarTitle(((PendingReceiptFragment) step).getTitle());
        }
    }

    /**
     * The receipt step has no menu of its own: its track-log popup hangs on the no-show item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getStep() instanceof PendingReceiptFragment) {
            inflater.inflate(R.menu.noshow_cancel, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment step = getStep();
        if (item.getItemId() == R.id.actionNoShow && step instanceof PendingReceiptFragment) {
            ((PendingReceiptFragment) step).onNoShowMenuClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {

    }
}
