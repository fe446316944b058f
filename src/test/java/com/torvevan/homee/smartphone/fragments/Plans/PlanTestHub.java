/*
 * Sets up one test's hub and app connection, and records the payload of each websocket
 * notification broadcast the app sends, so tests can count messages that arrive after a mark. The
 * constructor starts the hub, registers the receiver and only then logs in. It returns once the
 * first message has arrived, and stop must run in tearDown. The static waits drive Robolectric's
 * main looper, which is where the broadcasts are delivered into messages.
 */
package com.torvevan.homee.smartphone.fragments.Plans;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.helperclasses.Defines;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.hub.HubStandIn;

/** Starts the hub stand-in, logs in and connects the app (HubTestSupport); collects the hub's messages. */
public class PlanTestHub {
    public final HubStandIn hub;
    public final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main thread. Tests read it after idling the looper and mark
     * positions by its size.
     */
    public final List<String> messages = new ArrayList<>();

    public PlanTestHub() throws Exception {
        // The framework's clock (DateUtils.isToday) is Robolectric's; set it to the real time the app's Calendar reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        hub = HubStandIn.start();
        // Registered before loginAndConnect so the first message after connecting is not missed;
        // the constructor then waits for exactly that one.
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
            }
        }, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        HubTestSupport.loginAndConnect(app);
        waitFor(() -> messages.size() == 1);
    }

    public void stop() throws Exception {
        app.stoppWebsocketConnection();
        hub.stop();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Fails the test when the condition does not become true within idleUntil's wait.
        assertTrue(HubTestSupport.idleUntil(condition));
    }

    /** Lets in-flight messages arrive, for checks that nothing came. */
    public static void settle() throws InterruptedException {
        // Six rounds of running the main looper and sleeping 50 ms give about 300 ms for messages
        // to arrive and be handled.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Messages of the given type that came after the first `after` ones. */
    public List<String> messagesOfType(int type, int after) {
        List<String> found = new ArrayList<>();
        // subList starts at index after, so the first after messages are skipped; an after larger
        // than the list's size throws.
        for (String m : messages.subList(after, messages.size())) {
            if (APICoreCommunication.getAPIReference(app).getWebsocketMessageType(m) == type) {
                found.add(m);
            }
        }
        return found;
    }

    /** Stores hourly prices of the hub's price attribute (id 100) for the day `offset` days from today. */
    public void storeDayPrices(int offset, float... prices) throws Exception {
        // Sets today's date to 00:00:00 in the default zone. Milliseconds stay set, but the
        // division to seconds below drops them.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, offset);
        synchronized (hub) {
            JSONObject histories = hub.state().getJSONObject("attribute_history");
            // Appends to any points already stored, so prices for several days build up in the one
            // history.
            JSONArray points = histories.optJSONArray("100") != null ? histories.getJSONArray("100") : new JSONArray();
            for (int h = 0; h < prices.length; h++) {
                // Hour h is stored at the day's midnight in seconds plus h * 3600. For example, h
                // = 14 lands 50400 s after midnight.
                points.put(new JSONObject().put("time", day.getTimeInMillis() / 1000 + h * 3600L).put("value", prices[h]));
            }
            histories.put("100", points);
        }
    }
}
