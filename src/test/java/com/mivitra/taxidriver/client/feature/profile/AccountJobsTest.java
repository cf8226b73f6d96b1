/*
 * Exercises the signed-in driver's account screens under Robolectric, from app start against the
 * dispatch server in AppHarness. Each test signs in with the shared SignInJobsTest helpers, drives
 * the screens through taps, menu items and dialog buttons, and then checks both the server's
 * driver record and the local DatabaseManager. drawer and openProfile reach entries by menu id,
 * while text, label and clickText read or press views found in the layout trees. Setup only starts
 * the harness and grabs the seeded drv1 record, which the tests change before signing in or check
 * afterwards.
 */
package com.mivitra.taxidriver.client.feature.profile;

import static com.mivitra.taxidriver.client.feature.signin.SignInJobsTest.dialog;
import static com.mivitra.taxidriver.client.feature.signin.SignInJobsTest.dialogText;
import static com.mivitra.taxidriver.client.feature.signin.SignInJobsTest.signInByUserName;
import static com.mivitra.taxidriver.client.feature.signin.SignInJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dispatchstub.DispatchState;
import unnamed.DatabaseManager;
import unnamed.MenuItem2;
import unnamed.VehicleRecord;

/**
 * The signed-in driver's account: choosing the vehicle, the profile with its avatar and shift,
 * changing the password and logging out, from the app's start against the dispatch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppHarness h;
    private DispatchState.Driver driver;

    @Before
    public void setUp() {
        h = AppHarness.start();
        // The server's live record for drv1; the tests change it before sign-in and assert on it
        // afterwards.
        driver = h.server.state.drivers.get("drv1");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void driverWithoutVehicleChoosesOneThenGoesOnline() {
        // With no vehicle on the server, sign-in lands on SelectCarActivity instead of the main
        // screen.
        driver.vehicle = null;
        SelectCarActivity selectCar = signInByUserName(h, SelectCarActivity.class);
        tap(h, selectCar.findViewById(R.id.btnSelectCar));
        PlateNumberActivity plates = h.waitFor(PlateNumberActivity.class, 10000);
        ListView list = plates.findViewById(R.id.lvPlateNumber);
        // Waits for the two vehicles the server offers to fill the list.
        assertTrue(h.pumpUntil(() -> list.getAdapter().getCount() == 2, 20000));

        // Saving before any plate is chosen brings up the deselected-plate dialog instead of going
        // on.
        shadowOf(plates).clickMenuItem(R.id.action_save_plate);
        assertEquals(h.app.getString(R.string.deselected_plate_number), dialogText());
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        ListAdapter cars = list.getAdapter();
        // Rows are matched by vehicle id, not by position, and the row view the adapter builds for
        // car2 is what gets tapped.
        for (int i = 0; i < cars.getCount(); i++)
            if ("car2".equals(((VehicleRecord) cars.getItem(i)).get_id()))
                tap(h, cars.getView(i, null, list));
        shadowOf(plates).clickMenuItem(R.id.action_save_plate);
        h.waitFor(QUpMainActivity.class, 30000);
        // The plate stored on the device, the server's vehicle and the bookIn status all follow
        // from choosing car2.
        assertEquals("DC-5678", DatabaseManager.getInstance(h.app).getPlateNumber());
        assertEquals("car2", driver.vehicle.id);
        assertEquals("bookIn", driver.status);
    }

    @Test
    public void profileShowsDriverAndShiftAndTakesNewAvatar() throws IOException {
        QUpMainActivity main = signInByUserName(h, QUpMainActivity.class);
        View profile = openProfile(main).getView();
        assertEquals(driver.firstName, text(profile, R.id.tvFirstNameProfile));
        assertEquals("DC-1234", text(profile, R.id.tvTaxiIDProfile));
        // label reads the row's first child, so the row showing the plate must carry the "Plate
        // number" label and the row showing the vehicle id the "Taxi ID" label.
        assertEquals("Plate number", label(profile, R.id.tvTaxiIDProfile));
        assertEquals(driver.vehicle.vhcId, text(profile, R.id.tvCarNumber));
        assertEquals("Taxi ID", label(profile, R.id.tvCarNumber));
        assertEquals("Day shift", text(profile, R.id.tvShiftProfile));

        tap(h, profile.findViewById(R.id.llShiftProfile));
        ShiftActivity shift = h.waitFor(ShiftActivity.class, 10000);
        assertEquals("06:00 - 18:00", ((TextView) shift.findViewById(R.id.tvMon)).getText().toString());
        shift.onBackPressed();
        h.waitFor(QUpMainActivity.class, 10000);

        // the driver allows camera and storage, the gallery hands back a picture, CropActivity crops it, editProfile uploads it
        tap(h, profile.findViewById(R.id.imvAvatarEditProfile));
        dialog().getListView().performItemClick(null, 1, 1);
        h.pump(100);
        // The gallery request is taken from the activity's started-for-result queue, and answered
        // with a file Uri so the crop screen opens.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        CropActivity crop = h.waitFor(CropActivity.class, 10000);
        h.pump(100);
        // The crop screen's done control is found by its text anywhere in the content view.
        clickText(crop.findViewById(android.R.id.content), h.app.getString(R.string.crop_done));
        h.waitFor(QUpMainActivity.class, 10000);
        // The server's avatar key must be set and be a prefix of the avatar stored locally, and
        // the uploaded image must be kept under that key.
        assertTrue("avatar stored", h.pumpUntil(() -> !driver.avatar.isEmpty()
                && DatabaseManager.getInstance(h.app).getUserInfo().getAvatar().startsWith(driver.avatar), 20000));
        assertTrue(h.server.state.images.containsKey(driver.avatar));
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheCurrentPassword() {
        QUpMainActivity main = signInByUserName(h, QUpMainActivity.class);
        tap(h, openProfile(main).getView().findViewById(R.id.btnChangePass));
        ChangePasswordActivity change = h.waitFor(ChangePasswordActivity.class, 10000);
        EditText old = change.findViewById(R.id.edtOldPassword);
        EditText fresh = change.findViewById(R.id.edtNewPassword);
        EditText confirm = change.findViewById(R.id.edtConfirmPassword);
        View save = change.findViewById(R.id.btnSavePassword);

        // Confirmation differs from the new password, so the check fails on the device with a
        // toast.
        old.setText(driver.password);
        fresh.setText("newpass1");
        confirm.setText("newpass2");
        tap(h, save);
        assertEquals(h.app.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());

        // Now new and confirm match but the current password is wrong; the server refuses, and its
        // reason is added to the dialog in parentheses.
        old.setText("wrong");
        confirm.setText("newpass1");
        tap(h, save);
        String refused = h.app.getString(R.string.error_request_failed) + " (current password is incorrect)";
        assertTrue(h.pumpUntil(() -> refused.equals(dialogText()), 20000));
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // The new and confirm fields still hold newpass1 from before, so only the current password
        // is corrected here.
        old.setText(driver.password);
        tap(h, save);
        String changed = h.app.getString(R.string.password_changed);
        assertTrue(h.pumpUntil(() -> changed.equals(dialogText()), 20000));
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        h.waitFor(QUpMainActivity.class, 10000);
        // Both the server record and the locally stored user get the new password.
        assertEquals("newpass1", driver.password);
        assertEquals("newpass1", DatabaseManager.getInstance(h.app).getUserInfo().getPassword());
    }

    @Test
    public void logoutFromTheDrawerReturnsToSignIn() {
        QUpMainActivity main = signInByUserName(h, QUpMainActivity.class);
        // Drawer menu id 8 signs out, and the local user record is cleared.
        drawer(main, 8);
        h.waitFor(SignInActivity.class, 20000);
        assertNull(DatabaseManager.getInstance(h.app).getUserInfo());
    }

    /** Taps the drawer entry with the menu id. */
    private void drawer(QUpMainActivity main, int menuId) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Scans every entry and clicks each one whose id matches, then pumps 100 ms so the click's
        // work runs.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (((MenuItem2) drawer.getAdapter().getItem(i)).getId() == menuId)
                drawer.performItemClick(null, i, i);
        h.pump(100);
    }

    private ProfileFragment openProfile(QUpMainActivity main) {
        // Menu id 0 shows ProfileFragment; the wait result is not checked, so whatever
        // content_frame holds after up to 10 s is cast and returned.
        drawer(main, 0);
        h.pumpUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment, 10000);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (ProfileFragment) shown;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The label at the start of the row that shows the view. */
    private static String label(View root, int id) {
        // Assumes the view sits in a row whose first child is the label TextView.
        return ((TextView) ((ViewGroup) root.findViewById(id).getParent()).getChildAt(0)).getText().toString();
    }

    private static void clickText(View v, String text) {
        // Depth-first over the whole tree, clicking every TextView whose text equals the given
        // string; contentEquals also matches styled CharSequence text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            v.performClick();
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                clickText(((android.view.ViewGroup) v).getChildAt(i), text);
    }

    /** A picture in the gallery. */
    private Uri picture() throws IOException {
        // A 64 x 48 solid blue PNG written to the cache directory, so the crop screen gets a real
        // decodable file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(h.app.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
