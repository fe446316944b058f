/*
 * Drives the handover screen end to end under Robolectric against HubStandIn and, where needed,
 * HandoverServiceStandIn. Each test first seeds the hub's JSON state, then logs in through
 * APICoreCommunication and the WebSocket so APILocalData holds that state, then opens
 * SettingsHandoverFragmentActivity from the settings row. The six checklist images are read back
 * as a string of '+', '-' or '?', snackbars are matched by text, and the hub's state is read under
 * its lock to confirm what the app changed. @After closes the WebSocket, stops both servers and
 * writes back the default handover base URL, so later tests start from the same settings.
 */
package com.torvevan.homee.smartphone.fragments.Settings;

import static com.torvevan.homee.smartphone.HubTestSupport.snackbars;
import static com.torvevan.homee.smartphone.HubTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SettingsScreen;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Settings.SettingsHandoverFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Settings.SettingsHomeeVersionFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.WebsocketQueueHandler;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.handover.HandoverServiceStandIn;
import standin.hub.HubStandIn;

/** The installer hands the hub over to the customer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHandoverFragmentTest {

    /**
     * Hub uid used for login and the WebSocket. The service records a handover as the lower-cased
     * uid plus "/" plus the customer number ("001122aabbcc/123456"). Passing this uid as the known
     * MAC is what makes the service accept the handover.
     */
    private static final String UID = "001122AABBCC";
    /**
     * Order of the checklist images. checks() turns position i into character i, so "+-----" means
     * only the first image (app online) shows the connected drawable.
     */
    private static final int[] CHECKS = {R.id.fragment_settings_handover_app_online_image, R.id.fragment_settings_handover_all_devices_image,
            R.id.fragment_settings_handover_all_Homeegrams_image, R.id.fragment_settings_handover_all_groups_image,
            R.id.fragment_settings_handover_new_user_image, R.id.fragment_settings_handover_update_image};
    private HubStandIn hub;
    private HandoverServiceStandIn service;
    /**
     * Robolectric's application, which login() casts to MyApplication to start the WebSocket.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startHub() throws Exception {
        // A fresh hub for each test, so state seeded by one test never reaches another.
        hub = HubStandIn.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected and mobile data as disconnected, so the app sees the phone
        // online over Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    /** A network as the platform reports it (with its type name, which Robolectric's defaults lack). */
    private static NetworkInfo network(int type, String name, boolean connected) {
        // The same flag sets both the detailed state and the coarse state, so a network is either
        // fully CONNECTED or fully DISCONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance takes no type name, so the private mTypeName field is written directly;
        // getTypeName() then returns "WIFI" or "MOBILE".
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @After
    public void stopAll() throws Exception {
        // Closes the app's WebSocket before the hub it talks to is stopped.
        APICoreCommunication.getAPIReference(app).websocketHandler.disconnect();
        hub.stop();
        // Only tests that called startService have a service; the checklist test runs without one.
        if (service != null) {
            service.stop();
        }
        // AppSettings is reached through a shared reference, so the URL set by startService would
        // otherwise carry into later tests.
        AppSettings.getSettingsRef().setHandoverBaseUrl("https://grid-api.example:8088");
    }

    private void startService(String knownMac) throws Exception {
        // The service holds a single known MAC. Any other hub uid is refused, as
        // refusedHandoverLeavesTheHubAsItIs relies on.
        service = HandoverServiceStandIn.start(0, "api_user", "API_PASSWORD", List.of(knownMac));
        AppSettings.getSettingsRef().setHandoverBaseUrl(service.baseUrl());
    }

    /** The hub as the new40 installer leaves it: 4 devices, 2 homeegrams and a group of the installer (user 3), a customer (user 1). */
    private void installerHasSetUpTheHub() throws Exception {
        // Every read or write of hub.state() in this class is done while holding the hub's lock.
        synchronized (hub) {
            JSONObject s = hub.state();
            s.getJSONObject("settings").put("lan_enabled", 1);
            // User 3 starts with role 1. The successful handover is detected when this becomes 5,
            // and a refused one must leave it at 1. Its homee_name is what the hub name and user 1
            // receive afterwards.
            s.getJSONArray("users").put(new JSONObject().put("id", 3).put("username", "new40").put("password", "new4000")
                    .put("role", 1).put("type", 1).put("access", 1).put("homee_name", "Customer%20Home"));
            // Push notifications start off for user 1, so the later assertion of 1 shows the
            // handover turned them on.
            hub.find("user", 1).put("api_push_notifications", 0);
            JSONArray nodes = s.getJSONArray("nodes");
            nodes.put(new JSONObject().put("id", 3).put("name", "Door").put("attributes", new JSONArray()));
            nodes.put(new JSONObject().put("id", 4).put("name", "Window").put("attributes", new JSONArray()));
            // Runs over every node, including those already on the hub, so all of them belong to
            // user 3.
            for (int i = 0; i < nodes.length(); i++) {
                nodes.getJSONObject(i).put("owner", 3);
            }
            s.getJSONArray("homeegrams").put(new JSONObject().put("id", 2).put("name", "Good%20night"));
            // Index 0 is the homeegram the hub already had and index 1 is the one just added, so
            // both belong to user 3.
            s.getJSONArray("homeegrams").getJSONObject(0).put("owner", 3);
            s.getJSONArray("homeegrams").getJSONObject(1).put("owner", 3);
            s.getJSONArray("groups").getJSONObject(0).put("owner", 3);
        }
    }

    /** Logs in as the app does and opens the WebSocket session; the hub's data is then in APILocalData. */
    private SharedPreferences login(String user, String password) throws Exception {
        // Real login call; the returned lines are searched for access_token and user_id by
        // HubTestSupport.value.
        ArrayList<String> lines = APICoreCommunication.getAPIReference(app).authentification(UID, "", "", user, password, "", "", 0, false);
        String token = HubTestSupport.value(lines, "access_token");
        // commit() writes synchronously, so token, user id and password are stored before the
        // WebSocket starts. The tests later watch "password" disappear as a sign of logout.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("access_token", token)
                .putString("user_id", HubTestSupport.value(lines, "user_id")).putString("password", password).commit();
        ((MyApplication) app).startWebsocketConnection(token, UID);
        // More than one user means the session's user list has arrived, so APILocalData is filled
        // before any screen is built.
        waitUntil(() -> APILocalData.getAPILocalDataReference(app).getUsers().size() > 1);
        return app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** Opens the handover from the settings row, as the app does, and waits for the hub's update answer. */
    private SettingsHandoverFragmentActivity openHandover(SettingsScreen settings) throws Exception {
        ((ViewGroup) SettingsScreen.handoverButtonLayout).getChildAt(0).performClick();
        // The settings row only starts an intent; the handover activity is then built from that
        // same intent so any extras arrive.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsHandoverFragmentActivity.class.getName(), intent.getComponent().getClassName());
        SettingsHandoverFragmentActivity screen = Robolectric.buildActivity(SettingsHandoverFragmentActivity.class, intent).setup().get();
        // checks() reads every image's background, so it must not run before the last image has
        // one.
        waitUntil(() -> screen.findViewById(R.id.fragment_settings_handover_update_image).getBackground() != null);
        return screen;
    }

    private static String checks(SettingsHandoverFragmentActivity screen) {
        StringBuilder s = new StringBuilder();
        for (int id : CHECKS) {
            // The shadow knows which resource a drawable came from: connected gives '+', cancel
            // gives '-', and anything else gives '?'.
            int drawn = shadowOf(((ImageView) screen.findViewById(id)).getBackground()).getCreatedFromResId();
            s.append(drawn == R.drawable.connected ? '+' : drawn == R.drawable.cancel ? '-' : '?');
        }
        return s.toString();
    }

    private static boolean snackbarShows(SettingsHandoverFragmentActivity screen, String text) {
        for (TextView view : snackbars(screen)) {
            // Substring match, so a short marker such as "(1)" is found inside a longer message.
            if (view.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void commitCustomerNumber(SettingsHandoverFragmentActivity screen, String number) {
        ((TextView) screen.findViewById(R.id.activity_settings_homee_name_row_edittext)).setText(number);
        screen.findViewById(R.id.edittextcommitbutton).performClick();
        // Runs what the commit click posted to the main looper, so visibility and snackbars are
        // settled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handoverWithAllChecksGreenHandsTheHubToTheCustomer() throws Exception {
        installerHasSetUpTheHub();
        startService(UID);
        SharedPreferences pref = login("new40", "new4000");
        // new40NodeIDs is static. Putting node 3 in it lets the later isEmpty assertion show that
        // the handover cleared it.
        WebsocketQueueHandler.new40NodeIDs.add(3);
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        SettingsHandoverFragmentActivity screen = openHandover(settings);
        assertEquals("++++++", checks(screen));
        waitUntil(() -> snackbarShows(screen, screen.getString(R.string.UPDATE_NONEAVAILABLE)));

        // Six digits are accepted, and with every check green the handover button layout becomes
        // visible.
        commitCustomerNumber(screen, "123456");
        View handoverLayout = screen.findViewById(R.id.activity_settings_handover_button_layout);
        assertEquals(View.VISIBLE, handoverLayout.getVisibility());
        screen.findViewById(R.id.activity_settings_handover_button).performClick();
        // The hub applies the handover asynchronously; user 3's role changing to 5 is the first
        // sign it ran.
        waitUntil(() -> {
            synchronized (hub) {
                return hub.find("user", 3).optInt("role") == 5;
            }
        });
        waitUntil(() -> snackbarShows(screen, "(1)"));
        // Exactly one handover reached the service, keyed by the lower-cased uid and the committed
        // number.
        assertEquals(List.of("001122aabbcc/123456"), service.handovers());
        synchronized (hub) {
            JSONObject hubSettings = hub.state().getJSONObject("settings");
            assertEquals("de", hubSettings.getString("language"));
            assertEquals("Customer%20Home", hubSettings.getString("name"));
            assertEquals("Customer%20Home", hub.find("user", 1).getString("homee_name"));
            assertEquals(1, hub.find("user", 1).getInt("api_push_notifications"));
        }
        // After success, both the button on this screen and the settings row that opened it are
        // hidden.
        assertEquals(View.GONE, handoverLayout.getVisibility());
        assertEquals(View.GONE, SettingsScreen.handoverButtonLayout.getVisibility());
        assertTrue(WebsocketQueueHandler.new40NodeIDs.isEmpty());
        waitUntil(() -> !pref.contains("password"));

        View logout = screen.findViewById(R.id.activity_settings_handover_logout_button_layout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        screen.findViewById(R.id.activity_settings_handover_logout_button).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The empty-string default makes this pass whether the token was cleared or removed.
        assertEquals("", pref.getString("access_token", ""));
        waitUntil(() -> {
            synchronized (hub) {
                // optInt defaults to 1, so a hub that never received wlan_enabled keeps the wait
                // going rather than passing.
                return hub.state().optJSONObject("settings").optInt("wlan_enabled", 1) == 0;
            }
        });
    }

    @Test
    public void checklistFollowsTheHubDataAndBlocksTheHandover() throws Exception {
        synchronized (hub) {
            // Makes the hub report a newer version, so the update check fails and the
            // update-available snackbar appears.
            hub.state().put("latest_version", "2.32.0");
        }
        // No installer setup and no service here, so only the app-online check can be green.
        login("admin", "secret");
        SettingsHandoverFragmentActivity screen = openHandover(Robolectric.buildActivity(SettingsScreen.class).setup().get());
        assertEquals("+-----", checks(screen));
        waitUntil(() -> snackbarShows(screen, screen.getString(R.string.UPDATE_AVAILABLE_NOTIFICATION)));

        TextView ok = null;
        // Finds the action button inside the snackbar whose text matches; if several match, the
        // last one wins.
        for (TextView text : snackbars(screen)) {
            if (text.getText().toString().equals(screen.getString(R.string.UPDATE_AVAILABLE_NOTIFICATION))) {
                ok = ((View) text.getParent()).findViewById(R.id.snackbar_action);
            }
        }
        assertNotNull(ok);
        ok.performClick();
        assertEquals(SettingsHomeeVersionFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Five digits are rejected with the German customer-number error snackbar.
        commitCustomerNumber(screen, "12345");
        waitUntil(() -> snackbarShows(screen, "Bitte überprüfe die Kundennummer"));
        commitCustomerNumber(screen, "123456");
        // A valid number still does not show the button while any check is red.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_settings_handover_button_layout).getVisibility());
    }

    @Test
    public void refusedHandoverLeavesTheHubAsItIs() throws Exception {
        installerHasSetUpTheHub();
        // The service knows another MAC, so this hub's uid is refused.
        startService("0011223344FF");
        SharedPreferences pref = login("new40", "new4000");
        SettingsHandoverFragmentActivity screen = openHandover(Robolectric.buildActivity(SettingsScreen.class).setup().get());
        commitCustomerNumber(screen, "123456");
        screen.findViewById(R.id.activity_settings_handover_button).performClick();
        waitUntil(() -> snackbarShows(screen, "(8)"));
        // Nothing was recorded, and user 3's role and the default hub name "Home" are unchanged.
        assertTrue(service.handovers().isEmpty());
        synchronized (hub) {
            assertEquals(1, hub.find("user", 3).getInt("role"));
            assertEquals("Home", hub.state().getJSONObject("settings").getString("name"));
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_settings_handover_button_layout).getVisibility());
        // The password stays stored after a refusal. Only the explicit logout below removes it.
        assertTrue(pref.contains("password"));
        screen.findViewById(R.id.activity_settings_handover_logout_button).performClick();
        waitUntil(() -> !pref.contains("password"));
    }
}
