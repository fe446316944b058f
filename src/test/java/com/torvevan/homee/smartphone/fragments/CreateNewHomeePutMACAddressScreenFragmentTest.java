/*
 * Drives the hub ID entry screen through Robolectric against a HubStandIn server whose "state" and
 * "client_mode" fields decide which branch the screen's lookup takes. Each test opens
 * homeeConnectTohomeeWifiFragmentActivity the way the setup button would, enters an ID by typing
 * or through the barcode scanner, and taps the pager's commit button. It then waits for either a
 * queued started activity or a showing popup and checks that result. Most tests set the hub's
 * state through startHub before opening the screen, and tearDown stops the hub. The open-Wi-Fi
 * test instead fakes scan results first and starts the hub only after the phone has joined the
 * hub's network.
 */
package com.torvevan.homee.smartphone.fragments;

import static com.torvevan.homee.smartphone.HubTestSupport.UID;
import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static com.torvevan.homee.smartphone.HubTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.OldHomeeSupportConnectToWifiScreen;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.barcodescanner.CameraFrames;
import com.torvevan.homee.smartphone.fragmentactivity.CreateFirstUserScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeConnectTohomeeWifiFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import standin.hub.HubStandIn;

/** The hub ID screen, typed or scanned, against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreateNewHomeePutMACAddressScreenFragmentTest {
    /**
     * Stays null until a test calls startHub, so tearDown stops a hub only when one was started.
     */
    private HubStandIn hub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so permission checks made while the screen starts
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        if (hub != null) {
            hub.stop();
        }
    }

    /**
     * Starts a fresh hub and overwrites its two status fields, for example ("uninitialized",
     * "initialized") leads to first-user setup with clientMode true.
     */
    private void startHub(String state, String clientMode) throws Exception {
        hub = HubStandIn.start();
        hub.state().put("state", state).put("client_mode", clientMode);
    }

    /** The screen as the welcome screen's setup button opens it. */
    private homeeConnectTohomeeWifiFragmentActivity open() {
        Intent intent = new Intent(app, homeeConnectTohomeeWifiFragmentActivity.class);
        homeeConnectTohomeeWifiFragmentActivity activity =
                Robolectric.buildActivity(homeeConnectTohomeeWifiFragmentActivity.class, intent).setup().get();
        // Drains work posted to the main looper during create, start and resume, so the fragment's
        // views exist before the test types into them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View commitButton(Activity activity) {
        // The commit button sits in the activity's pager layout rather than in the fragment, and
        // its visibility follows whether the ID field holds text.
        return activity.findViewById(R.id.view_pager_non_swipable_with_button_button);
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.fragment_create_new_homee_put_mac_address_edittext)).setText(text);
    }

    /**
     * The commit starts a hub lookup that ends later, so idleUntil must report the condition true;
     * peek leaves the intent queued, and getNext then takes it off so later checks start from an
     * empty queue.
     */
    private static Intent commitAndWaitForNextScreen(Activity activity) {
        commitButton(activity).performClick();
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Commits and waits for the showing popup that holds the header view (a popup queued by an earlier test may show first). */
    private PopupWindow commitAndWaitForPopup(Activity activity, int headerId) {
        commitButton(activity).performClick();
        // All three checks are needed: before any popup exists the latest one is null, it may
        // already be dismissed, or it may be a different layout without headerId.
        assertTrue(idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(headerId) != null));
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void typedIdOfUninitializedHubOpensFirstUserScreen() throws Exception {
        // Both fields "uninitialized" describe a fresh hub outside client mode.
        startHub("uninitialized", "uninitialized");
        homeeConnectTohomeeWifiFragmentActivity activity = open();
        // INVISIBLE, not GONE: the button keeps its space; typing UID shows it, clearing hides it
        // again, and UID is typed once more before committing.
        assertEquals(View.INVISIBLE, commitButton(activity).getVisibility());
        type(activity, UID);
        assertEquals(View.VISIBLE, commitButton(activity).getVisibility());
        type(activity, "");
        assertEquals(View.INVISIBLE, commitButton(activity).getVisibility());
        type(activity, UID);

        Intent next = commitAndWaitForNextScreen(activity);
        assertEquals(CreateFirstUserScreenFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UID, next.getStringExtra("uid"));
        // The default is true, so this check proves the extra was written as false rather than
        // left out.
        assertFalse(next.getBooleanExtra("clientMode", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedIdIsFilledInAndLeadsToClientModeSetup() throws Exception {
        // An uninitialized hub whose client_mode is "initialized"; the commit then sends
        // clientMode true.
        startHub("uninitialized", "initialized");
        homeeConnectTohomeeWifiFragmentActivity activity = open();
        activity.findViewById(R.id.fragment_create_new_homee_put_mac_address_screen_cam_button).performClick();
        // Robolectric records the scanner launch in the for-result queue and in the plain started
        // queue, so the next line can read the plain one too.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Camera permission is granted only now, just before building the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeViewActivity scanner = Robolectric.buildActivity(BarcodeViewActivity.class, scan.intent).setup().get();
        // A frame with no code (null) leaves the scanner open; a frame carrying UID makes it
        // finish with RESULT_OK and the ID in its result intent.
        CameraFrames.feed(scanner, null);
        assertFalse(scanner.isFinishing());
        CameraFrames.feed(scanner, UID);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Hands the scanner's result back through the original request intent, so the ID screen's
        // result handling fills the field and shows the commit button.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(UID, ((EditText) activity.findViewById(R.id.fragment_create_new_homee_put_mac_address_edittext)).getText().toString());
        assertEquals(View.VISIBLE, commitButton(activity).getVisibility());

        Intent next = commitAndWaitForNextScreen(activity);
        assertEquals(CreateFirstUserScreenFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so true here proves the extra was set.
        assertTrue(next.getBooleanExtra("clientMode", false));
    }

    @Test
    public void initializedHubShowsAlreadyEstablishedAndBackLeadsToWelcome() throws Exception {
        // State "initialized" makes the lookup show the already-established warning and start
        // nothing.
        startHub("initialized", "uninitialized");
        homeeConnectTohomeeWifiFragmentActivity activity = open();
        type(activity, UID);
        PopupWindow popup = commitAndWaitForPopup(activity, R.id.popup_warning_header_text);
        assertEquals(activity.getString(R.string.ERROR_HOMEEESTABLISHED_HEADER), text(popup, R.id.popup_warning_header_text));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first back press only dismisses the popup; the second opens the welcome screen and
        // finishes this one.
        activity.onBackPressed();
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hubWithFailedWifiOpensOldHubWifiScreen() throws Exception {
        // State "wlan_failed" routes to the old hub Wi-Fi screen, which receives the ID and the
        // address where the hub answered.
        startHub("wlan_failed", "uninitialized");
        homeeConnectTohomeeWifiFragmentActivity activity = open();
        type(activity, UID);
        Intent next = commitAndWaitForNextScreen(activity);
        assertEquals(OldHomeeSupportConnectToWifiScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(UID, next.getStringExtra("uid"));
        assertEquals("127.0.0.1", next.getStringExtra("homee_ip"));
    }

    @Test
    public void idOfNoHubShowsNoHubFoundPopup() throws Exception {
        startHub("uninitialized", "uninitialized");
        homeeConnectTohomeeWifiFragmentActivity activity = open();
        // An ID other than UID, so the running hub does not match it; the no-hub warning appears
        // and its commit button just closes the popup.
        type(activity, "AABBCCDDEEFF");
        PopupWindow popup = commitAndWaitForPopup(activity, R.id.popup_warning_header_text);
        assertEquals(activity.getString(R.string.ERROR_HOMEEWIFI_HEADER), text(popup, R.id.popup_warning_header_text));
        popup.getContentView().findViewById(R.id.popup_warning_commit_button).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openWifiOfHubInRangeIsJoinedThenFirstUserScreen() throws Exception {
        // No hub is started yet: the screen has to find the hub through the faked Wi-Fi scan.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One open network named after UID (capabilities "[ESS]" only) and one WPA2-secured
        // network, so exactly one hub with open Wi-Fi should be counted.
        shadowOf(wifi).setScanResults(Arrays.asList(network("homee - " + UID, "[ESS]"), network("homee - 0000", "[WPA2-PSK-CCMP][ESS]")));
        homeeConnectTohomeeWifiFragmentActivity activity = open();
        // The fragment's list of hubs with open Wi-Fi is read by reflection, and the test waits
        // until it holds exactly one entry before typing.
        Object found = org.robolectric.util.ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0),
                "foundedHommesWithOpenWifi");
        assertTrue(idleUntil(() -> ((java.util.List<?>) found).size() == 1));

        type(activity, UID);
        PopupWindow popup = commitAndWaitForPopup(activity, R.id.popup_information_header_text);
        assertEquals(activity.getString(R.string.ERROR_HOMEEFOUND_HEADER), text(popup, R.id.popup_information_header_text));
        // Confirming keeps the information popup open and switches it to its progress view with
        // the connecting text.
        popup.getContentView().findViewById(R.id.popup_information_commit_button).performClick();
        assertEquals(activity.getString(R.string.GENERAL_CONNECTING), text(popup, R.id.popup_information_text_below_progressbar_text));

        // The phone joins the hub's network, where the hub answers.
        assertTrue(idleUntil(() -> shadowOf(wifi).getLastEnabledNetwork() != null));
        // The configured SSID carries the surrounding double quotes that WifiConfiguration uses
        // for text SSIDs.
        assertEquals("\"homee - " + UID + "\"", wifi.getConfiguredNetworks().get(0).SSID);
        // Reporting a connection to the hub's SSID and only then starting the hub makes the hub
        // reachable just after the phone joins its network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("homee - " + UID);
        shadowOf(wifi).setConnectionInfo(info);
        startHub("uninitialized", "uninitialized");

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateFirstUserScreenFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(UID, next.getStringExtra("uid"));
    }

    /**
     * Only SSID and capabilities are set; the capabilities string lists the security flags in
     * brackets, as Android reports them.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }
}
