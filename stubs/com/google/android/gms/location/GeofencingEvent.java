// Stand-in for Google Play services location (com.google.android.gms.location.GeofencingEvent):
// reads the transition and the triggering request ids that the stand-in GeofencingClient puts into
// the PendingIntent's Intent. An Intent with the error code extra ("gms_error_code", as Play
// services sends it) is an error event: no transition and no triggering geofences (null).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "standin.geofencing.transition";
    static final String EXTRA_REQUEST_IDS = "standin.geofencing.request_ids";
    static final String EXTRA_ERROR = "gms_error_code";

    private final int transition;
    private final int errorCode;
    private final List<Geofence> triggering;

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        List<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        triggering = ids == null ? null : new ArrayList<>();
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            Geofence known = GeofencingClient.getGeofences().get(id);
            triggering.add(known != null ? known : new Geofence.Builder().setRequestId(id)
                    .setCircularRegion(0, 0, 1).setTransitionTypes(transition).build());
        }
    }

    /** Null for an Intent that carries no geofencing event. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent != null && (intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR)) ? new GeofencingEvent(intent) : null;
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
