package com.torvevan.homee.smartphone.fragments.Setup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.application.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.hub.HubStandIn;

/** The hub stand-in with the app logged in and connected, as after the login screens. */
class HubSession {
    static final String UID = HubTestSupport.UID;
    final HubStandIn hub;
    final MyApplication app;

    HubSession() throws Exception {
        hub = HubStandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        HubTestSupport.loginAndConnect(app);
    }

    void stop() throws Exception {
        app.stoppWebsocketConnection();
        hub.stop();
    }

    /** Gives the hub and the main looper about half a second, for checks that nothing happened. */
    static void settle() {
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] >= 5);
    }

    /** Runs the main looper, its clock included, until the condition holds (at most about 15 s). */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
