/*
 * Exercises SetUpWifiNetworkScreen against a logged-in hub session. open() builds the screen with
 * the extras the first-user screen passes, then waits for the hub's network list to become rows.
 * Tests tap rows or bottom-sheet buttons, then check the hub's settings JSON, toasts, or that the
 * screen finished and started homeeFinishSetupFragmentActivity. HubSession.settle() gives about
 * half a second before checks that something did not happen.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SetUpWifiNetworkScreen;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeFinishSetupFragmentActivity;
import com.torvevan.smartphone.library.api.APICoreCommunication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Connect the hub to a Wi-Fi network or to LAN, from SetUpWifiNetworkScreen against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class homeeConnectToWifiFragmentTest {
    private HubSession session;
    private SetUpWifiNetworkScreen activity;

    @Before
    public void setUp() throws Exception {
        session = new HubSession();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /** Opens the screen as the first-user screen does and waits for the hub's network list. */
    private void open() {
        // installer is passed as true, as the first-user screen passes it.
        Intent intent = new Intent().putExtra("fragment_name", "CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment")
                .putExtra("activity_name", "CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity").putExtra("installer", true);
        activity = Robolectric.buildActivity(SetUpWifiNetworkScreen.class, intent).setup().get();
        // The network list arrives asynchronously, so rows are counted only once at least one
        // exists.
        HubTestSupport.waitUntil(() -> list().getChildCount() > 0);
    }

    private LinearLayout list() {
        return activity.findViewById(R.id.homee_setup_wifi_list_parent);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.homee_setup_wifi_row_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        // An unlisted name gives index -1, and getChildAt then returns null.
        return list().getChildAt(rows().indexOf(name));
    }

    private JSONObject settings() {
        synchronized (session.hub) {
            // Returns the hub's own settings object, so a put() on it, as in
            // lanDirectSheetCancelOnlyClosesAndProceedFinishes, changes what the hub serves.
            return session.hub.state().optJSONObject("settings");
        }
    }

    private Dialog sheet() {
        // null when no dialog has been shown, which
        // pickNetworkAndPasswordConnectsHubThenFinishScreenOpens asserts.
        return ShadowDialog.getLatestDialog();
    }

    private String sheetText(int id) {
        return ((TextView) sheet().findViewById(id)).getText().toString();
    }

    private void waitForFinishScreen() {
        // Finishing comes first, and only then is the started activity checked to be the finish
        // screen.
        HubTestSupport.waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(homeeFinishSetupFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pickNetworkAndPasswordConnectsHubThenFinishScreenOpens() throws Exception {
        open();
        // A header row, the two scanned networks, Other and the LAN adapter, in that order.
        assertEquals(List.of("Wi-Fi networks", "HomeNet", "Neighbour Net", "Other", "LAN adapter"), rows());

        row("Wi-Fi networks").performClick();
        // The header row does not open the password field.
        assertEquals(View.GONE, activity.findViewById(R.id.enter_password_layout).getVisibility());

        row("Neighbour Net").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter_password_layout).getVisibility());
        assertEquals("Neighbour Net", ((TextView) activity.findViewById(R.id.wifi_password_header)).getText().toString());
        View connect = activity.findViewById(R.id.homee_setup_main_button_layout);
        // With an empty password nothing is sent. There is no toast and no sheet, and the hub
        // keeps its old SSID, HomeNet.
        connect.performClick();
        HubSession.settle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(sheet());
        assertEquals("HomeNet", settings().getString("wlan_ssid"));

        ((EditText) activity.findViewById(R.id.homee_setup_textlayout_editetxt)).setText("secret");
        connect.performClick();
        waitForFinishScreen();
        // The connecting sheet was shown and is closed by the time the screen finishes.
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_CONNECTING_TITLE), sheetText(R.id.bottomsheet_title));
        assertFalse(sheet().isShowing());
        // The hub stores the SSID URL-encoded.
        assertEquals("Neighbour%20Net", settings().getString("wlan_ssid"));
    }

    @Test
    public void screenConnectsWithStoredLoginAndWithoutSessionShowsSelectionError() throws Exception {
        // Opening still yields all 5 rows with no live session, so the screen connects on its own
        // with the stored login.
        session.app.stoppWebsocketConnection();
        open();
        assertEquals(5, rows().size());
        // Cutting the session again before connecting leads to the selection error toast.
        session.app.stoppWebsocketConnection();
        row("Neighbour Net").performClick();
        ((EditText) activity.findViewById(R.id.homee_setup_textlayout_editetxt)).setText("secret");
        activity.findViewById(R.id.homee_setup_main_button_layout).performClick();
        assertEquals(activity.getString(R.string.ERROR_HOMEEWIFISELECTION_DESCRIPTION), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lanAdapterSheetActivatesLanOrShutsHubDown() throws Exception {
        open();
        row("LAN adapter").performClick();
        // lan_enabled is not set, so the LAN-adapter sheet appears; its secondary button shuts the
        // hub down.
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_TITLE), sheetText(R.id.error_bottomsheet_info_header));
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_SHUTDOWN), sheetText(R.id.homee_setup_backup_button_text));
        sheet().findViewById(R.id.troubleshooting_layout).performClick();
        HubTestSupport.waitUntil(() -> session.hub.state().optInt("shut_down") == 1);
        assertFalse(sheet().isShowing());

        // Logs in again and waits for the WebSocket, which the activate step below uses.
        HubTestSupport.loginAndConnect(session.app);
        HubTestSupport.waitUntil(() -> APICoreCommunication.getAPIReference(activity).websocketHandler.isConnected() == 1);
        row("LAN adapter").performClick();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_ACTIVATE), sheetText(R.id.homee_setup_main_button_text));
        sheet().findViewById(R.id.homee_setup_main_button_layout).performClick();
        waitForFinishScreen();
        assertEquals(1, settings().getInt("lan_enabled"));
    }

    @Test
    public void lanDirectSheetCancelOnlyClosesAndProceedFinishes() throws Exception {
        // With LAN already enabled, the direct-LAN sheet appears instead of the adapter sheet.
        settings().put("lan_enabled", 1);
        open();
        row("LAN adapter").performClick();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_TITLE), sheetText(R.id.error_bottomsheet_info_header));
        sheet().findViewById(R.id.troubleshooting_layout).performClick();
        // Cancel must send nothing and leave the screen open. The settle gives any stray request
        // time to show up.
        HubSession.settle();
        assertFalse(sheet().isShowing());
        assertFalse(activity.isFinishing());

        row("LAN adapter").performClick();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_BUTTON_PROCEED), sheetText(R.id.homee_setup_main_button_text));
        sheet().findViewById(R.id.homee_setup_main_button_layout).performClick();
        waitForFinishScreen();
    }

    @Test
    public void wifiMissingRestartsHub() throws Exception {
        open();
        activity.findViewById(R.id.homee_setup_wifi_missing_layout).performClick();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_WLANMISSING_TITLE), sheetText(R.id.error_bottomsheet_info_header));
        // The secondary button is hidden on this sheet. The main button finishes the screen and
        // asks the hub to restart.
        assertEquals(View.GONE, sheet().findViewById(R.id.troubleshooting_layout).getVisibility());
        sheet().findViewById(R.id.homee_setup_main_button_layout).performClick();
        assertTrue(activity.isFinishing());
        HubTestSupport.waitUntil(() -> session.hub.state().optInt("restart") == 1);
    }
}
