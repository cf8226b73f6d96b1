/*
 * Signs drv1 in through the harness and works the credit, documents, about and update screens.
 * Server-side state (fleet flags, the current revision) is changed before sign-in so the app reads
 * it as it loads. Money checks read the driver's balances on the server, which start at 20 USD
 * here and rise by each accepted top-up. Dialogs are found through DialogHelper's static dialog
 * field or Robolectric's latest dialog. Drawer screens are opened through openFromDrawer with
 * their position.
 */
package com.mivitra.taxidriver.client.feature.credit;

import static com.mivitra.taxidriver.client.feature.report.DriverRecordsJobsTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.rider.driver.R;
import com.mivitra.taxidriver.AppHarness;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.documents.DocumentDetailActivity;
import com.mivitra.taxidriver.client.feature.documents.DocumentFragment;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dispatchstub.DispatchState;
import unnamed.DialogHelper;

/**
 * Credit (balances, top-up with a saved or a new card, deleting a card, the history), documents,
 * about with its terms, and the update screen, from the main screen against the dispatch stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditAndInfoJobsTest {
    private AppHarness h;
    private DispatchState.Driver driver;
    private DispatchState.Fleet fleet;

    @Before
    public void setUp() {
        // setUp leaves the driver signed out, so each test can set fleet flags or the server
        // revision before signIn.
        h = AppHarness.start();
        driver = h.server.state.drivers.get("drv1");
        fleet = h.server.state.fleets.get(driver.fleetId);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** The text of the message DialogHelper shows, or "". */
    private static String message() {
        // DialogHelper keeps its dialog in a static field named dialog, read here by reflection; a
        // dialog that is not showing counts as none.
        Dialog d = ReflectionHelpers.getStaticField(DialogHelper.class, "dialog");
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The card dialog the top-up screen shows for its amount. */
    private AlertDialog cardDialog(TopUpActivity topUp, String amount) {
        topUp.edtAmount.setText(amount);
        // Remembering the latest dialog lets the wait below accept only a new one, not one still
        // showing from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        topUp.findViewById(R.id.btnNext).performClick();
        assertTrue("card dialog", h.pumpUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private TopUpActivity openTopUp(CreditFragment credit) {
        // One balance row must be loaded before the top-up button is pressed.
        assertTrue("balances", h.pumpUntil(() -> credit.mCreditsView.getAdapter().getCount() == 1, 20000));
        credit.btnTopUp.performClick();
        return h.waitFor(TopUpActivity.class, 10000);
    }

    @Test
    public void topUpWithTheSavedCardInAZoneAfterAnEmptyAmountIsRefused() {
        // Multi-gateway is set before sign-in, so the top-up screen offers zones for the currency.
        fleet.multiGateway = true;
        QUpMainActivity main = h.signIn();
        // openFromDrawer with position 9 opens the credit screen.
        CreditFragment credit = openFromDrawer(h, main, 9, CreditFragment.class);
        TopUpActivity topUp = openTopUp(credit);
        // the fleet's zones for the currency (multi-gateway): those its two queues lie in
        Spinner zones = topUp.findViewById(R.id.spnZone);
        assertTrue("zones", h.pumpUntil(() -> zones.getAdapter().getCount() == 2 && zones.isEnabled(), 10000));

        // no amount: refused on the screen, nothing asked of the server
        topUp.findViewById(R.id.btnNext).performClick();
        // The toast comes without any server call, so a short pump is enough.
        h.pump(100);
        assertEquals(topUp.getString(R.string.error_input_amount), ShadowToast.getTextOfLatestToast());

        // an amount the server refuses: its reason is shown and the screen stays
        cardDialog(topUp, "0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An amount of 0 passes the screen and reaches the server, which answers with its reason
        // in parentheses.
        assertTrue("refusal shown", h.pumpUntil(() -> message().contains("(invalid amount)"), 10000));
        ((AlertDialog) ReflectionHelpers.getStaticField(DialogHelper.class, "dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Closing the refusal leaves the balance at 20 and the top-up screen in front.
        assertEquals(20.0, driver.balances.get("USD"), 0.001);
        assertTrue(h.current() instanceof TopUpActivity);

        // With 15, the dialog lists the single saved card; confirming it charges that card, moving
        // the balance from 20 to 35.
        AlertDialog cards = cardDialog(topUp, "15");
        assertEquals(1, ((ListView) cards.findViewById(R.id.lvCards)).getAdapter().getCount());
        cards.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        QUpMainActivity back = h.waitFor(QUpMainActivity.class, 20000);
        assertEquals(35.0, driver.balances.get("USD"), 0.001);
        // the credit screen got the top-up's result: it says so and reloads
        String updated = back.getString(R.string.your_balance_updated);
        assertTrue("balance updated", h.pumpUntil(() -> message().equals(updated), 10000));

        // the history lists the top-up
        shadowOf(back).clickMenuItem(R.id.action_history);
        CreditHistoryActivity history = h.waitFor(CreditHistoryActivity.class, 10000);
        ListView list = history.findViewById(R.id.lvTransaction);
        // Only the accepted top-up is listed; the refused 0 left no transaction.
        assertTrue("history", h.pumpUntil(() -> list.getAdapter().getCount() == 1, 20000));
    }

    @Test
    public void deleteTheSavedCardAndTopUpWithANewOne() {
        QUpMainActivity main = h.signIn();
        CreditFragment credit = openFromDrawer(h, main, 9, CreditFragment.class);
        TopUpActivity topUp = openTopUp(credit);
        AlertDialog cards = cardDialog(topUp, "10");
        ListView list = cards.findViewById(R.id.lvCards);
        // The row is built from the adapter to reach its delete button.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnDelete).performClick();
        // Deleting the only saved card empties the server's list before a new card is added.
        assertTrue("card deleted on the server", h.pumpUntil(driver.cards::isEmpty, 10000));

        cards.findViewById(R.id.tvAddNewCard).performClick();
        InputCCActivity input = h.waitFor(InputCCActivity.class, 10000);
        // the swipe button with no card reader in the jack: the form says that none is attached
        h.click(R.id.btnScanCard);
        // The first entry of the reader status texts is the one for no reader.
        String noReader = input.getResources().getStringArray(R.array.card_reader_status)[0];
        assertTrue("no reader", h.pumpUntil(() -> noReader.equals(((TextView) input.findViewById(R.id.tvStatus)).getText().toString()), 5000));
        h.click(R.id.btnScanCard);      // a second tap still says so
        h.pump(100);
        assertEquals(noReader, ((TextView) input.findViewById(R.id.tvStatus)).getText().toString());
        // an incomplete card is refused on the screen
        shadowOf(input).clickMenuItem(R.id.action_pay_card);
        h.pump(100);
        // With the form still empty, paying is refused by a toast before anything is sent.
        assertEquals(input.getString(R.string.error_card_info), ShadowToast.getTextOfLatestToast());

        ((TextView) input.findViewById(R.id.edtCardHolder)).setText("John Driver");
        ((TextView) input.findViewById(R.id.edtCardNumber)).setText("4111111111111111");
        ((TextView) input.findViewById(R.id.edtExpDate)).setText(String.format("12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100));
        ((TextView) input.findViewById(R.id.edtCVV)).setText("123");
        // The expiry is December two years ahead, written as MMYY (for example 1228 in 2026), so
        // it stays in the future whenever the test runs. Paying charges 10, taking the balance
        // from 20 to 30, and stores the new card.
        shadowOf(input).clickMenuItem(R.id.action_pay_card);
        h.waitFor(QUpMainActivity.class, 20000);
        assertEquals(30.0, driver.balances.get("USD"), 0.001);
        assertEquals(1, driver.cards.size());
        assertTrue(driver.cards.get(0).get("cardMask").toString().endsWith("1111"));
        // The credit screen reloads its balances after the top-up and shows 30.
        assertTrue("balances reloaded", h.pumpUntil(() -> credit.mCreditsView.getAdapter().getCount() == 1
                && ((unnamed.CurrencyValue) credit.mCreditsView.getAdapter().getItem(0)).getValue() == 30.0, 10000));
    }

    @Test
    public void documentsAndAboutWithItsTerms() throws Exception {
        // The fleet's document menu flag is set before sign-in, so position 10 in the drawer opens
        // the documents screen.
        fleet.documentMenu = true;
        QUpMainActivity main = h.signIn();
        DocumentFragment documents = openFromDrawer(h, main, 10, DocumentFragment.class);
        ListView list = documents.getView().findViewById(R.id.lvDocuments);
        assertTrue(list.getAdapter().getCount() >= 2);
        list.performItemClick(null, 0, 0);
        DocumentDetailActivity detail = h.waitFor(DocumentDetailActivity.class, 10000);
        // The first document's detail shows the driver's license number as the server holds it.
        assertEquals(driver.licenseNumber, ((TextView) detail.findViewById(R.id.tvDocumentDetail)).getText().toString());
        // The toolbar's up button leads back to the main screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        h.waitFor(QUpMainActivity.class, 10000);

        AboutFragment about = openFromDrawer(h, main, 7, AboutFragment.class);
        assertEquals(View.VISIBLE, about.getView().findViewById(R.id.llAboutDefault).getVisibility());
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The same version the heartbeat reports as rv; the about screen formats it into its
        // version line.
        assertEquals("4.6.2100", version);
        assertEquals(main.getString(R.string.about_version, version),
                ((TextView) about.getView().findViewById(R.id.tvAboutVersion)).getText().toString());
        // The privacy link opens the terms screen, titled with the privacy policy text.
        about.getView().findViewById(R.id.tvAboutPrivacy).performClick();
        TermOfUseActivity privacy = h.waitFor(TermOfUseActivity.class, 10000);
        assertEquals(main.getString(R.string.privacy_policy), privacy.getTitle().toString());
    }

    @Test
    public void optionalUpdateCanWaitButAForcedOneCannot() {
        // A server revision newer than the app's 4.6.2100 makes sign-in stop at the update screen,
        // with its later button shown.
        h.server.currentRev = "4.7.0";
        UpdateActivity optional = h.signIn(UpdateActivity.class);
        assertEquals(View.VISIBLE, optional.findViewById(R.id.btnUpdateLater).getVisibility());
        optional.findViewById(R.id.btnUpdateLater).performClick();
        h.waitFor(QUpMainActivity.class, 10000);

        // a minimum the app meets changes nothing; one above it forces the update
        h.server.send("drv1", "forceUpdate", DispatchState.map("minRevSupport", "4.6.2100"));
        // A fixed one-second pump, since nothing should change and so there is no condition to
        // wait for.
        h.pump(1000);
        assertTrue(h.current() instanceof QUpMainActivity);
        h.server.send("drv1", "forceUpdate", DispatchState.map("minRevSupport", "4.7.0"));
        UpdateActivity forced = h.waitFor(UpdateActivity.class, 10000);
        // The forced update screen hides the later button.
        assertEquals(View.GONE, forced.findViewById(R.id.btnUpdateLater).getVisibility());
    }
}
