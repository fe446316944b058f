// Stand-in for Google Play services location (com.google.android.gms.location.GeofencingClient):
// keeps the geofences added and removed (for the whole process, as the system does) and answers
// success, or fails with `failure` when a test sets it. sendTransition() plays the system's part:
// it sends the geofence's PendingIntent with the transition and the triggering request id as
// fill-in extras, which GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> intents = new LinkedHashMap<>();
    private static Context context;

    GeofencingClient(Context context) {
        GeofencingClient.context = context.getApplicationContext();
    }

    /** When set, addGeofences fails with it and adds nothing (as with location turned off). */
    public static Exception failure;

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (failure != null) return Task.forException(failure);
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            geofences.remove(id);
            intents.remove(id);
        }
        return Task.forResult(null);
    }

    /** The geofences registered now, by request id. */
    public static Map<String, Geofence> getGeofences() {
        return geofences;
    }

    /** The device crosses the geofence with this request id. */
    public static void sendTransition(int transition, String requestId) throws PendingIntent.CanceledException {
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(requestId);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids);
        intents.get(requestId).send(context, 0, fillIn);
    }
}
