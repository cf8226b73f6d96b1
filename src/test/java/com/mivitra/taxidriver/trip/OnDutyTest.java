package com.mivitra.taxidriver.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.currentjob.CurrentJobFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;

import dispatchstub.DispatchState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The driver's jobs on the home screen, from the app's start against the dispatch stand-in: going
 * on and off duty (with the map position, the banners, the low-balance warning and the location
 * reported while online), the taxi queue and the street hail.
 */
@RunWith(RobolectricTestRunner.class)
public class OnDutyTest {
    private AppHarness h;
    private DispatchState.Driver driver;
    private DispatchState.Fleet fleet;
    private QUpMainActivity main;

    @Before
    public void setUp() {
        h = AppHarness.start();
        driver = h.server.state.drivers.get("drv1");
        fleet = h.server.state.fleets.get(driver.fleetId);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    private HomeFragment home() {
        main = h.signIn();
        assertTrue(h.pumpUntil(() -> content() instanceof HomeFragment && content().getView() != null, 20000));
        h.pump(500);
        return (HomeFragment) content();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void bookIn() {
        shadowOf(main).clickMenuItem(R.id.action_bookIn);
        assertTrue(h.pumpUntil(() -> "bookIn".equals(driver.status) && main.getSupportActionBar().getTitle() != null
                && main.getString(R.string.available).contentEquals(main.getSupportActionBar().getTitle()), 20000));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void goOnlineSeePositionBannersBalanceAndOffline() {
        driver.balances.put(fleet.currencyISO, 0.0);
        home();
        // the position on the map, the low-balance warning, the banner over the home screen
        assertTrue(h.pumpUntil(() -> h.dialog() != null, 20000));
        assertTrue(h.visibleTexts(main), h.visibleTexts(main).contains("has run out"));
        h.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        LatLng target = ((QUpMap) main.findViewById(R.id.map)).target();
        assertEquals(fleet.centerLat, target.latitude, 1e-6);
        assertEquals(fleet.centerLng, target.longitude, 1e-6);
        assertNotNull(main.findViewById(R.id.imvAds));

        // over the shift's hours the dispatcher refuses
        driver.overShift = true;
        shadowOf(main).clickMenuItem(R.id.action_bookIn);
        assertTrue(h.pumpUntil(() -> main.getString(R.string.error_over_shift).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("bookOff", driver.status);
        assertEquals(main.getString(R.string.notAvailable), main.getSupportActionBar().getTitle().toString());
        driver.overShift = false;
        bookIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llQueue).getVisibility());
        // while online the device's moves go to the dispatcher
        h.gpsFix(fleet.centerLat + 0.01, fleet.centerLng);
        assertTrue(h.pumpUntil(() -> Math.abs(driver.lat - (fleet.centerLat + 0.01)) < 1e-6, 20000));

        shadowOf(main).clickMenuItem(R.id.action_bookIn);
        assertTrue(h.pumpUntil(() -> "bookOff".equals(driver.status)
                && main.getString(R.string.notAvailable).contentEquals(main.getSupportActionBar().getTitle()), 20000));
        assertEquals(View.GONE, main.findViewById(R.id.llQueue).getVisibility());

        // the screen turns: the map it showed lets its Play services client go
        QUpMap map = main.findViewById(R.id.map);
        h.rotate();
        assertFalse(((GoogleApiClient) ReflectionHelpers.getField(map, "apiClient")).isConnected());
    }

    @Test
    public void joinQueueSeePositionLeaveAndKickOut() {
        home();
        bookIn();
        h.click(R.id.btnStandQueue);
        // the queues near the driver; the first is chosen
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        DispatchState.Queue rank = fleet.queues.get(0);
        assertTrue(h.pumpUntil(() -> rank.drivers.contains(driver.userId), 20000));
        assertTrue(h.pumpUntil(() -> text(R.id.tvPosition).equals(main.getString(R.string.position, "1")), 20000));
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // the button and the position show beside the banner over the home screen
        Rect banner = new Rect(), button = new Rect(), position = new Rect();
        assertTrue(main.findViewById(R.id.imvAds).getGlobalVisibleRect(banner));
        assertTrue(main.findViewById(R.id.btnStandQueue).getGlobalVisibleRect(button) && !Rect.intersects(banner, button));
        assertTrue(main.findViewById(R.id.tvPosition).getGlobalVisibleRect(position) && !Rect.intersects(banner, position));
        // the position is asked again while queued: another driver ahead moves this one back
        rank.drivers.add(0, "drv0");
        assertTrue(h.pumpUntil(() -> text(R.id.tvPosition).equals(main.getString(R.string.position, "2")), 70000));

        h.click(R.id.btnStandQueue);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.pumpUntil(() -> !rank.drivers.contains(driver.userId)
                && text(R.id.btnStandQueue).equals(main.getString(R.string.stand_in_queue)), 20000));

        // queued again, then the dispatcher takes the driver out of the queue
        h.click(R.id.btnStandQueue);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.pumpUntil(() -> text(R.id.btnStandQueue).equals(main.getString(R.string.leave_queue)), 20000));
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        h.server.send(driver.userId, "kickOutQueue", Collections.emptyMap());
        assertTrue(h.pumpUntil(() -> text(R.id.btnStandQueue).equals(main.getString(R.string.stand_in_queue))
                && main.findViewById(R.id.tvPosition).getVisibility() == View.GONE, 20000));
    }

    @Test
    public void streetHailStartsTripAtTheGeocodedPickup() {
        home();
        bookIn();
        h.click(R.id.btnHailing);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.pumpUntil(() -> content() instanceof CurrentJobFragment && content().getView() != null
                && content().getChildFragmentManager().findFragmentById(R.id.job_container) instanceof DropOffFragment, 20000));
        h.pump(500);
        DispatchState.Booking hail = h.server.state.bookings.values().iterator().next();
        assertEquals("engaged", hail.status);
        assertEquals("carHailing", hail.bookFrom);
        // the pickup is the map server's address of the driver's position
        assertTrue(h.visibleTexts(main), h.visibleTexts(main).contains((String) hail.pickup.get("address")));
    }

    @Test
    public void streetHailRules() {
        home();
        // offline: the dispatcher refuses, the driver is told
        h.click(R.id.btnHailing);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.pumpUntil(() -> h.visibleTexts(main).contains(main.getString(R.string.driver_is_book_off)), 20000));
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // online but far outside the service area
        bookIn();
        // a jump this far counts only once it is confirmed by three fixes
        for (int i = 0; i < 3; i++) {
            h.gpsFix(fleet.centerLat + 1 + i * 0.001, fleet.centerLng + 1);
            h.pump(300);
        }
        h.click(R.id.btnHailing);
        h.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(h.pumpUntil(() -> h.visibleTexts(main).contains(main.getString(R.string.car_hailing_out_zone)), 20000));
        assertTrue(h.server.state.bookings.isEmpty());
        assertTrue(content() instanceof HomeFragment);
    }
}
