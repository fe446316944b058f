/*
 * Robolectric tests of the first-user setup screen against a HubStandIn reset to uninitialized
 * with no users. submit fills in the name and both password fields and clicks create; the tests
 * then check the hub's state and user list, the saved preferences and the next started activity.
 * snackbarShows and idleUntil move the main looper on while hub replies arrive on other threads,
 * since the screen shows the outcome only after the hub answers. Other tests reach the error paths
 * through the hub's failure limits, a wrong login made first, or tearing the activity down
 * mid-request.
 */
package com.torvevan.homee.smartphone.fragments;

import static com.torvevan.homee.smartphone.HubTestSupport.UID;
import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static com.torvevan.homee.smartphone.HubTestSupport.snackbars;
import static com.torvevan.homee.smartphone.HubTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SetUpWifiNetworkScreen;
import com.torvevan.homee.smartphone.fragmentactivity.CreateFirstUserScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity;
import com.torvevan.homee.smartphone.userdatabase.APIHomeesDatabase;
import com.torvevan.smartphone.library.api.APICoreCommunication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import standin.hub.HubStandIn;

/** Create the first user (or the installer) on a new hub, then log in. */
@RunWith(RobolectricTestRunner.class)
public class CreateFirstUserScreenFragmentTest {
    private HubStandIn hub;
    private Context app;
    private CreateFirstUserScreenFragmentActivity activity;
    /**
     * Kept so a test can pause, stop and destroy the activity while a request is in flight.
     */
    private ActivityController<CreateFirstUserScreenFragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        hub = HubStandIn.start();
        // An uninitialized hub with an empty user list is the state in which creating the first
        // user succeeds.
        hub.state().put("state", "uninitialized").put("users", new JSONArray());
        // clientMode true must be passed on to the next screen, as the success test checks.
        Intent intent = new Intent(app, CreateFirstUserScreenFragmentActivity.class).putExtra("uid", UID).putExtra("clientMode", true);
        controller = Robolectric.buildActivity(CreateFirstUserScreenFragmentActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the app's hub socket before the hub stops.
        APICoreCommunication.getAPIReference(app).websocketHandler.disconnect();
        hub.stop();
    }

    private void submit(String name, String password, String repeat) {
        ((EditText) activity.findViewById(R.id.fragment_create_first_user_user_name_edittext)).setText(name);
        ((EditText) activity.findViewById(R.id.fragment_create_first_user_password_edittext)).setText(password);
        ((EditText) activity.findViewById(R.id.fragment_create_first_user_password_commit_edittext)).setText(repeat);
        activity.findViewById(R.id.fragment_create_first_user_create_first_user_button).performClick();
    }

