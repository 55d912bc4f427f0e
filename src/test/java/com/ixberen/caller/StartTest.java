/*
 * Checks where a launch lands: a new install opens setup with the side menu off, start-up warns in
 * a dialog when Google Play services are missing, stored credentials the server accepts open the
 * tabbed home screen, and a refused password falls back to setup. Each test launches through the
 * shared base class, which supplies the launch, the dialog and the stored account.
 */
package com.ixberen.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;

import com.ixberen.caller.fragment.HomeFragment;
import com.ixberen.caller.fragment.SetupFragment;
import com.ixberen.caller.util.AppUtils;
import com.ixberen.caller.util.PrefStore;

import org.junit.Test;

public class StartTest extends CallerTestBase {

    @Test
    public void newInstallOpensSetup() {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof SetupFragment);
        assertEquals("App Caller Setup", activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.getSideMenu().isEnabled());
    }

    @Test
    public void startChecksPlayServices() {
        MainActivity activity = launch();
        assertTrue(dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("App Caller won't run without Google Play services"));
        // The check, run again, must still report false, which matches the warning dialog start-up
        // showed.
        assertFalse(AppUtils.checkPlayServices(activity));
    }

    @Test
    public void acceptedCredentialsSignInAndOpenHome() throws Exception {
        MainActivity activity = signedIn();
        assertTrue(shown(activity) instanceof HomeFragment);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(3, bar.getTabCount());
        assertEquals("App Caller", bar.getTitle().toString());
        assertEquals("Me", activity.getPrefStore().getUser().name);
    }

    @Test
    public void refusedCredentialsOpenSetup() throws Exception {
        storeAccount("Me", "me@example.com");
        // Only the stored password is replaced, so the launch signs in with a password the server
        // refuses.
        new PrefStore(app, PrefStore.AUTH_GROUP).setPassword("wrong");
        assertTrue(shown(launch()) instanceof SetupFragment);
    }
}
