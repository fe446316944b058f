/*
 * Handles the notification's Retry action by sending the user's presence to the hub's presence
 * endpoint again, then reports the outcome. The request data comes from two intent extras. The
 * user ID and hub uid come from the comma-separated request ID, and the access token from the
 * app's shared preferences. The HTTP call and the notification run on a new background thread, and
 * a GeofenceBroadcastReceiver instance is used only to post the notification.
 */
package com.torvevan.homee.smartphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.settings.AppSettings;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Retry action of the presence error notification: sends the presence of "geofence_id"
 * ("uid,userID,lat,lng,radius") and "enter" again and notifies as GeofenceBroadcastReceiver does.
 */
public class GeofenceActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final GeofenceBroadcastReceiver notifier = new GeofenceBroadcastReceiver();
        notifier.requestID = intent.getStringExtra("geofence_id");
        notifier.enter = intent.getBooleanExtra("enter", false);
        // Index 0 is the hub uid that fills the URL format and index 1 the user ID in the path.
        final String[] ids = notifier.requestID.split(",");
        final SharedPreferences pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // onReceive runs on the main thread, where Android forbids network calls, so the request
        // runs on its own thread.
        new Thread(() -> {
            // The uid fills the %s of the presence format, and "/api/v2/users/7?is_present=1" is
            // then added for user 7 arriving.
            String url = String.format(AppSettings.getSettingsRef().getPresenceUrl(), ids[0])
                    + "/api/v2/users/" + ids[1] + "?is_present=" + (notifier.enter ? 1 : 0);
            // The stored access_token is sent as the Cookie header, and the presence change is a
            // PUT with an empty form body.
            Request request = new Request.Builder().header("Cookie", pref.getString("access_token", ""))
                    .url(url).put(new FormBody.Builder().build()).build();
            // Stays 0 when the call throws, which sends the flow into the error branch below.
            int code = 0;
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                code = response.code();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String title = context.getString(R.string.NOTIFICATION_GEOFENCE_TITLE);
            // Any answer other than 200 shows the retry error again, whatever the push preferences
            // say; a success notice needs both the general switch and the one for this direction,
            // and each defaults to on.
            if (code != 200) {
                notifier.sendNotification(title, context.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), context);
            } else if (pref.getBoolean("show_presence_push", true)
                    && pref.getBoolean(notifier.enter ? "show_presence_enter_push" : "show_presence_exit_push", true)) {
                notifier.sendNotification(title, context.getString(notifier.enter
                        ? R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_ARRIVE : R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_LEAVE), context);
            }
        }).start();
    }
}
