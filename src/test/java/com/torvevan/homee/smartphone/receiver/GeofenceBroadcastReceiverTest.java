/*
 * Tests how geofence transitions become presence reports to the hub and notifications. setUp
 * starts the hub and a session, points the presence URL at the local hub port, and adds a geofence
 * through the geofence screen, checking that it is registered under ID. Tests fire transitions
 * through GeofencingClient.sendTransition and read user 1's "is_present" from the hub state.
 * awaitNotification and newest share the seen list and the newest field, so tests read newest only
 * after awaitNotification has set it. A rejected token, a stopped hub, an error event and an
 * unhandled transition each post the error notification.
 */
package com.torvevan.homee.smartphone.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.GeofenceScreenTest;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import standin.hub.HubStandIn;

/** A geofence transition reports the presence to the hub and notifies. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest {
    /**
     * Request ID of the geofence setUp adds: the hub UID followed by four comma-separated fields.
     */
    private static final String ID = GeofenceScreenTest.UID + ",1,48.1,11.5,100";
    private HubStandIn hub;
    private Application app;
    private SharedPreferences pref;
    private ShadowNotificationManager notifications;
    /**
     * Notifications already handed out by newest(), so each call picks one posted since the
     * previous call.
     */
    private final List<Notification> seen = new java.util.ArrayList<>();
    private Notification newest;

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        app = RuntimeEnvironment.getApplication();
        GeofenceScreenTest.startSession(app);
        // Presence reports go to the local hub; tearDown restores the default URL template.
        AppSettings.getSettingsRef().setPresenceUrl("http://127.0.0.1:" + HubStandIn.PORT);
        pref = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        GeofenceScreenTest.open(app, null).findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingClient.getGeofences().containsKey(ID));
    }

    @After
    public void tearDown() throws Exception {
        // Closes the websocket before the hub stops, then clears the static geofence registry so
        // the next setUp registers ID afresh.
        APICoreCommunication.getAPIReference(app).websocketHandler.disconnect();
        hub.stop();
        GeofencingClient.getGeofences().clear();
        AppSettings.getSettingsRef().setPresenceUrl("https://%s.hom.ee");
    }

    /** Waits (bounded) until count notifications are posted and returns the text of the one posted last. */
    private String awaitNotification(int count) throws Exception {
        HubTestSupport.idleUntil(() -> notifications.getAllNotifications().size() >= count);
        assertEquals(count, notifications.getAllNotifications().size());
        return newest().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Takes the last notification, in the manager's order, not seen before and marks all current
     * ones as seen; if none is new, newest keeps its previous value.
     */
    private Notification newest() {
        for (Notification n : notifications.getAllNotifications()) {
            if (!seen.contains(n)) newest = n;
        }
        seen.addAll(notifications.getAllNotifications());
        return newest;
    }

    /**
     * Read under the hub's lock; null means no report has reached the hub.
     */
    private Object presence() {
        synchronized (hub) {
            return hub.find("user", 1).opt("is_present");
        }
    }

    @Test
    public void enterAndExitReportPresenceAndNotify() throws Exception {
        // Entering reports presence 1 and posts the arrive text on the "Push Notifications"
        // channel, with no actions.
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, ID);
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_ARRIVE), awaitNotification(1));
        assertEquals(1, presence());
        assertEquals("Push Notifications", newest.getChannelId());
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TITLE), newest.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(newest.actions);

        // Leaving then reports 0 and posts the leave text as the second notification.
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, ID);
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_LEAVE), awaitNotification(2));
        assertEquals(0, presence());
        assertTrue(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Push Notifications") != null);
    }

    @Test
    public void switchedOffDirectionReportsWithoutNotification() throws Exception {
        // With the enter push switched off the report still reaches the hub; the 500 ms sleep
        // gives a late notification time to appear before asserting there is none.
        pref.edit().putBoolean("show_presence_enter_push", false).commit();
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, ID);
        HubTestSupport.idleUntil(() -> Integer.valueOf(1).equals(presence()));
        Thread.sleep(500);
        assertEquals(1, presence());
        assertTrue(notifications.getAllNotifications().isEmpty());

        // The switch covers entering only, so leaving still notifies, as the first notification.
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, ID);
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_LEAVE), awaitNotification(1));
    }

    @Test
    public void failedReportOffersRetryWhichReportsAgain() throws Exception {
        String token = pref.getString("access_token", "");
        // An expired token makes the report fail: the error notification carries a retry action
        // and the hub keeps no presence.
        pref.edit().putString("access_token", "expired").commit();
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, ID);
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), awaitNotification(1));
        assertNull(presence());
        Notification.Action retry = newest.actions[0];
        assertEquals(app.getString(R.string.GENERAL_RETRY), retry.title.toString());

        // Sending the retry's pending intent with the token restored reports again and posts the
        // arrive text as the second notification.
        pref.edit().putString("access_token", token).commit();
        retry.actionIntent.send();
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_ARRIVE), awaitNotification(2));
        assertEquals(1, presence());
    }

    @Test
    public void unreachableHubPostsTheErrorNotification() throws Exception {
        // With the hub stopped the report can't reach it; the hub is started again at the end so
        // that tearDown can stop it.
        hub.stop();
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, ID);
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), awaitNotification(1));
        assertEquals(1, newest.actions.length);
        hub = HubStandIn.start();
    }

    @Test
    public void errorEventPostsTheErrorNotification() throws Exception {
        // An intent with a "gms_error_code" extra is treated as an error event: no report, only
        // the error notification.
        new GeofenceBroadcastReceiver().onReceive(app, new Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), awaitNotification(1));
        assertNull(presence());
    }

    @Test
    public void unhandledTransitionPostsTheErrorNotificationWithoutReporting() throws Exception {
        // A dwell transition isn't reported; the 300 ms sleep gives a stray report time to arrive
        // before presence is checked to stay null.
        GeofencingClient.sendTransition(Geofence.GEOFENCE_TRANSITION_DWELL, ID);
        assertEquals(app.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), awaitNotification(1));
        assertEquals(1, newest.actions.length);
        Thread.sleep(300);
        assertNull(presence());
    }
}
