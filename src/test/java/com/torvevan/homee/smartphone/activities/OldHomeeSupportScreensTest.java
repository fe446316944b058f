/*
 * Robolectric tests of the three old-hub web screens against OldHubWebStandIn on a port the system
 * picks. The WebView shadow only records loaded URLs, so each test fetches pages itself with
 * request and calls the WebViewClient callbacks by hand with what a browser would pass.
 * AppSettings is pointed at that port before each test and set back to 441 afterwards, since the
 * expected URLs are built from it. waitForNextScreen and waitForDialog idle the looper until the
 * screen's background work has started an activity or shown a newer dialog.
 */
package com.torvevan.homee.smartphone.activities;

import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.LoginScreenFragmentActivity;
import com.torvevan.homee.smartphone.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.hub.HubStandIn;
import standin.oldhub.OldHubWebStandIn;

/** The old hub's web screens, with their WebViews driven the way the old hub's pages drive them. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeeSupportScreensTest {

    /**
     * The UID passed in the intents and expected on the screens that the create-user screen leads
     * to.
     */
    private static final String UID = "001122AABBCC";
    private OldHubWebStandIn oldHub;
    private String base;

    @Before
    public void startOldHub() throws Exception {
        oldHub = OldHubWebStandIn.start(0);
        // base is the URL the screens are expected to load from, built on the same port written
        // into AppSettings.
        AppSettings.getSettingsRef().setOldHubWebPort(oldHub.port());
        base = "http://127.0.0.1:" + oldHub.port();
    }

    @After
    public void stopOldHub() {
        oldHub.stop();
        AppSettings.getSettingsRef().setOldHubWebPort(441);
    }

    /**
     * A null uid sets no extras at all; a non-null uid always brings homee_ip with it, even when
     * empty.
     */
    private static <T extends Activity> T open(Class<T> screen, String uid, String ip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (uid != null) {
            intent.putExtra("uid", uid).putExtra("homee_ip", ip);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the page's browser would do: one request, no redirects followed. Returns {code, Location, Set-Cookie}. */
    private static String[] request(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of a redirect answer stays readable.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Index 0 is the status code as text, 1 the Location header and 2 Set-Cookie; a missing
        // header comes back null.
        String[] answer = {String.valueOf(c.getResponseCode()), c.getHeaderField("Location"), c.getHeaderField("Set-Cookie")};
        c.disconnect();
        return answer;
    }

    private static Intent waitForNextScreen(Activity activity) {
        // Idles until the screen has queued an activity start, then takes it off the queue; if
        // that never happens, next is null and the assert fails.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static AlertDialog waitForDialog(AlertDialog other) {
        // Compares by identity with the dialog passed in, so it returns only once a different,
        // newer dialog is the latest.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != other);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void wifiPageConfirmOpensLogin() throws Exception {
        OldHomeeSupportConnectToWifiScreen screen = open(OldHomeeSupportConnectToWifiScreen.class, UID, "127.0.0.1");
        WebView web = screen.findViewById(R.id.activity_old_homee_support_connect_to_wifi_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/wlan", page);
        assertEquals("200", request("GET", page, null)[0]);
        // The page must answer 200 before the client is told it finished, and finishing must hide
        // the progress bar.
        client.onPageFinished(web, page);
        assertEquals(View.GONE, screen.findViewById(R.id.activity_old_homee_support_connect_to_wifi_progressbar).getVisibility());

        // Posting the form sets the SSID on the old hub; the redirect's Location path joined to
        // base is the resource the page would load next, and loading it must hide the WebView and
        // show the processing dialog.
        String[] sent = request("POST", page, "ssid=HomeNet&password=secret");
        assertEquals("HomeNet", oldHub.wlanSsid());
        client.onLoadResource(web, base + sent[1]);
        assertEquals(View.GONE, web.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.SETUP_SCREEN_HOMEEWIFI_PROCESSING_ANDROID_HEADER), shadowOf(dialog).getTitle());
        // Confirming opens the login screen and finishes this one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginScreenFragmentActivity.class.getName(), waitForNextScreen(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Drives login through to the update prompt and confirms it; a null cookie keeps the session
     * the web app set, and any other value replaces it.
     */
    private AlertDialog loginAndOpenWebApp(OldHomeeSupportLoginToHomeeAndStartUpdateScreen screen, String cookie) throws Exception {
        WebView web = screen.findViewById(R.id.activity_old_homee_support_login_to_ald_homee_and_start_update_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals(base + "/login", shadowOf(web).getLastLoadedUrl());
        // The login POST must redirect to the callback for user 1; finishing that page makes the
        // screen load the web app for that user.
        String callback = request("POST", base + "/login", "username=owner&password=pw")[1];
        assertEquals(OldHubWebStandIn.CALLBACK + "1", callback);
        client.onPageFinished(web, callback);
        String webApp = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/webapp?user_id=1", webApp);
        String[] page = request("GET", webApp, null);
        // The session cookie is put into CookieManager for the web app URL before the
        // page-finished callback fires.
        CookieManager.getInstance().setCookie(webApp, cookie == null ? page[2] : cookie);
        client.onPageFinished(web, webApp);
        assertEquals(View.GONE, web.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.UPDATE_AVAILABLE_PROMPT_HEADER), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void loginCallbackSessionAndUpdateStartsTheUpdate() throws Exception {
        oldHub.addUser("owner", "pw");
        OldHomeeSupportLoginToHomeeAndStartUpdateScreen screen = open(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class, UID, "127.0.0.1");
        // Waits for the dialog after the update prompt, which must report the started update.
        AlertDialog started = waitForDialog(loginAndOpenWebApp(screen, null));
        assertEquals(screen.getString(R.string.SETTINGS_SCREEN_UPDATE_HEADER), shadowOf(started).getTitle());
        assertEquals(screen.getString(R.string.ERROR_LOGIN_UPDATE), shadowOf(started).getMessage());
        assertTrue(oldHub.updateStarted());
        started.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Its positive button leads back to the new-hub start screen.
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(), waitForNextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void updateRefusedForAStaleSessionLeadsBackToStart() throws Exception {
        oldHub.addUser("owner", "pw");
        OldHomeeSupportLoginToHomeeAndStartUpdateScreen screen = open(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class, UID, "127.0.0.1");
        // An expired session cookie gets the update refused, which also leads back to start and
        // leaves the update unstarted.
        loginAndOpenWebApp(screen, "sessionID=expired");
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(), waitForNextScreen(screen).getComponent().getClassName());
        assertTrue(!oldHub.updateStarted());
    }

    @Test
    public void updateThatCannotReachTheHubLeadsBackToStart() throws Exception {
        OldHomeeSupportLoginToHomeeAndStartUpdateScreen screen = open(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class, UID, "127.0.0.1");
        WebView web = screen.findViewById(R.id.activity_old_homee_support_login_to_ald_homee_and_start_update_webview);
        // Skips the login pages: a session cookie is set and the web app page is reported finished
        // directly.
        CookieManager.getInstance().setCookie(base + "/webapp?user_id=1", "sessionID=abc");
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "/webapp?user_id=1");
        // Port 1 is set once the prompt is up, so confirming the update cannot reach the old hub.
        AppSettings.getSettingsRef().setOldHubWebPort(1);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CreateNewHomeeFirstScreenFragmentActivity.class.getName(), waitForNextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void createdUserLeadsOnByTheHubState() throws Exception {
        // A HubStandIn runs too because the next screen depends on the hub state set for each
        // case.
        HubStandIn hub = HubStandIn.start();
        try {
            // Each case is the hub state, whether the phone is online, and the screen expected
            // next.
            Object[][] cases = {
                    {"initialized", true, OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class},
                    {"initialized", false, OldHomeeSupportConnectToWifiScreen.class},
                    {"wlan_failed", true, OldHomeeSupportConnectToWifiScreen.class},
                    {"uninitialized", true, CreateNewHomeeFirstScreenFragmentActivity.class}};
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The initial network info is kept so that online cases can restore it after an
            // offline case set null.
            android.net.NetworkInfo online = cm.getActiveNetworkInfo();
            // The web app URL is the redirect returned by the initialize POST, and the same URL
            // goes to shouldOverrideUrlLoading in every case.
            String webApp = base + request("POST", base + "/api/1/users/initialize", "username=owner&password=pw")[1];
            for (Object[] c : cases) {
                // The hub state is written while holding the hub's lock, the way hubUser reads it
                // in the create-user tests.
                synchronized (hub) {
                    hub.state().put("state", c[0]);
                }
                shadowOf(cm).setActiveNetworkInfo((Boolean) c[1] ? online : null);
                OldHomeeSupportCreataNewUserScreen screen = open(OldHomeeSupportCreataNewUserScreen.class, UID, "127.0.0.1");
                WebView web = screen.findViewById(R.id.activity_old_homee_support_create_new_user_webview);
                assertEquals(base + "/api/1/users/initialize", shadowOf(web).getLastLoadedUrl());
                // true means the screen takes over the navigation instead of letting the WebView
                // load the page.
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, webApp));
                Intent next = waitForNextScreen(screen);
                // The assert message names the failing case by its state and online flag.
                assertEquals(c[0] + " " + c[1], ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
                // Every next screen except the start screen must carry the uid and the hub IP on.
                if (c[2] != CreateNewHomeeFirstScreenFragmentActivity.class) {
                    assertEquals(UID, next.getStringExtra("uid"));
                    assertEquals("127.0.0.1", next.getStringExtra("homee_ip"));
                }
            }
        } finally {
            hub.stop();
        }
    }

    @Test
    public void eachScreenWithoutHubFinishesAtOnce() {
        for (Class<? extends Activity> screen : java.util.List.of(OldHomeeSupportConnectToWifiScreen.class,
                OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class, OldHomeeSupportCreataNewUserScreen.class)) {
            // A missing uid, and a uid with an empty IP, both make each screen finish at once.
            assertTrue(screen.getSimpleName(), open(screen, null, null).isFinishing());
            assertTrue(screen.getSimpleName(), open(screen, UID, "").isFinishing());
        }
    }
}
