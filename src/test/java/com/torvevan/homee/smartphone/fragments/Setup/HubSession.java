package com.torvevan.homee.smartphone.fragments.Setup;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.application.MyApplication;

import org.robolectric.RuntimeEnvironment;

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
        HubTestSupport.waitUntil(() -> ++rounds[0] >= 5);
    }
}
