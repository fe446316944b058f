/*
 * Robolectric tests of GeofenceScreen on top of a HubStandIn session. setUp starts the hub, logs
 * in, grants the location permissions and seeds a GPS fix at 48.1, 11.5. Each test then opens the
 * screen through open, reads its map through map, and checks the circle, the markers, the slider
 * label, the registered geofence and the saved preferences. GeofencingClient keeps its geofences
 * and its failure field statically, so tearDown must reset them or the next test inherits them.
 * startSession, open and map are public and static, so they need no test instance.
 */
package com.torvevan.homee.smartphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.hub.HubStandIn;

/** The presence geofence is set on the map, with the radius slider and the notification switches. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceScreenTest {
    /**
     * The same UID HubTestSupport uses; it is the first field of every geofence id these tests
     * expect.
     */
    public static final String UID = HubTestSupport.UID;
    private HubStandIn hub;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The hub starts first because startSession connects to it.
        hub = HubStandIn.start();
        app = RuntimeEnvironment.getApplication();
        startSession(app);
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects the socket before the hub stops, then resets the static geofence map, the
        // injected failure and the presence URL, so no test sees another's leftovers.
        APICoreCommunication.getAPIReference(app).websocketHandler.disconnect();
        hub.stop();
        GeofencingClient.getGeofences().clear();
        GeofencingClient.failure = null;
        AppSettings.getSettingsRef().setPresenceUrl("https://%s.hom.ee");
    }

    /** Logs in as admin on the hub stand-in as the login screens do, grants location, sets a location fix. */
    public static void startSession(Application app) {
        // Clears the static geofence map here as well, so each session starts with no registered
        // geofence.
        GeofencingClient.getGeofences().clear();
        HubTestSupport.loginAndConnect((MyApplication) app);
        // Background location is granted along with fine and coarse; one test denies it afterwards
        // to reach the error path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // A GPS fix with 10 m accuracy at 48.1, 11.5; the tests expect the first circle to be
        // centred here.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setAccuracy(10);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the screen as the presence settings do and returns its map once it is ready. */
    public static GeofenceScreen open(Application app, String oldGeofence) {
        // userID 1 becomes the second field of the geofence id, as in UID,1,lat,lng,radius.
        Intent intent = new Intent(app, GeofenceScreen.class).putExtra("userID", 1);
        // Without old_geofence the screen starts from the location fix; with it, from the stored
        // id.
        if (oldGeofence != null) intent.putExtra("old_geofence", oldGeofence);
        GeofenceScreen screen = Robolectric.buildActivity(GeofenceScreen.class, intent).setup().get();
        // Runs the work posted during setup before the caller looks at the map.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public static GoogleMap map(GeofenceScreen screen) {
        // Finds the platform MapFragment under R.id.map; getMap gives the map the screen drew on.
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Drags the slider to progress and lets go. */
    private static void slide(GeofenceScreen screen, int progress) {
        SeekBar seekBar = screen.findViewById(R.id.geofence_radius_seekbar);
        seekBar.setProgress(progress);
        // setProgress alone does not fire onStopTrackingTouch, so the registered listener is
        // called by hand to act out letting go.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static CircleOptions onlyCircle(GoogleMap map) {
        // Fails unless exactly one circle is drawn, so an old circle left behind after a move is
        // caught.
        assertEquals(1, map.getCircles().size());
        return map.getCircles().get(0);
    }

    @Test
    public void setsHomeAreaOnTheMapAndRegistersTheGeofence() {
        GeofenceScreen screen = open(app, null);
        GoogleMap map = map(screen);
        // With a fix and permissions the map shows the user's location, a 100 m circle on the fix
        // and a first camera move at zoom 17.
        assertTrue(map.isMyLocationEnabled());
        assertEquals(new LatLng(48.1, 11.5), onlyCircle(map).getCenter());
        assertEquals(100, onlyCircle(map).getRadius(), 0);
        assertEquals(17f, map.getCameraMoves().get(0).zoom, 0);
        assertEquals("100 m", ((TextView) screen.findViewById(R.id.geofence_radius_value)).getText().toString());

        // A tap moves both the marker and the circle's centre and keeps the radius at 100.
        map.click(new LatLng(48.2, 11.6));
        assertEquals(new LatLng(48.2, 11.6), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(48.2, 11.6), onlyCircle(map).getCenter());
        assertEquals(100, onlyCircle(map).getRadius(), 0);

        // Progress 250 is expected to read as 300 m and to resize the circle in place, leaving the
        // marker and the centre on the tapped point.
        slide(screen, 250);
        assertEquals("300 m", ((TextView) screen.findViewById(R.id.geofence_radius_value)).getText().toString());
        assertEquals(new LatLng(48.2, 11.6), onlyCircle(map).getCenter());
        assertEquals(300, onlyCircle(map).getRadius(), 0);
        assertEquals(new LatLng(48.2, 11.6), map.getMarkers().get(0).getPosition());

        screen.findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected id: UID, user 1, the tapped latitude and longitude, and the 300 m radius.
        String id = UID + ",1,48.2,11.6,300";
        assertEquals(300f, GeofencingClient.getGeofences().get(id).getRadius(), 0);
        SharedPreferences pref = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // The same id is saved under geofence_id in MyPrefsFile.
        assertEquals(id, pref.getString("geofence_id", ""));
        // Adding shows the power-management info dialog; it stays open while the switches are used
        // below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SETTINGS_SCREEN_GEOFENCE_INFO_POWER_MANAGEMENT_TITLE), shadowOf(dialog).getTitle());

        // All three notification switches start on; one click each turns them off, and each writes
        // false under its own key.
        for (int switchId : new int[]{R.id.geofence_notification_switch, R.id.geofence_notification_enter_switch, R.id.geofence_notification_exit_switch}) {
            assertTrue(((Switch) screen.findViewById(switchId)).isChecked());
            screen.findViewById(switchId).performClick();
        }
        assertFalse(pref.getBoolean("show_presence_push", true));
        assertFalse(pref.getBoolean("show_presence_enter_push", true));
        assertFalse(pref.getBoolean("show_presence_exit_push", true));

        // Dismissing the info dialog with its negative button finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oldGeofenceIsShownAndReplaced() {
        // Adds a geofence at the fix with the default 100 m first, so an old id exists.
        open(app, null).findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String old = UID + ",1,48.1,11.5,100";
        assertEquals(old, app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("geofence_id", ""));

        // Reopened with that id, the marker sits on the stored point, and moving the slider does
        // not move it.
        GeofenceScreen screen = open(app, old);
        GoogleMap map = map(screen);
        assertEquals(new LatLng(48.1, 11.5), map.getMarkers().get(0).getPosition());
        // Progress 450 gives 500 m; after adding, the only key left is the new id, so the old
        // geofence is gone rather than kept beside the new one.
        slide(screen, 450);
        assertEquals(new LatLng(48.1, 11.5), map.getMarkers().get(0).getPosition());
        screen.findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<>(java.util.List.of(UID + ",1,48.1,11.5,500")), new ArrayList<>(GeofencingClient.getGeofences().keySet()));
    }

    @Test
    public void deniedLocationKeepsShowingTheDialogAndAddsNothing() {
        // Fine and coarse stay granted from startSession; only background location is denied.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        GeofenceScreen screen = open(app, null);
        // The answer reuses the permissions the screen itself requested, each one marked denied.
        String[] requested = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[requested.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(125, requested, denied);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), shadowOf(first).getTitle());
        // Closing the error dialog does not unlock adding: the add button shows a new copy of the
        // same dialog, and nothing is registered or drawn.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        screen.findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals(app.getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), shadowOf(again).getTitle());
        assertTrue(GeofencingClient.getGeofences().isEmpty());
        assertTrue(map(screen).getCircles().isEmpty());
    }

    @Test
    public void interruptedPermissionRequestCountsAsDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceScreen screen = open(app, null);
        // Empty arrays, as when the request is interrupted, must count as a denial: the error
        // dialog shows and the location layer stays off.
        screen.onRequestPermissionsResult(125, new String[0], new int[0]);
        assertEquals(app.getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(map(screen).isMyLocationEnabled());
    }

    @Test
    public void failedRegistrationTellsTheUser() {
        // A set failure makes registration fail; the screen then shows the general error toast and
        // finishes.
        GeofencingClient.failure = new Exception("GEOFENCE_NOT_AVAILABLE");
        GeofenceScreen screen = open(app, null);
        screen.findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ERROR_GENERAL_DESCRIPTION), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutLocationFixNothingIsDrawnAndTheButtonDoesNothing() {
        // Removes the seeded fix, so there is no point to draw or register; the button then does
        // nothing, not even show a dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        GeofenceScreen screen = open(app, null);
        assertTrue(map(screen).getCircles().isEmpty());
        screen.findViewById(R.id.add_geofence_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeofencingClient.getGeofences().isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }
}
