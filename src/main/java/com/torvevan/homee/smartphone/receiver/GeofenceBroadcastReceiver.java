package com.torvevan.homee.smartphone.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports arrival or departure at a geofence by sending a PUT with is_present to the user's
 * endpoint, then posts a notification. The fields carry state from onReceive to the worker thread
 * that httpPut starts.
 */
public class GeofenceBroadcastReceiver  extends BroadcastReceiver {

    /**
     * Decides both the is_present value (1 or 0) and which of showEnter and showExit gates the
     * success notification.
     */
    boolean enter = false;
    boolean error = false;
    String notificationText = "";
    String accessToken = "";
    String requestID = "";
    /**
     * Set to 0 on every onReceive and to 1 before the second httpPut round, so a non-200 reply
     * gets at most one more round.
     */
    int connectionAttempt;
    SharedPreferences pref;

    boolean showNotification;
    boolean showEnter;
    boolean showExit;

    @Override
    public void onReceive(Context context, Intent intent) {
        // make an reset here
        connectionAttempt = 0;
        // This preferences file holds the access token and the three presence notification
        // switches read below.
        pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // get the geofencing event out of the intent
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On an error, only the status text is logged and the error notification is sent instead
        // of the request.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceStatusCodes
                    .getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e("BroadCastReceiver",errorMessage);
            error = true;
        }

        // get the transition type and the triggered Geofences
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        String homeeID = "";
        String userID = "";


        // Only the first triggering geofence is used. Its request ID must hold a comma, or reading
        // index 1 throws. For example, "abc,7" gives homeeID "abc" and userID "7".
        if(triggeringGeofences != null && triggeringGeofences.size() > 0) {
            requestID = triggeringGeofences.get(0).getRequestId();

            // get the content of the requestID
            String[] requestIdParts = requestID.split(",");
            // The first part becomes the host prefix of the URL and the second becomes the user
            // path segment.
            homeeID = requestIdParts[0];
            userID = requestIdParts[1];
        }

        // All three switches count as on when the key is absent.
        showNotification = pref.getBoolean("show_presence_push",true);
        showEnter = pref.getBoolean("show_presence_enter_push",true);
        showExit = pref.getBoolean("show_presence_exit_push",true);


        // everytime the geogence event is triggered, check the type and trigger the rest api
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            enter = true;
            notificationText = context.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_ARRIVE);

        } else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            enter = false;
            notificationText = context.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_SUCCESS_LEAVE);
        } else {
            // error
            Log.e("error","geofence receiver");
            error = true;
        }

        if(!error) {
            // start a thread with the rest api request
          httpPut(homeeID, userID, context);
        } else {
            // send a notification that there was an error
            sendNotification(context.getString(R.string.NOTIFICATION_GEOFENCE_TITLE), context.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), context);
        }

    }

    /**
     * Runs the request on a new thread, since Android forbids network calls on the main thread.
     * The stored token is sent unchanged as the Cookie header value.
     */
    private void httpPut(final String homeeID, final String userID, final Context context) {
        if(pref.contains("access_token")){
            accessToken = pref.getString("access_token","");
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();

                // For example, entering gives "?is_present=1" and leaving gives "?is_present=0".
                int enterInt = enter ? 1:0 ;
                String   putUrl =String.format(AppSettings.getSettingsRef().getPresenceUrl(), homeeID)+"/api/v2/users/" +userID+ "?is_present="+enterInt;

                // The body is empty because the presence state travels in the query string.
                // OkHttp's put() still requires a body object.
                FormBody formBody = new FormBody.Builder()
                        .build();
                Request request = new Request.Builder()
                        .header("Cookie",accessToken)
                        .url(putUrl)
                        .put(formBody)
                        .build();

                Response response = null;
                try {
                     response = client.newCall(request).execute();

                } catch (Exception e) {
                    e.printStackTrace();

                }

                // make a retry when the first attempt failed
                try {
                    if(response == null || response.code() != 200) {
                        if(response != null) response.close();
                        response = client.newCall(request).execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Only code 200 counts as success. Any other code leads to one further httpPut
                // round, and after that to the error notification.
                try{
                    // check the return value if it was successful
                    if(response != null && response.code() == 200){
                        // successful request
                        String title = context.getString(R.string.NOTIFICATION_GEOFENCE_TITLE);

                        // only show enter or leave if it is true
                        if(showNotification) {
                            // A success notification needs both the master switch and the switch
                            // for this direction.
                            if(enter && showEnter) {
                                sendNotification(title, notificationText, context);
                            } else if (!enter && showExit) {
                                sendNotification(title, notificationText, context);
                            }
                        }

                    } else {
                        // The second round starts its own thread. There, connectionAttempt is
                        // already 1, so a second failure posts the error notification with the
                        // retry action.
                        if(connectionAttempt == 0){
                            connectionAttempt = 1;
                            httpPut(homeeID, userID, context);
                        } else {
                            // send notification that there was an error
                            sendNotification(context.getString(R.string.NOTIFICATION_GEOFENCE_TITLE), context.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY), context);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(response != null) response.close();
            }
        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Posts a notification. The retry action is added only when desc is the geofence error text.
     */
    public void sendNotification(String title, String desc, Context context) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "Push Notifications");

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The first value is the delay before vibrating, so this waits 300 ms and then vibrates
        // for 300 ms.
        long[] vibrate = new long[] { 300, 300};

        // nextInt(1000001) gives 0 to 1000000, so IDs fall between 65 and 1000065. This keeps
        // successive notifications from usually replacing each other.
        int notificationId = 65 + (new Random()).nextInt(1000001);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        PendingIntent actionPendingIntent = null;
        // The text itself picks the variant, compared case-insensitively. Changing the error
        // string resource changes both this check and what callers pass.
        if(desc.equalsIgnoreCase(context.getString(R.string.NOTIFICATION_GEOFENCE_TEXT_ERROR_RETRY))){
            // if it failed again, create a action button to make a new request
            // put the geofence id in
            Intent retryIntent = new Intent(context, GeofenceActionReceiver.class);
            // The geofence request ID and direction let GeofenceActionReceiver repeat the same
            // request.
            retryIntent.putExtra("geofence_id",requestID);
            retryIntent.putExtra("enter",enter);
            // Request code 1 with FLAG_UPDATE_CURRENT means all retry actions share one
            // PendingIntent. The latest extras replace the earlier ones, even for notifications
            // already shown.
            actionPendingIntent = PendingIntent.getBroadcast(
                    context, 1, retryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The light blinks white, 700 ms on and 8000 ms off.
        notificationBuilder.setContentTitle(title)
                .setContentText(desc)
                .setLights(Color.WHITE, 700, 8000)
                .setVibrate(vibrate)
                .setSmallIcon(R.drawable.notificationbaricon_1)
                .setSound(alarmSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc));

        if(actionPendingIntent != null){
            notificationBuilder.addAction(R.drawable.notificationbaricon_1, context.getString(R.string.GENERAL_RETRY),actionPendingIntent);
        }

        if (notificationManager != null) {
            // getActiveNotifications exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                for (StatusBarNotification notification : notifications) {
                    if (notification != null) {
                        if (notification.getTag() != null) {

                            if (notification.getTag().equals("1")) {
                                notificationManager.cancel(notification.getId());
                            }
                        }
                    }
                }
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

    }

}
