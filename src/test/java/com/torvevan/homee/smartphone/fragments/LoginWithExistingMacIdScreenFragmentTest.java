/*
 * Robolectric tests drive the existing-hub login screen as the welcome flow opens it, against a
 * HubStandIn that is started before each test and stopped after it. Known hubs are written to
 * APIHomeesDatabase before the screen is built, so the screen's label and drop-down menu show
 * them. The login helper fills in the user name and password and clicks the button, and the tests
 * then wait until the activity finishes, a snackbar appears or a dialog changes. Results are read
 * from the started intents, the "MyPrefsFile" shared preferences, AppSettings, and the screen's
 * snackbars and dialogs. Several tests edit hub.state() to make the hub answer differently: a
 * password change, old firmware, a missing user id, or a lower failure limit.
 */
package com.torvevan.homee.smartphone.fragments;

import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.OldHomeeSupportLoginToHomeeAndStartUpdateScreen;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.elements.Homee;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.LoginWithExistingMacIdScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.RemoveAllUsersFromHomeeScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.SecretDevModeFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeIDScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeLoginFragmentActivity;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.homee.smartphone.userdatabase.APIHomeesDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import standin.hub.HubStandIn;

/** Log in to a hub this phone knew before (the welcome screen's login). */
@RunWith(RobolectricTestRunner.class)
public class LoginWithExistingMacIdScreenFragmentTest {