    /** Whether a snackbar with this text comes up in the screen (within 10 s of looper time); then waits until it is gone. */
    private boolean snackbarShows(int stringId) throws InterruptedException {
        String expected = activity.getString(stringId);
        boolean shown = false;
        // Up to 100 rounds of 100 ms looper time plus a 20 ms real sleep for hub replies; it
        // returns true only once the expected text was seen and no snackbar is left, so the next
        // submit starts clean.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            String text = snackbarText();
            shown |= expected.equals(text);
            if (shown && text == null) {
                return true;
            }
        }
        return false;
    }

    private String snackbarText() {
        List<TextView> shown = snackbars(activity);
        // Only the first snackbar found counts; none gives null.
        return shown.isEmpty() ? null : shown.get(0).getText().toString();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    private JSONObject hubUser(String name) throws Exception {
        // Read while holding the hub's lock; returns the first user with this username, or null.
        synchronized (hub) {
            JSONArray users = hub.state().getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).optString("username").equals(name)) {
                    return users.getJSONObject(i);
                }
            }
        }
        return null;
    }

    @Test
    public void goodInputCreatesUserLogsInAndOpensNameScreen() throws Exception {
        // The screen shows the hub UID from the intent after the GENERAL_UID label.
        assertEquals(activity.getString(R.string.GENERAL_UID) + ": " + UID,
                ((TextView) activity.findViewById(R.id.fragment_create_new_user_mac_address_text)).getText().toString());
        submit("Ada", "password1", "password1");
        // The success dialog appears only after the hub answers, so the looper is idled until it
        // is there.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_CREATUSER_SUBMIT_HEADER), shadowOf(dialog).getTitle().toString());
        assertEquals("Ada " + activity.getString(R.string.SETUP_SCREEN_CREATUSER_SUBMIT_DESCRIPTION), shadowOf(dialog).getMessage().toString());
        // The first user gets role 0, and creating it moves the hub to initialized.
        assertEquals(0, hubUser("Ada").getInt("role"));
        assertEquals("initialized", hub.state().getString("state"));

        // The screen then logs in: one client connects, the new id, name and UID are saved, and
        // the hub is recorded in the local database.
        assertTrue(idleUntil(() -> hub.clientCount() == 1));
        assertEquals(hubUser("Ada").getInt("id"), Integer.parseInt(prefs().getString("user_id", "")));
        assertEquals("Ada", prefs().getString("user_name", ""));
        assertEquals(UID, prefs().getString("uid", ""));
        assertEquals(UID, APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(app).getHomeesOnceConnectedFromDatabase().get(0).getUid());

        // Confirming goes on to the name-and-icon screen with clientMode still true, and this
        // screen finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("clientMode", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachInputCheckShowsItsMessageAndSendsNothing() throws Exception {
        // Each call breaks one rule: empty name, empty password, a 7-character password, empty
        // repeat, and a repeat that differs only in case.
        submit("", "password1", "password1");
        assertTrue(snackbarShows(R.string.ERROR_USERNAME_EMPTY));
        submit("Ada", "", "password1");
        assertTrue(snackbarShows(R.string.ERROR_PASSWORD_EMPTY));
        submit("Ada", "passwor", "passwor");
        assertTrue(snackbarShows(R.string.ERROR_PASSWORD_TOSHORT));
        submit("Ada", "password1", "");
        assertTrue(snackbarShows(R.string.ERROR_PASSWORDREPEAT_EMPTY));
        submit("Ada", "password1", "Password1");
        assertTrue(snackbarShows(R.string.ERROR_PASSWORD_MISMATCH_DESCRIPTION));
        // After a short wait the hub must still have no users and stay uninitialized, so no failed
        // check let a request through.
        Thread.sleep(200);
        assertEquals(0, hub.state().getJSONArray("users").length());
        assertEquals("uninitialized", hub.state().getString("state"));
    }

    @Test
    public void hubThatHasAUserRefusesAndScreenSaysSo() throws Exception {
        // A hub already initialized with a user refuses the creation; the screen shows the error
        // snackbar and no success dialog.
        hub.state().put("state", "initialized").getJSONArray("users").put(new JSONObject().put("id", 1).put("username", "admin"));
        submit("Ada", "password1", "password1");
        assertTrue(snackbarShows(R.string.ERROR_CREATEUSER_DESCRIPTION));
        assertNull(hubUser("Ada"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedFirstLoginIsRetriedAndSetupGoesOn() throws Exception {
        // The hub allows one failure and then blocks for 1 s; the wrong login made first uses up
        // that failure, so the new user's first login is refused.
        hub.maxFailures = 1;
        hub.blockSeconds = 1;
        APICoreCommunication.getAPIReference(app).authentification(UID, "", "homee", "nobody", "x", "", "", 7, false);
        submit("Ada", "password1", "password1");
        // Waits in real time for the retried login to connect; exactly one client must be
        // connected.
        waitUntil(() -> hub.clientCount() > 0);
        assertEquals(1, hub.clientCount());
        // About 3 s of looper and real time pass, after which the screen must still be open with
        // nothing started and the user name saved.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("Ada", prefs().getString("user_name", ""));
    }

    @Test
    public void installerSetupCreatesInstallerAndGoesToConnectionSetup() throws Exception {
        // Declining the installer question closes it without creating a user or leaving the
        // screen.
        activity.findViewById(R.id.fragment_create_first_user_create_installer_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_CREATEUSER_INSTALLER), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(0, hub.state().getJSONArray("users").length());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Accepting creates an Installer user with role 1, logs in as that user, and opens Wi-Fi
        // setup with installer set and the name screen given as the one to follow.
        activity.findViewById(R.id.fragment_create_first_user_create_installer_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetUpWifiNetworkScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("installer", false));
        assertEquals("CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity", next.getStringExtra("activity_name"));
        assertEquals(1, hubUser("Installer").getInt("role"));
        assertTrue(idleUntil(() -> "Installer".equals(prefs().getString("user_name", ""))));
    }

    @Test
    public void installerWhoseLoginFailsIsNotSentToConnectionSetup() throws Exception {
        // The earlier wrong login uses up the single allowed failure, so the installer login is
        // refused and the screen goes back to the new-hub start screen instead of Wi-Fi setup.
        hub.maxFailures = 1;
        APICoreCommunication.getAPIReference(app).authentification(UID, "", "homee", "nobody", "x", "", "", 7, false);
        activity.findViewById(R.id.fragment_create_first_user_create_installer_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhileTheUserIsCreatedCrashesNothing() throws Exception {
        // Submitting and destroying the activity both happen while the test holds the hub's lock,
        // so hub work that takes the same lock waits until the screen is gone.
        List<Throwable> crashes = HubTestSupport.workerCrashes(() -> {
            synchronized (hub) {
                submit("Ada", "password1", "password1");
                controller.pause().stop().destroy();
            }
            // Waits up to about 5 s for the user to appear, then 0.5 s more for late replies; any
            // throwable recorded in that time fails the test.
            for (int i = 0; i < 100 && hubUser("Ada") == null; i++) {
                Thread.sleep(50);
            }
            Thread.sleep(500);
        });
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
