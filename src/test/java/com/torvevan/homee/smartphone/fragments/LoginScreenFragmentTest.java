/*
 * Tests the login screen that takes a hub ID, user name and password, against a HubStandIn started
 * fresh for each test. A test fills the three fields and taps login through login(), then waits
 * for the screen to finish or for a dialog, snackbar or countdown to show. It checks what was
 * kept: session values in the "MyPrefsFile" preferences, the hub in the app's hub database, and
 * the hub's own user records. Some tests first change hub state under the hub's lock to force a
 * branch, such as a required password change, a failing change call, old firmware or a different
 * maxFailures.
 */
package com.torvevan.homee.smartphone.fragments;

import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static com.torvevan.homee.smartphone.HubTestSupport.snackbars;
import static com.torvevan.homee.smartphone.HubTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.OldHomeeSupportLoginToHomeeAndStartUpdateScreen;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.elements.Homee;
import com.torvevan.homee.smartphone.fragmentactivity.LoginScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.RemoveAllUsersFromHomeeScreenFragmentActivity;
import com.torvevan.homee.smartphone.userdatabase.APIHomeesDatabase;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Group;

import org.json.JSONObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.hub.HubStandIn;

/** Log in with hub ID, user name and password (the old hub Wi-Fi screen's login). */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenFragmentTest {

    private HubStandIn hub;
    private LoginScreenFragmentActivity activity;
    /**
     * Kept beside the activity so a test can drive pause, stop and destroy itself.
     */
    private ActivityController<LoginScreenFragmentActivity> controller;

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        controller = Robolectric.buildActivity(LoginScreenFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginScreenFragmentActivity.class)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        hub.stop();
    }

    /**
     * Fills all three fields before the click, since the login reads them when it starts; the
     * result arrives asynchronously.
     */
    private void login(String uid, String user, String password) {
        ((EditText) activity.findViewById(R.id.fragment_login_mac_id_edittext)).setText(uid);
        ((EditText) activity.findViewById(R.id.fragment_login_user_name_edittext)).setText(user);
        ((EditText) activity.findViewById(R.id.fragment_login_password_edittext)).setText(password);
        activity.findViewById(R.id.fragment_login_login_button).performClick();
    }

    /**
     * Builds the lowercase hex of the SHA-512 digest to compare with the stored password: 64 bytes
     * give 128 characters, byte 10 gives "0a" and byte -1 gives "ff"; getBytes uses the platform
     * charset.
     */
    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-512").digest(text.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void loginStoresSessionAndHubThenOpensMain() throws Exception {
        // Seeds a group with id 77 that the hub does not have; the loop at the end proves the
        // login replaced local data with the hub's.
        APILocalData.getAPILocalDataReference(activity).update(
                "{\"groups\":[{\"id\":77,\"name\":\"Stale\",\"owner\":1,\"node_ids\":[]}]}");
        // Surrounding spaces are dropped before use: prefs hold "admin" and the stored hash equals
        // sha512("secret").
        login("001122AABBCC", " admin ", "secret ");
        // Waits for both the screen finishing and the hub seeing a connected client.
        assertTrue(idleUntil(() -> activity.isFinishing() && hub.clientCount() > 0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // A 32-character token, user "1", a non-empty device ID, the expiry as a string, the
        // trimmed name and the typed ID are all kept.
        assertEquals(32, prefs.getString("access_token", "").length());
        assertEquals("1", prefs.getString("user_id", ""));
        assertFalse(prefs.getString("device_id", "").isEmpty());
        assertEquals("31536000", prefs.getString("expires", ""));
        assertEquals("admin", prefs.getString("user_name", ""));
        assertEquals("001122AABBCC", prefs.getString("uid", ""));
        assertEquals(7, prefs.getInt("device_app", 0));
        Homee stored = APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(activity).getHomeesOnceConnectedFromDatabase().get(0);
        assertEquals("001122AABBCC", stored.getUid());
        assertEquals(sha512("secret"), stored.getUserPassword());
        // Exactly one client, so the login opened a single connection to the hub.
        assertEquals(1, hub.clientCount());
        for (Group group : APILocalData.getAPILocalDataReference(activity).getGroups()) {
            assertTrue(group.getGroupID() != 77);
        }
    }

    /** The n of "<blocked for> n <seconds>". */
    static int secondsShown(TextView next) {
        // Splits on single spaces: the last word must equal the localized seconds unit, and the
        // word before it is parsed, so "... 1 seconds" gives 1; a non-number throws.
        String[] words = next.getText().toString().split(" ");
        assertEquals(next.getContext().getString(R.string.CALENDAR_SECONDS), words[words.length - 1]);
        return Integer.parseInt(words[words.length - 2]);
    }

    @Test
    public void firstWrongPasswordShowsSnackbarAndCountdownUntilTheWaitEnds() throws Exception {
        login("001122AABBCC", "admin", "wrong");
        TextView next = activity.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_text);
        String description = activity.getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION);
        // Waits for the countdown and a visible snackbar whose text equals the authentication
        // description.
        waitUntil(() -> next.isShown() && snackbars(activity).stream()
                .anyMatch(text -> text.isShown() && description.contentEquals(text.getText())));

        Button loginButton = activity.findViewById(R.id.fragment_login_login_button);
        assertFalse(loginButton.isClickable());
        // While locked the login button ignores clicks and its background is dimmed to alpha 128
        // of 255.
        assertEquals(128, loginButton.getBackground().getAlpha());
        // The first failure's wait is short, showing at most one second.
        assertTrue(secondsShown(next) <= 1);
        assertFalse(activity.isFinishing());

        // After the wait the button is clickable again, the countdown is gone and full alpha is
        // back.
        waitUntil(loginButton::isClickable);
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(255, loginButton.getBackground().getAlpha());
    }

    @Test
    public void passwordChangeRequiredRetriesOnceWithTheChangeFlag() throws Exception {
        synchronized (hub) {
            // Marks the admin as needing a password change; the login must then succeed and the
            // flag must be gone from the hub's record.
            hub.state().getJSONArray("users").getJSONObject(0).put("password_change", true);
        }
        login("001122AABBCC", "admin", "secret");
        assertTrue(idleUntil(activity::isFinishing));

        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject admin;
        synchronized (hub) {
            admin = hub.state().getJSONArray("users").getJSONObject(0);
        }
        assertFalse(admin.has("password_change"));
    }

    @Test
    public void unknownHubShowsGeneralErrorThatClosesItself() throws Exception {
        // An ID the hub does not answer to: a progress dialog shows first, then a general-error
        // alert that closes by itself while the screen stays open.
        login("FFFFFFFFFFFF", "admin", "secret");
        // Waits until the latest dialog is no longer the progress dialog, so the cast below gets
        // the error alert.
        assertTrue(idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ERROR_GENERAL_HEADER), shadowOf(dialog).getTitle().toString());
        assertTrue(idleUntil(() -> !dialog.isShowing()));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordChangeCallWithoutAnswerShowsGeneralError() throws Exception {
        synchronized (hub) {
            JSONObject admin = hub.state().getJSONArray("users").getJSONObject(0);
            admin.put("password_change", true).remove("id"); // the hub fails on the password-change call
        }
        login("001122AABBCC", "admin", "secret");
        assertTrue(idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        assertEquals(activity.getString(R.string.ERROR_GENERAL_HEADER),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** Leaving during the lockout countdown, and while a failed login still runs, crashes nothing. */
    @Test
    public void leavingTheScreenDuringLockoutOrFailedLoginCrashesNothing() throws Exception {
        // Sets maxFailures to 1, then waits for the countdown and destroys the screen; three
        // seconds of main-looper time then let the countdown's scheduled ticks run after destroy.
        hub.maxFailures = 1;
        login("001122AABBCC", "admin", "wrong");
        TextView next = activity.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_text);
        waitUntil(next::isShown);
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        // workerCrashes gathers exceptions from background threads while the block runs, and the
        // list must be empty.
        assertEquals(List.of(), HubTestSupport.workerCrashes(() -> {
            controller = Robolectric.buildActivity(LoginScreenFragmentActivity.class).setup();
            activity = controller.get();
            synchronized (hub) { // the login waits for the hub until the screen is gone
                // Holding the hub lock keeps the unknown-ID login unanswered until the screen is
                // destroyed; the sleep lets it fail afterwards and the idle runs its posted
                // callbacks.
                login("FFFFFFFFFFFF", "admin", "secret");
                controller.pause().stop().destroy();
            }
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void oldHubOpensUpdateScreenWithIpAndUid() throws Exception {
        synchronized (hub) {
            // Old firmware routes the login to the update screen, which gets the address where the
            // hub answered and the typed ID.
            hub.state().put("old_firmware", true);
        }
        login("001122AABBCC", "admin", "secret");
        assertTrue(idleUntil(activity::isFinishing));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class.getName(),
                next.getComponent().getClassName());
        assertEquals("127.0.0.1", next.getStringExtra("homee_ip"));
        assertEquals("001122AABBCC", next.getStringExtra("uid"));
    }

    @Test
    public void cameraFillsTheIdAndForgotAllOpensUserResetWithIt() {
        activity.findViewById(R.id.fragment_login_cam_button).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeViewActivity.class.getName(), scan.getComponent().getClassName());
        // A made-up scanner result with the "uid" extra is enough for the screen to fill its ID
        // field.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("uid", "001122AABBCC"));
        assertEquals("001122AABBCC", ((EditText) activity.findViewById(R.id.fragment_login_mac_id_edittext)).getText().toString());

        // Forgot-all passes the filled-in ID to the user reset screen and leaves the login screen
        // open.
        activity.findViewById(R.id.fragment_login_screen_all_forgot_button).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveAllUsersFromHomeeScreenFragmentActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("001122AABBCC", reset.getStringExtra("uid"));
        assertFalse(activity.isFinishing());
    }
}
