/*
 * Runs the hub WebSocket from a background thread and hands each incoming message back to the main
 * thread. startWebsocketConnection looks up the hub's address for a uid off the caller's thread
 * and then connects the shared websocketHandler with the access token in the URL. deliver runs on
 * the main looper once per message. onCreate registers a notification channel on Android 8 and
 * later.
 */
package com.torvevan.homee.smartphone.application;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;

/**
 * The app's application class. It holds the WebSocket session to the hub: every message goes into
 * APILocalData first and then out as the in-app broadcast of Defines.
 */
public class MyApplication extends Application {

    public void startWebsocketConnection(final String accessToken, final String uid) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The lookup runs on this new thread, not the caller's. Only element 2 of the result
            // is used, as the base address. A null result or an empty address ends the thread
            // without connecting and without any error reported.
            String[] connection = Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(this, uid, "", "homee", "");
            if (connection == null || connection[2].isEmpty()) {
                return;
            }
            // Each message is posted to the main looper, so deliver and the receivers it reaches
            // run on the UI thread in arrival order.
            APICoreCommunication.getAPIReference(this).websocketHandler.connect(
                    connection[2] + "/connection?access_token=" + Functions.encodeUTF(accessToken),
                    message -> main.post(() -> deliver(message)));
        }).start();
    }

    public void stoppWebsocketConnection() {
        APICoreCommunication.getAPIReference(this).websocketHandler.disconnect();
    }

    private void deliver(String message) {
        // The store is updated before the broadcast, so a receiver that reads APILocalData on
        // receipt already sees this message's changes.
        APILocalData.getAPILocalDataReference(this).update(message);
        Intent intent = new Intent(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER);
        intent.putExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE,
                Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD);
        intent.putExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON, message);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; the same string serves as the channel ID
        // and the channel name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new android.app.NotificationChannel(
                    "Push Notifications", "Push Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
