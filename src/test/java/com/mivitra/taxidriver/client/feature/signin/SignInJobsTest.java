/*
 * Runs the driver app from its launch through fleet code entry, sign-in by phone with an SMS code
 * or by user name, password reset and the hidden server dialog. It checks the toasts, dialogs and
 * stored preferences, along with the state of the harness's dispatch server. Each test gets a
 * fresh AppHarness with the seeded fleet "demofleet" and driver "drv1". The public static helpers
 * let other tests open sign-in, sign in by user name, tap with pumping around the click, and read
 * the latest showing alert dialog, which is null when none is up.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dispatchstub.DispatchState;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.DialogHelper;
import unnamed.JsonRequestBuilder;
import unnamed.UserInfo;

/**
 * Fleet code, sign-in (phone with SMS code, user name), forgot password and the hidden server
 * switch, from the app's start against the dispatch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private AppHarness h;
    private DispatchState.Fleet fleet;
    private DispatchState.Driver driver;

    @Before
    public void setUp() {
        h = AppHarness.start();
        fleet = h.server.state.fleets.get("demofleet");
        driver = h.server.state.drivers.get("drv1");
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void fleetCodeRejectsEmptyAndUnknownThenGoesToSignIn() {
        // Without a stored fleet code, the launch lands on the fleet code screen.
        Activity fleetCode = h.launch();
        EditText code = fleetCode.findViewById(R.id.edtFleetCode);
        code.setText("");
        tap(h, fleetCode.findViewById(R.id.btnContinueFleet));
        // An empty code is refused on the screen itself, so the toast is there right after the
        // tap, without waiting on the server.
        assertEquals(h.app.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());

        code.setText("nosuchfleet");
        tap(h, fleetCode.findViewById(R.id.btnContinueFleet));
        String invalid = h.app.getString(R.string.error_input_fleet_code_invalid);
        // An unknown code is refused only after the server answers, hence the wait.
        assertTrue(h.pumpUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse("the screen is free to retry", DialogHelper.isShowing());
        assertSame(fleetCode, h.current());

        code.setText("demofleet");
        tap(h, fleetCode.findViewById(R.id.btnContinueFleet));
        h.waitFor(SignInActivity.class, 20000);
        AppPreferences prefs = AppPreferences.getInstance(h.app);
        assertEquals("demofleet", prefs.getFleetId());
        // The seeded fleet requires both a password and SMS verification, and sign-in stores both
        // flags.
        assertTrue(prefs.isPasswordRequire() && prefs.isSMSVerifyPass());
    }

    @Test
    public void phoneSignInWithSmsCodeReachesMainAndStoresWhatAutoSignInSends() {
        SignInActivity signIn = openSignIn(h);
        // Waits for the sign-in screen to set its selected country before the phone number is
        // typed; the wait's result is not asserted.
        h.pumpUntil(() -> signIn.selectedCountry != null, 10000);
        ((EditText) signIn.findViewById(R.id.phone)).setText(driver.phoneNumber);
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText(driver.password);
        tap(h, signIn.findViewById(R.id.btn_send));
        // Without the terms box checked, sending only shows a dialog asking for it.
        assertEquals(h.app.getString(R.string.check_term), dialogText());
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        ((CheckBox) signIn.findViewById(R.id.cbTerm)).setChecked(true);
        tap(h, signIn.findViewById(R.id.btn_send));
        // The second tap confirms the phone number in the dialog that follows the send.
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));    // yes, my number
        assertTrue("SMS code asked", h.pumpUntil(() -> signIn.findViewById(R.id.l2).isShown(), 20000));

        EditText verify = signIn.findViewById(R.id.edtVerifyCode);
        // The wrong code is built to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000"; typing it is enough, with no button tap.
        verify.setText("0000".equals(driver.verifyCode) ? "1111" : "0000");
        String wrong = h.app.getString(R.string.incorrect_verify_code);
        assertTrue(h.pumpUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 20000));
        verify.setText(driver.verifyCode);
        h.waitFor(QUpMainActivity.class, 30000);
        // The plate number comes from the seeded vehicle and is stored locally once the main
        // screen is reached.
        assertEquals("DC-1234", DatabaseManager.getInstance(h.app).getPlateNumber());

        // what SplashActivity and QUPService use to sign in again at the next launch
        UserInfo stored = DatabaseManager.getInstance(h.app).getUserInfo();
        // fleet.password is compared with the stored password-required flag, so the flag follows
        // the fleet's setting.
        assertEquals(fleet.password, AppPreferences.getInstance(h.app).isPasswordRequire());
        // The auto sign-in request is rebuilt from the stored user info, as it would be at the
        // next launch.
        JSONObject again = JsonRequestBuilder.getJSONAuthorise(stored, false, h.app);
        assertEquals(driver.phoneNumber, again.optJSONObject("phone").optString("number"));
        assertEquals(driver.password, again.optString("password"));
        assertEquals("demofleet", again.optString("fleetId"));
        // The request's "ime" value must be among the driver's trusted devices, which the server
        // records after the SMS code succeeds.
        assertTrue("this device needs no SMS code again", driver.trustedDevices.contains(again.optString("ime")));
    }

    @Test
    public void userNameSignInRejectsWrongPasswordThenReachesMain() {
        // regBy 1 switches the fleet to sign-in by user name; it is set before the launch so the
        // app reads it when the fleet is checked.
        fleet.regBy = 1;
        SignInActivity signIn = openSignIn(h);
        ((EditText) signIn.findViewById(R.id.phone)).setText(driver.username);
        ((CheckBox) signIn.findViewById(R.id.cbTerm)).setChecked(true);
        tap(h, signIn.findViewById(R.id.btn_send));     // no password: the text names it
        // Sending with no password gives a toast whose text contains "password".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password"));
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText("not-" + driver.password);
        tap(h, signIn.findViewById(R.id.btn_send));
        String wrong = h.app.getString(R.string.password_of_username_incorrect);
        assertTrue(h.pumpUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 20000));

        ((EditText) signIn.findViewById(R.id.edtPassword)).setText(driver.password);
        tap(h, signIn.findViewById(R.id.btn_send));
        h.waitFor(QUpMainActivity.class, 30000);
        assertEquals(driver.username, AppPreferences.getInstance(h.app).getUserName());
        assertEquals("DC-1234", DatabaseManager.getInstance(h.app).getPlateNumber());
    }

    @Test
    public void forgotPasswordSentNotFoundAndServerIssue() {
        SignInActivity signIn = openSignIn(h);
        tap(h, signIn.findViewById(R.id.tvForgotPass));
        assertTrue(signIn.findViewById(R.id.llForgotPass).isShown());
        EditText phone = signIn.findViewById(R.id.edtPhoneForgot);
        // An empty phone is refused at once with a toast, before any request.
        phone.setText("");
        tap(h, signIn.findViewById(R.id.btnSubmitForgot));
        assertEquals(h.app.getString(R.string.fill_phone), ShadowToast.getTextOfLatestToast());

        // The old password is kept to show that the reset changed it on the server.
        String oldPassword = driver.password;
        phone.setText(driver.phoneNumber);
        tap(h, signIn.findViewById(R.id.btnSubmitForgot));
        // The success text is formatted with the driver's number preceded by "+1".
        awaitDialog(h.app.getString(R.string.reset_password_sucess, "+1" + driver.phoneNumber));
        assertFalse("a new password was sent", oldPassword.equals(driver.password));
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the dialog returns to the sign-in layout.
        assertTrue("back to sign-in", signIn.findViewById(R.id.l1).isShown());

        tap(h, signIn.findViewById(R.id.tvForgotPass));
        // A number that matches no seeded driver gives the wrong-number dialog.
        phone.setText("2025550999");
        tap(h, signIn.findViewById(R.id.btnSubmitForgot));
        awaitDialog(h.app.getString(R.string.reset_password_wrong_number));
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // With a stored fleet code the server does not know, the same reset request ends in the
        // server-unavailable dialog.
        AppPreferences.getInstance(h.app).addFleetCode("fleetgone");
        tap(h, signIn.findViewById(R.id.btnSubmitForgot));
        awaitDialog(h.app.getString(R.string.server_unavailable));
    }

    @Test
    public void serverSwitchStoresServerOnlyWhereTheFleetChecksOut() {
        SignInActivity signIn = openSignIn(h);
        AppPreferences prefs = AppPreferences.getInstance(h.app);
        String mapServer = prefs.getServerLocation();
        // The stored server points to port 1, an address distinct from the harness server, so it
        // shows whether a later save took effect.
        prefs.addTestingInfo("http://127.0.0.1:1", "demofleet", 0, true, mapServer);

        // A long press on the toolbar opens the passcode dialog.
        signIn.findViewById(R.id.toolbar).performLongClick();
        EditText passCode = dialog().findViewById(R.id.edtPassCode);
        passCode.setText("76207620762");
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Each rejected code gives a toast and leaves the dialog open for another try.
        assertEquals(h.app.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
        passCode.setText("1234");
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(h.app.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
        passCode.setText("7620");
        tap(h, dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        AlertDialog server = dialog();
        // The server dialog is prefilled from the stored address, whose port is "1".
        assertEquals("1", ((EditText) server.findViewById(R.id.edtPort)).getText().toString());
        // The port is the part of the harness URL after its last colon.
        String port = h.server.url().substring(h.server.url().lastIndexOf(':') + 1);
        ((EditText) server.findViewById(R.id.edtPort)).setText(port);
        ((EditText) server.findViewById(R.id.edtFleetId)).setText("nosuchfleet");
        tap(h, server.getButton(DialogInterface.BUTTON_POSITIVE));
        String invalid = h.app.getString(R.string.error_input_fleet_code_invalid);
        assertTrue(h.pumpUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The fleet check fails, so the stored server is left unchanged.
        assertEquals("http://127.0.0.1:1", prefs.getServer());

        ((EditText) server.findViewById(R.id.edtFleetId)).setText("demofleet");
        tap(h, server.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(h.pumpUntil(() -> !server.isShowing(), 20000));
        // Once the fleet checks out, the dialog closes and the new server and fleet id are stored.
        assertEquals(h.server.url(), prefs.getServer());
        assertEquals("demofleet", prefs.getFleetId());
    }

    /** The app's start with the fleet code stored: the splash checks it and opens sign-in. */
    public static SignInActivity openSignIn(AppHarness h) {
        // With the fleet code already stored, the launch skips the fleet code screen; the assert
        // fails if anything else ends up in front.
        AppPreferences.getInstance(h.app).addFleetCode("demofleet");
        Activity shown = h.launch();
        assertTrue("in front: " + shown, shown instanceof SignInActivity);
        return (SignInActivity) shown;
    }

    /** Signs the seeded driver in by user name and password (regBy 1) until the screen shown. */
    public static <T extends Activity> T signInByUserName(AppHarness h, Class<T> shown) {
        // The fleet is switched to user-name sign-in before launch, as in the user-name test.
        h.server.state.fleets.get("demofleet").regBy = 1;
        DispatchState.Driver d = h.server.state.drivers.get("drv1");
        SignInActivity signIn = openSignIn(h);
        ((EditText) signIn.findViewById(R.id.phone)).setText(d.username);
        ((EditText) signIn.findViewById(R.id.edtPassword)).setText(d.password);
        ((CheckBox) signIn.findViewById(R.id.cbTerm)).setChecked(true);
        tap(h, signIn.findViewById(R.id.btn_send));
        // Waits for whichever activity class the caller expects after sign-in.
        return h.waitFor(shown, 30000);
    }

    /**
     * A tap as a driver makes it, with time around it: ButterKnife takes no second click until
     * its posted re-enable has run, and a dialog sets its buttons' listeners once shown.
     */
    public static void tap(AppHarness h, View v) {
        // 100 ms of pumping before and after the click.
        h.pump(100);
        v.performClick();
        h.pump(100);
    }

    /** The support alert dialog in front, if any. */
    public static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not a support AlertDialog or is no longer showing.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    public static String dialogText() {
        AlertDialog d = dialog();
        // The text is read from the standard android.R.id.message view; the result is null when no
        // dialog or no message view is present.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void awaitDialog(String text) {
        // On timeout the failure message shows both the expected text and the text actually shown.
        assertTrue("dialog: " + text + ", shown: " + dialogText(), h.pumpUntil(() -> text.equals(dialogText()), 20000));
    }
}
