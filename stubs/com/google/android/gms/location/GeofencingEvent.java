// Stand-in for Google Play services location (com.google.android.gms.location.GeofencingEvent):
// reads the transition and the triggering request ids that the stand-in GeofencingClient puts into
// the PendingIntent's Intent. The stand-in never reports an error.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "standin.geofencing.transition";
    static final String EXTRA_REQUEST_IDS = "standin.geofencing.request_ids";

    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        for (String id : intent.getStringArrayListExtra(EXTRA_REQUEST_IDS)) {
            Geofence known = GeofencingClient.getGeofences().get(id);
            triggering.add(known != null ? known : new Geofence.Builder().setRequestId(id)
                    .setCircularRegion(0, 0, 1).setTransitionTypes(transition).build());
        }
    }

    /** Null for an Intent that carries no geofencing event. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TRANSITION) ? new GeofencingEvent(intent) : null;
    }

    public boolean hasError() {
        return false;
    }

    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
