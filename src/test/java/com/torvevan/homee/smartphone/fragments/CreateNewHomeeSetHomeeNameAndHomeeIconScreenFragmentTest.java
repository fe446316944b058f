/*
 * Tests the name-and-icon screen while the app holds a logged-in websocket connection to
 * HubStandIn, set up before each test and closed after it. A test opens the screen with a
 * clientMode extra, types a name, may pick an icon from a popup grid, and commits. It then checks
 * both the app's local record of user 1 and the hub's stored user 1. Without client mode the
 * screen goes on to Wi-Fi setup; with it a success dialog leads to the main screen.
 */
package com.torvevan.homee.smartphone.fragments;

import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SetUpWifiNetworkScreen;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.smartphone.library.api.APILocalData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.hub.HubStandIn;

/** Name the new hub and pick its icon, saved on the hub for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentTest {
    private HubStandIn hub;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // The hub must be running before loginAndConnect, which logs the app in and opens its
        // connection to it.
        hub = HubStandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        HubTestSupport.loginAndConnect(app);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the app's websocket first, then stops the hub it was connected to.
        app.stoppWebsocketConnection();
        hub.stop();
    }

    /** The screen as the first-user screen opens it. */
    private CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity open(boolean clientMode) {
        // The clientMode extra chooses what follows the save: Wi-Fi setup when false, the success
        // dialog when true.
        Intent intent = new Intent(app, CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity.class).putExtra("clientMode", clientMode);
        CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity activity = Robolectric
                .buildActivity(CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void name(android.app.Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_name_edittext)).setText(name);
    }

    /**
     * Locks the hub object so the read does not run alongside the hub's own changes to its state;
     * user 1 is the "admin" account the app is logged in as.
     */
    private JSONObject admin() {
        synchronized (hub) {
            return hub.find("user", 1);
        }
    }

    @Test
    public void nameAndPickedIconAreSavedThenWifiSetupOpens() throws Exception {
        CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity activity = open(false);
        View commit = activity.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_action_button);
        // The commit button stays hidden while the name field is empty and appears as soon as it
        // holds text.
        assertEquals(View.INVISIBLE, commit.getVisibility());
        name(activity, "Beach house");
        assertEquals(View.VISIBLE, commit.getVisibility());
        name(activity, "");
        assertEquals(View.INVISIBLE, commit.getVisibility());
        name(activity, "Beach house");

        activity.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_icon_layout).performClick();
        // Tapping the icon area opens a popup grid; 3_2 is picked and the ready button closes the
        // popup.
        PopupWindow icons = shadowOf(app).getLatestPopupWindow();
        assertTrue(icons.isShowing());
        icons.getContentView().findViewById(R.id.profileselectionicon_3_2).performClick();
        icons.getContentView().findViewById(R.id.activity_create_new_homee_set_homee_name_and_homee_icon_screen_ready_button).performClick();
        assertTrue(!icons.isShowing());

        commit.performClick();
        // Wi-Fi setup is started at once on the click, while the save reaches the hub later, hence
        // the idleUntil on the local user record.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetUpWifiNetworkScreen.class.getName(), next.getComponent().getClassName());
        // fragment_name tells the Wi-Fi setup screen which screen opened it.
        assertEquals("CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment", next.getStringExtra("fragment_name"));
        assertTrue(activity.isFinishing());
        // The name is stored URL-encoded, so "Beach house" becomes "Beach%20house" both locally
        // and on the hub; the picked profileselectionicon_3_2 is stored as "profileicon_3_2".
        assertTrue(idleUntil(() -> "Beach%20house".equals(APILocalData.getAPILocalDataReference(app).getUser(1).getHomeeName())));
        assertEquals("profileicon_3_2", APILocalData.getAPILocalDataReference(app).getUser(1).getHomeeImage());
        assertEquals("Beach%20house", admin().getString("homee_name"));
        assertEquals("profileicon_3_2", admin().getString("homee_image"));
        // The username is unchanged, so the save altered only the name and image fields.
        assertEquals("admin", admin().getString("username"));
    }

    @Test
    public void clientModeSavesDefaultIconAndShowsSuccessThenMain() throws Exception {
        CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity activity = open(true);
        name(activity, "Cabin");
        activity.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_action_button).performClick();
        // The success dialog appears right after the click, before the save has reached the hub.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SETUP_SUCCESS_TITLE), shadowOf(dialog).getTitle().toString());
        assertTrue(idleUntil(() -> "Cabin".equals(admin().optString("homee_name"))));
        // No icon was picked, so the default "profileicon_1_1" is saved.
        assertEquals("profileicon_1_1", admin().getString("homee_image"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog's button runs before the next screen
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingAnotherIconUnmarksTheFirst() throws Exception {
        CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity activity = open(false);
        activity.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_homee_icon_layout).performClick();
        View icons = shadowOf(app).getLatestPopupWindow().getContentView();
        icons.findViewById(R.id.profileselectionicon_3_2).performClick();
        icons.findViewById(R.id.profileselectionicon_4_4).performClick();
        // Selection is exclusive: picking 4_4 after 3_2 puts 3_2's plain drawable back and gives
        // 4_4 its "_selected" variant; getCreatedFromResId names the resource each background came
        // from.
        assertEquals(R.drawable.profileselectionicon_3_2, shadowOf(icons.findViewById(R.id.profileselectionicon_3_2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.profileselectionicon_4_4_selected, shadowOf(icons.findViewById(R.id.profileselectionicon_4_4).getBackground()).getCreatedFromResId());
    }

    @Test
    public void screenWithoutArgumentsSavesAndOpensWifiSetup() throws Exception {
        CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity activity = open(false);
        // The fragment built with its no-arg constructor has no arguments bundle; commitNow
        // applies it at once so name() finds its views.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment()).commitNow();
        name(activity, "Cabin");
        activity.findViewById(R.id.fragment_create_new_homee_set_homee_name_and_icon_action_button).performClick();
        // Without arguments the screen behaves like clientMode false and goes to Wi-Fi setup.
        assertEquals(SetUpWifiNetworkScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
