package com.torvevan.homee.smartphone.fragments.Setup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.hub.HubStandIn;

/** The hub stand-in plus a login to it, stored in MyPrefsFile as the login screens store it. */
class HubSession {
    static final String UID = "001122AABBCC";
    final HubStandIn hub;
    final MyApplication app;

    HubSession() throws Exception {
        hub = HubStandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        AppSettings.getSettingsRef().setIsSimulationMode(false);
        APILocalData.getAPILocalDataReference(app).setHomeeSettingsLocal(null);
    }

    String login() {
        String token = "";
        for (String line : APICoreCommunication.getAPIReference(app).authentification(UID, "", "homee", "admin", "secret", "", "", 7, false)) {
            if (line.startsWith("access_token=")) {
                token = line.substring("access_token=".length());
            }
        }
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("access_token", token).putString("uid", UID).commit();
        return token;
    }

    /** Logs in and opens the WebSocket session; returns once the hub's data has arrived. */
    void connect() {
        app.startWebsocketConnection(login(), UID);
        waitUntil(() -> APILocalData.getAPILocalDataReference(app).getHomeeSettings() != null);
    }

    void stop() throws Exception {
        app.stoppWebsocketConnection();
        hub.stop();
    }

    /** Gives the hub and the main looper about half a second, for checks that nothing happened. */
    static void settle() {
        int[] rounds = {0};
        waitUntil(() -> rounds[0]++ == 4);
    }

    /** Runs the main looper (its clock included) until the condition holds, at most about 15 s. */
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
