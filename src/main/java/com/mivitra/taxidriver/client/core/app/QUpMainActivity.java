/*
 * Runs the driver's main screen: a navigation drawer whose rows each carry a numeric menu id, and
 * one content_frame container whose fragment is swapped when the driver taps a row or when bus
 * events and incoming intents arrive. Drawer taps go through onItemMenuClick, and AppEvent actions
 * go through updateFragment. Both turn a menu id into a list position with
 * MenuAdapter.getPositionById, store it in currentPosition, re-check that row and commit a
 * replace. Logout is sent over the socket, and onSocketResponse completes it by opening sign-in.
 * currentPosition is saved across recreation and also drives back-press handling.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.documents.DocumentFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.squareup.otto.Subscribe;

import java.net.HttpURLConnection;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ErrorLogger;
import unnamed.BaseDriverActivity;
import unnamed.AppEvent;
import unnamed.SocketRequest;
import unnamed.ActionCode;
import unnamed.DatabaseManager;
import unnamed.MenuAdapter;
import unnamed.MenuItem2;
import unnamed.Inbox;
import unnamed.Receipt;
import unnamed.RideBooking;
import unnamed.SocketResponse;
import unnamed.DropResponse;
import unnamed.DialogHelper;
import unnamed.InboxCountChangedEvent;
import unnamed.BookingUpdateEvent;
import unnamed.CarInfo;
import unnamed.HardwareMeterEndData;
import unnamed.NavigationEvent;

public class QUpMainActivity extends BaseDriverActivity {

    @BindView(R.id.drawer_left)
    RelativeLayout mDrawerLeft;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.left_drawer)
    public ListView mDrawerList;
    public ActionBarDrawerToggle drawerToggle;

    @Inject
    ActionBar actionBar;

    /**
     * Adapter position of the highlighted drawer row, not a menu id. Starting at -1 means the
     * first onItemMenuClick call is never treated as a repeat tap and skipped.
     */
    private int currentPosition = -1;

    /**
     * Moves the highlighted position without swapping the fragment. A later onItemMenuClick for
     * that same position then returns early.
     */
    public void setCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the event and menu handling below because onItemMenuClick reads the adapter
        // and drawerToggle that setUpDrawerMenu sets up.
        startServiceIfNeeded();
        setUpDrawerMenu();

        // On a fresh start, an "event" extra in the launching intent chooses the first screen;
        // otherwise the entry with id 1 opens. On recreation only the saved row index comes back,
        // and the fragment manager keeps the fragment it already holds.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                AppEvent event = (AppEvent) getIntent().getSerializableExtra("event");
                if (event != null) {
                    updateFragment(event);
                    return;
                }

            }
            // Positions differ from ids because rows are added in a fixed order and some are
            // optional, so the id must be looked up. Id 1 is always added first and so sits at
            // position 0.
            onItemMenuClick(((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1));
        } else {
            // Falls back to row 0 if the key was never saved.
            currentPosition = savedInstanceState.getInt("currentMenu", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentMenu", currentPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds rows in display order: ids 1, 0, [10], 2, [9], 4, 5, [6], 7, 8, where bracketed ids
     * depend on DatabaseManager flags. Positions therefore shift with those flags. For example, id
     * 4 is at position 3 when all three flags are off but at position 5 when all are on, which is
     * why callers look rows up by id.
     */
    private void setUpDrawerMenu() {
        MenuAdapter adapter = new MenuAdapter(this);
        adapter.add(new MenuItem2(1, R.string.menuMyJob, R.drawable.menu_current_job));
        adapter.add(new MenuItem2(0, R.string.menuProfile, R.drawable.menu_profile));

        //SHOW/HIDE Doc Menu
        if (DatabaseManager.getInstance(this).isShowDocMenu()) {
            adapter.add(new MenuItem2(10, R.string.menu_docs, R.drawable.ic_menu_doc));
        }
        adapter.add(new MenuItem2(2, R.string.menu_my_trip, R.drawable.menu_my_trips));
        //SHOW/HIDE Credit
        if (DatabaseManager.getInstance(this).isShowDriverDeduc()) {
            adapter.add(new MenuItem2(9, R.string.menu_credit, R.drawable.ic_menu_credit));
        }
        adapter.add(new MenuItem2(4, R.string.menuReport, R.drawable.menu_report));
        adapter.add(new MenuItem2(5, R.string.menu_inbox, R.drawable.menu_inbox));
        //SHOW/HIDE Hardware Meter
        if (DatabaseManager.getInstance(this).isRequireHardwareMeter()) {
            adapter.add(new MenuItem2(6, R.string.hardware_meter, R.drawable.menu_meter));
        }
        adapter.add(new MenuItem2(7, R.string.about, R.drawable.menu_about));
        adapter.add(new MenuItem2(8, R.string.exit, R.drawable.menu_exit));
        mDrawerList.setAdapter(adapter);

        // Links the drawer to the toolbar's drawer icon so the icon and drawer open and close
        // together.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager) QUpMainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard when the drawer finishes opening, so it does not stay
                // over the menu.
                inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            }
        };

        // When the toolbar shows the up arrow instead of the drawer icon, tapping it posts
        // ActionCode 1. updateActionBar then switches back to the drawer icon.
        drawerToggle.setToolbarNavigationClickListener(view -> bus.post(new ActionCode(1)));
        mDrawerLayout.addDrawerListener(drawerToggle);
        // The drawer starts closed.
        mDrawerLayout.closeDrawer(mDrawerLeft);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    /**
     * Reached from drawer taps through the view binding, and called directly by onCreate and
     * onBackPressed with positions from getPositionById.
     */
    @OnItemClick(R.id.left_drawer)
    public void onItemMenuClick(int position) {
        // The drawer closes even when the tap turns out to be a repeat.
        runWhenReady(() -> mDrawerLayout.closeDrawers());

        // Tapping the row already shown changes nothing, so the current fragment is not recreated.
        if (position == currentPosition) {
            return;
        }

        MenuItem2 item = (MenuItem2) mDrawerList.getAdapter().getItem(position);
        Fragment fragment = null;
        switch (item.getId()) {
            case 0:
                fragment = new ProfileFragment();
                break;
            case 1:
                // Id 1 shows the first stored booking's job screen if any bookings exist;
                // otherwise it shows the home screen.
                if (DatabaseManager.getInstance(this).getBook().size() > 0) {
                    fragment = CurrentJobFragment.newInstance(0);
                } else {
                    fragment = new HomeFragment();
                }
                break;
            case 4:
                fragment = new ReportFragment();
                break;
            case 5:
                fragment = new InboxFragment();
                // Gives an empty argument bundle here, whereas updateFragment action 2 passes the
                // new message under "NewInbox".
                Bundle args = new Bundle();
                fragment.setArguments(args);
                break;
            case 6:
                fragment = new HardwareMeterFragment();
                break;
            case 2:
                fragment = new MyTripsFragment();
                break;
            case 9:
                fragment = new CreditFragment();
                break;
            case 10:
                fragment = new DocumentFragment();
                break;
            case 7:
                fragment = new AboutFragment();
                break;
            // Exit builds no fragment, so currentPosition stays as it was. Logout goes out
            // straight away only when there are no bookings and the queue has not been joined.
            // Otherwise a confirm dialog is shown first, and cancelling it re-highlights the
            // previously shown row.
            case 8:

                if (DatabaseManager.getInstance(this).getBook().isEmpty()) {
                    if (DatabaseManager.getInstance(this).isJoinedQueue()) {
                        DialogHelper.showMessageConfirm(this, R.string.warning_has_queue, () -> sendLogoutRequest(), () -> {
                            mDrawerList.setSelection(currentPosition);
                            mDrawerList.setItemChecked(currentPosition, true);
                            drawerToggle.setDrawerIndicatorEnabled(true);
                        });

                    } else {
                        sendLogoutRequest();
                    }
                } else {
                    DialogHelper.showMessageConfirm(this, R.string.warning_has_job, () -> sendLogoutRequest(), () -> {
                        mDrawerList.setSelection(currentPosition);
                        mDrawerList.setItemChecked(currentPosition, true);
                        drawerToggle.setDrawerIndicatorEnabled(true);
                    });
                }
                break;
        }

        // Highlight, position and drawer icon are updated only when a screen was actually chosen.
        if (fragment != null) {
            currentPosition = position;
            mDrawerList.setSelection(currentPosition);
            mDrawerList.setItemChecked(currentPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);
            Fragment finalFragment = fragment;
            // The replace is handed to runWhenReady in the same way as the drawer close above.
            // finalFragment exists because the lambda needs an effectively final variable.
            runWhenReady(() -> getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, finalFragment).commit());
        }
    }

    /**
     * The request's ref "logout" is what onSocketResponse switches on when the reply arrives.
     */
    private void sendLogoutRequest() {
        SocketRequest request = new SocketRequest("logout", this);
        request.setMode(7);
        callSocket(request);
    }

    /**
     * Bus handler for toolbar mode. Action 0 swaps the drawer icon for the up arrow, as used by
     * the pickup path in updateFragment. Action 1 brings the drawer icon back. Other codes only
     * resync the icon.
     */
    @Subscribe
    public void updateActionBar(ActionCode actionCode) {
        switch (actionCode.getAction()) {
            case 0:
                drawerToggle.setDrawerIndicatorEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                break;
            case 1:
                drawerToggle.setDrawerIndicatorEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                break;

        }

        // Redraws the toggle icon so it matches the indicator setting just chosen.
        drawerToggle.syncState();
    }

    /**
     * When the activity is already running, a new intent carrying "event" follows the same routing
     * as the launching intent in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppEvent event = (AppEvent) intent.getSerializableExtra("event");
        if (event != null) {
            updateFragment(event);
        }
    }

    /**
     * Turns an AppEvent action code into a screen. Most actions set currentPosition to the row of
     * the matching menu id and leave the commit to the shared block at the end. Actions 5, 6 and 7
     * commit at once and call executePendingTransactions so the new fragment is attached before a
     * method is called on it; they leave fragment null so the shared block is skipped.
     * synchronized serialises calls on this instance.
     */
    @Subscribe
    public synchronized void updateFragment(AppEvent event) {
        runWhenReady(() -> mDrawerLayout.closeDrawers());

        Fragment fragment = null;
        switch (event.getAction()) {
            case 1:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
                List<RideBooking> listRidesBooking = DatabaseManager.getInstance(this).getBook();

                if (listRidesBooking.size() > 0) {
                    Object obj = event.getModel();

                    if (obj != null && obj instanceof RideBooking) {
                        // A stored RideBooking in the event opens its job at the index indexOf
                        // finds in the stored list; any other model opens index 0.
                        fragment = CurrentJobFragment.newInstance(listRidesBooking.indexOf((RideBooking) obj));
                    } else {
                        fragment = CurrentJobFragment.newInstance(0);
                    }
                } else {
                    fragment = new HomeFragment();
                }
                break;
            case 2:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(5);
                Inbox inbox = (Inbox) event.getModel();
                fragment = new InboxFragment();
                Bundle args = new Bundle();
                args.putSerializable("NewInbox", inbox);
                fragment.setArguments(args);
                break;
            case 3:
                RideBooking ridesBooking = (RideBooking) event.getModel();
                // A started trip shows its job under the id 1 row. A booking not yet started
                // switches the toolbar to the up arrow and opens the pickup screen for its bookId
                // under the id 2 row.
                if(ridesBooking.isStartTrip()){
                    currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
                    List<RideBooking> list = DatabaseManager.getInstance(this).getBook();

                    // With only one stored booking, index 0 is used directly; with more, the
                    // booking's own index is looked up.
                    if (list.size() > 1) {
                        fragment = CurrentJobFragment.newInstance(list.indexOf(ridesBooking));
                    } else {
                        fragment = CurrentJobFragment.newInstance(0);
                    }
                }
                else{
                    updateActionBar(new ActionCode(0));
                    currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
                    fragment = new PickUpFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", ridesBooking.getBookId());
                    fragment.setArguments(bundle);
                }

                break;
            case 4:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
                fragment = new MyTripsFragment();
                break;
            case 7:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
                FragmentManager fm = getSupportFragmentManager();
                DropOffFragment drop = new DropOffFragment();
                FragmentTransaction ft = fm.beginTransaction();
                // Unlike the other commits, commitAllowingStateLoss lets this replace go through
                // even after the activity's state has been saved.
                ft.replace(R.id.content_frame, drop).commitAllowingStateLoss();
                fm.executePendingTransactions();

                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);

                // The drop-off model is either CarInfo or HardwareMeterEndData, and both go to the
                // same processing method with true.
                if (event.getModel() instanceof CarInfo)
                    drop.processDropOffHardwareMeter((CarInfo) event.getModel(), true);
                else {
                    HardwareMeterEndData hardwareMeterData = (HardwareMeterEndData) event.getModel();
                    drop.processDropOffHardwareMeter(hardwareMeterData, true);
                }
                break;
            case 8:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(6);
                fragment = new HardwareMeterFragment();
                Bundle bundle = new Bundle();
                // The event model is read as a Boolean and passed to the meter screen under
                // "is_pulsar".
                Boolean noDeploy = (Boolean) event.getModel();
                bundle.putBoolean("is_pulsar", noDeploy);
                fragment.setArguments(bundle);
                break;
            case 5:

                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeFragment homeFragment = new HomeFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
                fragmentManager.executePendingTransactions();
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);

                // Hailing starts only after executePendingTransactions has attached the home
                // fragment.
                homeFragment.processHailingCab(false);
                break;
            case 6:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1);
                FragmentManager mngr = getSupportFragmentManager();
                PickUpFragment pickUpFragment = new PickUpFragment();
                mngr.beginTransaction().replace(R.id.content_frame, pickUpFragment).commit();
                mngr.executePendingTransactions();
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);

                // The pickup-with-meter socket call is made on the fragment just attached above.
                pickUpFragment.callSocketPickUpWithMeter();
                break;
            case 9:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(4);
                fragment = new ReportFragment();
                // Opens the report screen and, when the model is a BookingUpdateEvent, also shows
                // its message through handleCancelEvent.
                if(event.getModel() != null && event.getModel() instanceof BookingUpdateEvent) {
                    handleCancelEvent((BookingUpdateEvent) event.getModel());
                }
                break;
            case 10:
                currentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(9);
                fragment = new CreditFragment();
                break;
        }

        // Shared tail for actions that built a fragment: highlight the row, restore the drawer
        // icon and replace the content.
        if (fragment != null) {
            mDrawerList.setSelection(currentPosition);
            mDrawerList.setItemChecked(currentPosition, true);
            drawerToggle.setDrawerIndicatorEnabled(true);
            Fragment finalFragment = fragment;
            runWhenReady(() -> getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, finalFragment).commit());
        }
    }

    /**
     * A trip step placed straight in content_frame (the meter's drop-off) has no CurrentJobFragment
     * to move it on, so "My job" is opened for its booking.
     */
    @Subscribe
    public void onNavigation(NavigationEvent event) {
        // Navigation action 1 is turned into AppEvent 1 carrying the booking, so the index lookup
        // in updateFragment picks the right job.
        if (event.getAction() == 1 && !(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CurrentJobFragment)) {
            updateFragment(new AppEvent(1, event.getBooking()));
        }
    }

    /**
     * Acts only on action 1. The event object's text is parsed as JSON and its "message" is shown.
     * Unparsable text or a missing key is logged and no dialog appears.
     */
    private void handleCancelEvent(BookingUpdateEvent event) {
        if(event.getAction() == 1) {
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(event.getObject()));
                String str = jsonObject.getString("message");
                DialogHelper.showMessage(this, str);
            } catch (JSONException e) {
                ErrorLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Toolbar items go to the drawer toggle only while it shows the drawer icon. With the up arrow
     * showing, selection falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the nav drawer toggle
        return (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    /**
     * drawerToggle is already built here because onCreate calls setUpDrawerMenu first.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }

    /**
     * The receipt screen is told which receipt to show through its booking id under the key
     * "receipt".
     */
    private Fragment createReceiptFragment(Receipt receipt) {
        Fragment fragment = new PendingReceiptFragment();
        Bundle bundle = new Bundle();
        bundle.putString("receipt", receipt.getBookId());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A failure for any ref only re-highlights the current row. That is done in runOnUiThread so
     * the list and toggle are touched on the main thread.
     */
    @Override
    public void onSocketResponse(String ref, SocketResponse response) {
        if (!response.isSuccess()) {
            runOnUiThread(() -> {
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
            });
            return;
        }

        switch (ref) {
            case "logout":
                // After a successful logout, notifications are cleared and sign-in opens. finish()
                // removes this screen so back does not return to it.
                cancelNotifications();
                startActivityOf(SignInActivity.class);
                finish();
                break;
            case "ticketDetail":
                showReceipt((JSONObject) response.getModel());
                break;
        }
    }

    @Subscribe
    public void updateNumberInBox(InboxCountChangedEvent event) {
        MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A receipt is stored and shown only when the return code is HTTP 200; any other code is
     * ignored silently.
     */
    private void showReceipt(JSONObject json) {
        DropResponse dropResponse = DropResponse.get(json);
        if (dropResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
            Receipt receipt = dropResponse.getResponse();
            DatabaseManager.getInstance(this).addReceipt(receipt);
            Fragment fragment = createReceiptFragment(receipt);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                mDrawerList.setSelection(currentPosition);
                mDrawerList.setItemChecked(currentPosition, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and posts ActionCode 1 to restore the drawer icon.
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawers();
            bus.post(new ActionCode(1));
        }
        else {
            // Reads the entry at currentPosition, so a row must already have been chosen. From any
            // row other than id 1, back returns to the id 1 screen; only from id 1 does the normal
            // back behaviour run.
            MenuItem2 item = (MenuItem2) mDrawerList.getAdapter().getItem(currentPosition);

            if (item.getId() != 1) {
                onItemMenuClick(((MenuAdapter) mDrawerList.getAdapter()).getPositionById(1));
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.main_activity;
    }
}
