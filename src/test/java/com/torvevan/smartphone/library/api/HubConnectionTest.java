/*
 * Each test starts a fresh HubStandIn in setUp and gets the Robolectric application and its
 * APICoreCommunication reference; tearDown closes the WebSocket connection before stopping the
 * hub. Logins go through login(), which keeps every authentification argument fixed except the
 * password, and the reply lines are read with value(). The WebSocket test registers a receiver and
 * starts the socket with a token from a fresh login. It then waits for each broadcast with waitFor
 * before checking APILocalData, because messages arrive only as the looper runs.
 */
package com.torvevan.smartphone.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvevan.homee.smartphone.HubTestSupport.UID;
import static com.torvevan.homee.smartphone.HubTestSupport.idleUntil;
import static com.torvevan.homee.smartphone.HubTestSupport.value;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.hub.HubStandIn;

/** Login, first user and the WebSocket path, through the real classes against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubConnectionTest {
    private HubStandIn hub;
    private MyApplication app;
    private APICoreCommunication api;

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        api = APICoreCommunication.getAPIReference(app);
    }

    @After
    public void tearDown() throws Exception {
        app.stoppWebsocketConnection();
        hub.stop();
    }

    private ArrayList<String> login(String password) {
        // Every login goes to the hub with UID as user admin, with the same fixed arguments; only
        // the password differs between tests.
        return api.authentification(UID, "", "homee", "admin", password, "", "", 7, false);
    }

    @Test
    public void loginGivesTokenAndUserId() {
        ArrayList<String> lines = login("secret");
        assertEquals("200", value(lines, "code"));
        assertTrue(value(lines, "access_token").length() > 10);
        assertEquals(1, Integer.parseInt(value(lines, "user_id")));
        assertNull(api.authentification("FFFFFFFFFFFF", "", "homee", "admin", "secret", "", "", 7, false));
    }

    @Test
    public void wrongPasswordsAreRefusedThenBlocked() throws Exception {
        // Trace with maxFailures 2: a wrong password gives 401 with a wait of 1 in the last line.
        // The right password sent straight after is still refused with 1. After that second has
        // passed, a second wrong password returns hub.blockSeconds. The right password then stays
        // refused with a wait above 0.
        hub.maxFailures = 2;
        ArrayList<String> lines = login("wrong");
        assertEquals("401", value(lines, "code"));
        assertEquals("1", lines.get(lines.size() - 1));
        lines = login("secret");
        assertEquals("401", value(lines, "code"));
        assertEquals("1", lines.get(lines.size() - 1));
        // 1100 ms outlasts the one-second wait reported in the last two replies.
        Thread.sleep(1100);
        lines = login("wrong");
        assertEquals("401", value(lines, "code"));
        assertEquals(hub.blockSeconds, (int) Integer.valueOf(lines.get(lines.size() - 1)));
        lines = login("secret");
        assertEquals("401", value(lines, "code"));
        assertTrue(Integer.valueOf(lines.get(lines.size() - 1)) > 0);
    }

    @Test
    public void uninitializedHubAcceptsOneFirstUser() throws Exception {
        synchronized (hub) {
            hub.state().put("state", "uninitialized");
        }
        // Element [1] of the connection path carries the state the hub reports, here the one just
        // set.
        assertEquals("uninitialized", Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(app, UID, "", "homee", "")[1]);
        assertEquals("code=200", api.createFirstUser("owner", "", "", "", "pw", UID, "homee", 0, 0).get(0));
        // Once a first user exists, a second attempt is refused with 403, and the hub then reports
        // initialized.
        assertEquals("code=403", api.createFirstUser("other", "", "", "", "pw", UID, "homee", 0, 0).get(0));
        assertEquals("initialized", Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(app, UID, "", "homee", "")[1]);
        // The user created by createFirstUser can log in with its own password.
        assertEquals("200", value(api.authentification(UID, "", "homee", "owner", "pw", "", "", 7, false), "code"));
    }

    @Test
    public void hubChangeArrivesAsBroadcastAndInLocalData() throws Exception {
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                assertEquals(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD,
                        intent.getStringExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE));
                received.add(intent.getStringExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
            }
        };
        // Registered before the socket starts, so the first message after connecting is caught;
        // RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
        ContextCompat.registerReceiver(app, receiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        app.startWebsocketConnection(value(login("secret"), "access_token"), UID);
        waitFor(received, 1);
        // By the time the first broadcast is seen, APILocalData already holds attribute 11 with
        // the hub's starting value 20.5.
        assertEquals(1, api.getWebsocketMessageType(received.get(0)));
        APILocalData data = APILocalData.getAPILocalDataReference(app);
        assertEquals(20.5f, data.getAttribute(11).getCurrentValue(), 0.001f);

        // A value change made on the hub reaches the client as the second message and updates
        // attribute 11 in the local data, which stays on node 1.
        hub.setAttributeValue(11, 22.5);
        waitFor(received, 2);
        assertEquals(13, api.getWebsocketMessageType(received.get(1)));
        assertEquals(22.5f, data.getAttribute(11).getCurrentValue(), 0.001f);
        assertEquals(1, data.getAttribute(11).getNodeID());

        // The settings answer also comes over the socket, as the third broadcast; its time zone is
        // compared after Functions.decodeUTF.
        api.getHomeeSettings(false);
        waitFor(received, 3);
        assertEquals(19, api.getWebsocketMessageType(received.get(2)));
        assertNotNull(data.getHomeeSettings());
        assertEquals("Europe/Berlin", Functions.decodeUTF(data.getHomeeSettings().getTimeZone()));
    }

    private static void waitFor(List<String> received, int count) {
        // Fails the test when idleUntil gives up before count messages have been received.
        assertTrue(idleUntil(() -> received.size() >= count));
    }
}