    /**
     * The hub server this test talks to; tests that edit its state() hold its monitor while they
     * do so.
     */
    private HubStandIn hub;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, started here and stopped in tearDown, so one test's edits
        // to the hub state do not carry over to the next.
        hub = HubStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        hub.stop();
    }

    /**
     * Stores a known hub in the app's hub database, and must run before the screen is built for
     * the screen to list it. tokenTime becomes the hub's access-token timestamp in seconds. In
     * pickKnownHubFromMenuAndLogIn, the hub added with timestamp 2 is the one the label shows at
     * first, ahead of the hub added with 1.
     */
    private static void addHub(String name, String uid, int tokenTime) {
        Homee homee = new Homee();
        homee.setGetAccessTokenTimestampInSec(tokenTime);
        homee.setHomeeName(name);
        homee.setUid(uid);
        APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(RuntimeEnvironment.getApplication()).addHomee(homee);
    }

    /** As the welcome screen opens it. */
    private static LoginWithExistingMacIdScreenFragmentActivity fromWelcome() {
        // The welcome activity is returned as a LoginWithExistingMacIdScreenFragmentActivity,
        // which it must extend for this to compile, so tests can use the login screen's views on
        // it.
        return welcome().get();
    }

    /**
     * Builds the welcome activity and runs it through setup(), so it is created, started, resumed
     * and visible, with an empty "homeeID" extra. Returning the controller lets a test pause, stop
     * and destroy the screen later.
     */
    private static ActivityController<homeeLoginFragmentActivity> welcome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), homeeLoginFragmentActivity.class)
                .putExtra("homeeID", "");
        return Robolectric.buildActivity(homeeLoginFragmentActivity.class, intent).setup();
    }

    /**
     * Fills both text fields and clicks login. The click only starts the login, so callers must
     * wait for the result themselves.
     */
    private static void login(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.fragment_login_with_existing_mac_id_user_name_edittext)).setText(user);
        ((EditText) activity.findViewById(R.id.fragment_login_with_existing_mac_id_password_edittext)).setText(password);
        activity.findViewById(R.id.fragment_login_with_existing_mac_id_login_button).performClick();
    }

    /**
     * The view showing the selected hub: "name (uid)" for a hub from the database, the bare uid
     * after one is added by hand, and an empty string when no hub is known.
     */
    private static TextView label(Activity activity) {
        return activity.findViewById(R.id.fragment_login_with_existing_mac_id_mac_id_text_view);
    }

    @Test
    public void pickKnownHubFromMenuAndLogIn() throws Exception {
        addHub("Office", "FFEEDDCCBBAA", 2);
        addHub("Home (new)", "001122AABBCC", 1);
        // Set to false first, so the later assertTrue proves that the login set it to true.
        MainFragmentActivity.hideDrawer = false;
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();
        assertEquals("Office (FFEEDDCCBBAA)", label(activity).getText().toString());

        // The arrow opens a popup menu with one entry per known hub. Here there are 2 entries, and
        // entry 1 is "Home (new)".
        activity.findViewById(R.id.fragment_login_with_existing_mac_id_arrow_down_button).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(2, menu.size());
        assertEquals("Home (new) (001122AABBCC)", menu.getItem(1).getTitle().toString());
        // The menu choice is delivered by calling the click listener that the popup's shadow
        // holds.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
        assertEquals("Home (new) (001122AABBCC)", label(activity).getText().toString());

        login(activity, "admin", "secret");
        // Finishing alone is not enough here: the hub must also count at least one connected
        // client.
        assertTrue(idleUntil(() -> activity.isFinishing() && hub.clientCount() > 0));
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainFragmentActivity.hideDrawer);
        // After the login, the chosen hub's uid and the user name are stored. "<uid>_proxy" is
        // read with a default of true, so reading false proves the screen wrote false for this
        // hub.
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        assertEquals("001122AABBCC", prefs.getString("uid", ""));
        assertEquals("admin", prefs.getString("user_name", ""));
        assertEquals(7, prefs.getInt("device_app", 0));
        assertFalse(prefs.getBoolean("001122AABBCC_proxy", true));
        // A login from this screen leaves simulation mode off, unlike the test-hub button in
        // buttonsOpenTheirScreens.
        assertFalse(AppSettings.getSettingsRef().getIsSimulationMode());
    }

    @Test
    public void addTakesTypedOrScannedIdAndProxySwitchIsStoredPerHub() throws Exception {
        // Dev mode and show_proxy are stored before the screen is built; with both set, the
        // new-proxy switch layout is expected to be visible later.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("secret_dev_Mode", true).putBoolean("show_proxy", true).apply();
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();
        // With no hub in the database, the label starts empty.
        assertEquals("", label(activity).getText().toString());

        activity.findViewById(R.id.fragment_login_with_existing_mac_id_add_new_mac_id_button).performClick();
        // The add button opens a popup window rather than a dialog. Its content view holds the id
        // field, the camera button and the ready button.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.activity_login_with_existing_mac_id_screen_cam_button).performClick();
        // The camera button starts BarcodeViewActivity for a result. receiveResult hands back a
        // "uid" extra, and the id field must then show that uid.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeViewActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("uid", "001122AABBCC"));
        assertEquals("001122AABBCC", ((EditText) popup.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext)).getText().toString());
        // Ready copies the typed or scanned id into the label as the bare uid, with no name.
        popup.findViewById(R.id.activity_login_with_existing_mac_id_screen_ready_button).performClick();
        assertEquals("001122AABBCC", label(activity).getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_login_with_existing_mac_id_new_proxy_layout).getVisibility());
        ((Switch) activity.findViewById(R.id.fragment_login_with_existing_mac_id_new_proxy_layout_switch)).setChecked(true);
        login(activity, "admin", "secret");
        assertTrue(idleUntil(activity::isFinishing));
        assertTrue(activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("001122AABBCC_proxy", false));
        assertTrue(AppSettings.getSettingsRef().getUseNewProxy());
    }

    @Test
    public void deactivatedUserGetsItsSnackbarOnlyAndFirstWrongPasswordCountsDown() throws Exception {
        addHub("Home", "001122AABBCC", 1);
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();
        // Logging in as the "guest" user brings the message for close code 4423. The button stays
        // clickable and the countdown layout stays hidden, so that snackbar is the only reaction.
        login(activity, "guest", "guest");
        HubTestSupport.waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.CONNECTION_CLOSECODE_4423),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.fragment_login_with_existing_mac_id_login_button).isClickable());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_layout).getVisibility());

        Thread.sleep(1100); // the hub's wait after the refusal
        // A wrong admin password must show both the countdown text and the authentication
        // snackbar. The wait checks every snackbar, so the earlier 4423 one does not hide a match.
        login(activity, "admin", "wrong");
        TextView next = activity.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_text);
        String description = activity.getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION);
        HubTestSupport.waitUntil(() -> next.isShown() && HubTestSupport.snackbars(activity).stream()
                .anyMatch(text -> text.isShown() && description.contentEquals(text.getText())));
        Button loginButton = activity.findViewById(R.id.fragment_login_with_existing_mac_id_login_button);
        // While the countdown runs, the button is not clickable. Waiting until it is clickable
        // again shows the countdown ended, and its text must then be hidden.
        assertFalse(loginButton.isClickable());
        assertTrue(next.getText().toString().startsWith(activity.getString(R.string.ERROR_LOGIN_AUTHENTICATION_BLOCKED_FOR)));
        HubTestSupport.waitUntil(loginButton::isClickable);
        assertEquals(View.GONE, next.getVisibility());
    }

    @Test
    public void passwordChangeAndOldHubAreHandledLikeTheIdLogin() throws Exception {
        addHub("Home", "001122AABBCC", 1);
        // With password_change set on the first user, the login still ends on
        // MainFragmentActivity.
        synchronized (hub) {
            hub.state().getJSONArray("users").getJSONObject(0).put("password_change", true);
        }
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();
        login(activity, "admin", "secret");
        assertTrue(idleUntil(activity::isFinishing));
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        synchronized (hub) {
            // With old_firmware set, a new screen from the welcome flow must hand over to the
            // update screen instead. The intent carries the loopback address the hub runs on and
            // the chosen uid.
            hub.state().put("old_firmware", true);
        }
        LoginWithExistingMacIdScreenFragmentActivity again = fromWelcome();
        login(again, "admin", "secret");
        assertTrue(idleUntil(again::isFinishing));
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class.getName(),
                next.getComponent().getClassName());
        assertEquals("127.0.0.1", next.getStringExtra("homee_ip"));
        assertEquals("001122AABBCC", next.getStringExtra("uid"));
    }

    @Test
    public void passwordChangeCallWithoutAnswerShowsGeneralError() throws Exception {
        addHub("Home", "001122AABBCC", 1);
        synchronized (hub) { // the hub fails on the password-change call
            hub.state().getJSONArray("users").getJSONObject(0).put("password_change", true).remove("id");
        }
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();
        login(activity, "admin", "secret");
        // Waits until a progress dialog is no longer the latest dialog, then expects an alert
        // titled with the general error header.
        assertTrue(idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        assertEquals(activity.getString(R.string.ERROR_GENERAL_HEADER),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    /** Leaving during the lockout countdown, and while a failed login still runs, crashes nothing. */
    @Test
    public void leavingTheScreenDuringLockoutOrFailedLoginCrashesNothing() throws Exception {
        addHub("Home", "001122AABBCC", 1);
        // With maxFailures at 1, the single wrong password below already brings up the countdown
        // text.
        hub.maxFailures = 1;
        ActivityController<homeeLoginFragmentActivity> controller = welcome();
        login(controller.get(), "admin", "wrong");
        TextView next = controller.get().findViewById(R.id.fragment_login_with_existing_mac_id_next_login_text);
        HubTestSupport.waitUntil(next::isShown);
        // The screen is torn down while the countdown shows, and the main looper is then run 3
        // seconds ahead, so countdown callbacks fire after the activity is destroyed.
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        // Everything in this block must leave HubTestSupport.workerCrashes returning an empty
        // list.
        assertEquals(List.of(), HubTestSupport.workerCrashes(() -> {
            ActivityController<homeeLoginFragmentActivity> again = welcome();
            // The label is overwritten with an id that was never added to the database.
            label(again.get()).setText("FFFFFFFFFFFF");
            synchronized (hub) { // the login waits for the hub until the screen is gone
                login(again.get(), "admin", "secret");
                again.pause().stop().destroy();
            }
            // Once the lock is released the hub can answer. The sleep and the looper idle let the
            // login's remaining work run after the screen is destroyed.
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        addHub("Home", "001122AABBCC", 1);
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();

        // "Forgot all" starts RemoveAllUsersFromHomeeScreenFragmentActivity with the selected
        // hub's uid.
        activity.findViewById(R.id.fragment_login_with_existing_mac_id_screen_all_forgot_button).performClick();
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveAllUsersFromHomeeScreenFragmentActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("001122AABBCC", reset.getStringExtra("uid"));

        // The test-hub button starts the main screen in simulation mode and keeps this screen
        // open.
        activity.findViewById(R.id.fragment_login_with_existing_mac_id_screen_test_homee_button).performClick();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppSettings.getSettingsRef().getIsSimulationMode());
        assertFalse(activity.isFinishing());

        View secret = activity.findViewById(R.id.fragment_login_with_existing_mac_id_super_secret_dev_mode);
        // In this test, five clicks on the dev-mode view start nothing and the sixth opens
        // SecretDevModeFragmentActivity.
        for (int i = 0; i < 5; i++) {
            secret.performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        secret.performClick();
        assertEquals(SecretDevModeFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Create-homee opens the ID screen and, unlike the test-hub button, finishes this screen.
        activity.findViewById(R.id.fragment_login_with_existing_mac_id_screen_create_homee_button).performClick();
        assertEquals(homeeIDScreenFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndUpReturnToWelcomeOrToMain() {
        LoginWithExistingMacIdScreenFragmentActivity activity = fromWelcome();
        // Back, from the screen the welcome flow opened, goes to
        // CreateNewHomeeFirstScreenFragmentActivity and finishes.
        activity.onBackPressed();
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // When "activity_name" holds MainFragmentActivity's simple name, Up must go to
        // MainFragmentActivity instead. Returning true means the screen handled the home item.
        Intent fromMain = new Intent(RuntimeEnvironment.getApplication(), LoginWithExistingMacIdScreenFragmentActivity.class)
                .putExtra("activity_name", MainFragmentActivity.class.getSimpleName());
        LoginWithExistingMacIdScreenFragmentActivity main = Robolectric.buildActivity(LoginWithExistingMacIdScreenFragmentActivity.class, fromMain).setup().get();
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
