package com.mivitra.taxidriver;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a device runs it (the README's start command): a new driver is sent from the
 * splash to the fleet code screen; a driver who signed in before comes back to the main screen
 * through the automatic sign-in. Each prints what the screen shows and saves it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private AppHarness h;

    @After
    public void tearDown() {
        if (h != null)
            h.stop();
    }

    @Test
    public void newDriverGetsFleetCodeScreen() {
        h = AppHarness.start();
        Activity shown = h.launch();
        show(shown, "start-new-driver");
        assertTrue("in front: " + shown, shown instanceof FleetCodeActivity);
    }

    @Test
    public void signedInDriverComesBackToMainScreen() {
        h = AppHarness.start();
        h.signIn();
        Activity shown = h.restart();
        show(shown, "start-signed-in");
        assertTrue("in front: " + shown, shown instanceof QUpMainActivity);
        assertTrue("signed in again at the stand-in", QUPService.getInstance().isAuthenticate);
    }

    private void show(Activity a, String name) {
        System.out.println("=== " + name + ": " + (a == null ? "no screen" : a.getClass().getSimpleName()) + " ===");
        if (a != null) {
            System.out.print(h.visibleTexts(a));
            System.out.println("=== saved " + h.savePng(a, name).getAbsolutePath());
        }
    }
}
