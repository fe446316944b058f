/*
 * Lets the user pick a circular geofence on a map and register it with the Google Play services
 * location APIs. onCreate reads the launching intent, then permissionCheck either requests
 * location permissions (request code 125) or runs the setup chain initGMaps, handleScrollview,
 * radiusSeekbar, addGeofence, notificationSettings. onRequestPermissionsResult runs the same chain
 * once every needed permission is granted. The map tap handler, the radius slider and updateCircle
 * share myLocation, myMarker, initialCircle and seekbarRadius, and each clears and redraws the
 * map. The add button builds a Geofence whose request id packs uid, user id, latitude, longitude
 * and radius, registers it with a broadcast PendingIntent, and on success saves that id in shared
 * preferences.
 */
package com.torvevan.homee.smartphone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.customizedviews.FloatingActionButton;
import com.torvevan.homee.smartphone.helperclasses.ControlColorManager;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.receiver.GeofenceBroadcastReceiver;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.HomeeSettings;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen where the user can set the homee location and radius for geofencing.
 */

public class GeofenceScreen extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /* UI Elements */
    private static final String TAG = GeofenceScreen.class.getSimpleName();
    /**
     * Null until onMapReady assigns it from the asynchronous map callback.
     */
    private GoogleMap map;
    private MapFragment mapFragment;
    TextView radiusValue;
    String radiusValueString;
    SeekBar seekBar;
    /**
     * Stroke color of every circle drawn by drawCircle, read once in onCreate.
     */
    int homeeColor;
    /**
     * Center of the circle: first the device's last known location, then the stored geofence
     * center if one exists, then each point the user taps.
     */
    LatLng myLocation;
    /**
     * Options of the most recently drawn circle, reassigned on every redraw.
     */
    CircleOptions initialCircle;
    FloatingActionButton addGeofenceButton;
    SharedPreferences pref; SharedPreferences.Editor editor;
    /**
     * Request id of an earlier geofence, in the comma form built in addGeofence: uid, user id,
     * latitude, longitude, radius. Null or empty means there is none.
     */
    String oldGeofence = "";
    /**
     * seekbarRadius is the last slider radius in meters and stays 0 until the user moves the
     * slider; initialRadius is the radius of the first circle drawn in onMapReady.
     */
    int seekbarRadius, initialRadius;
    GeofencingClient geofencingClient;
    /**
     * Marker placed by a tap or restored from oldGeofence; when non-null its position is used
     * instead of the device location in addGeofence.
     */
    Marker myMarker = null;
    /**
     * Cached by getGeofencePendingIntent so every registration uses the same broadcast intent.
     */
    PendingIntent geofencePendingIntent;
    /**
     * Taken from the launching intent, 0 when the extra is absent; it becomes the second field of
     * the geofence request id.
     */
    private int userID;


    /* Methods */

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The layout must provide the map fragment, slider, switches and overlay image that later
        // steps look up by id.
        setContentView(R.layout.fragment_settings_geofence_setup);

        // Get the user ID
        userID = getIntent().getIntExtra("userID", 0);

        // Color
        homeeColor = HelperFunctions.getActionbarColorDepandentOfHomeeImage(getApplicationContext(), "");
        // Looked up before permissionCheck because the denied-permission branches attach a dialog
        // listener to this button.
        addGeofenceButton = findViewById(R.id.add_geofence_button);

        // Old geofence id
        try {
            // getStringExtra returns null rather than throwing when the extra is missing, so
            // oldGeofence can be null; every later use checks for null before calling length.
            oldGeofence = getIntent().getStringExtra("old_geofence");
        } catch ( Exception e ) {
            oldGeofence = "";
            e.printStackTrace();
        }

        // Init the UI
        actionbar();

        // Shared prefs
        pref = getSharedPreferences( "MyPrefsFile", MODE_PRIVATE );
        // The editor is kept in a field and reused by the geofence success handler and the
        // notification switches, each write followed by apply.
        editor = pref.edit();

        // Runs last because the setup chain it may start relies on addGeofenceButton, pref and
        // editor already being assigned.
        permissionCheck();
    }

    /**
     * Chooses the permission set by API level: from Android 10 (Q) background location is checked
     * along with fine and coarse. If any is missing, the whole set is requested at once; otherwise
     * setup runs directly. The call order matters: radiusSeekbar must assign seekBar before
     * onMapClick or the add button's handler read it.
     */
    private void permissionCheck() {
        // Check the permissions
        List<String> permissions = new ArrayList<>();
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                // Permissions missing, move on to the next stage of this flow
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                // Setup is not started here; it continues in onRequestPermissionsResult once the
                // result with request code 125 arrives.
                requestPermissions(permissions);
            } else {
                // Permission granted, move on to the next stage of this flow
                // Init the UI
                initGMaps();
                handleScrollview();
                radiusSeekbar();
                addGeofence();
                notificationSettings();
            }
        } else {
            // Check the permissions
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                // Permissions missing, move on to the next stage of this flow
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION); permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                requestPermissions(permissions);
            } else {
                // Permission granted, move on to the next stage of this flow
                // Init the UI
                initGMaps();
                handleScrollview();
                radiusSeekbar();
                addGeofence();
                notificationSettings();
            }
        }
    }

    // Instead of reflecting indvidual permissions, this will request all permissions at once and
    // proceed with the next logical step.
    private void requestPermissions(List<String> permissions ) {
        // A correctly sized array lets toArray fill it in place instead of allocating another one.
        String[] array = new String[permissions.size()];
        // 125 is the request code that onRequestPermissionsResult matches; results with any other
        // code are ignored there.
        ActivityCompat.requestPermissions(this, permissions.toArray( array ), 125);
    }

    // Result handling
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        // Check how the permission request went
        if( requestCode == 125 ) {
            // Handle all permission requests in one method
            Map<String, Integer> permissionsMap = new HashMap<>();
            // Init and add missing permissions
            permissionsMap.put( Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
            permissionsMap.put( Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
            // Background location is only expected on Q and later, the same set permissionCheck
            // requested.
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
                permissionsMap.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, PackageManager.PERMISSION_DENIED);
            }
            // Fill the missing data
            for( int i = 0; i < permissions.length; i++ ) {
                // Actual results overwrite the pre-filled DENIED defaults. A permission missing
                // from this result (an interrupted request gives empty arrays) counts as denied,
                // and on API < 29 background location is never evaluated.
                permissionsMap.put( permissions[i], grantResults[i] );
            }
            // Evaluate the permissions
            Integer locationFine = permissionsMap.get( Manifest.permission.ACCESS_FINE_LOCATION );
            // Both lookups return non-null because the keys were pre-filled above, so the unboxing
            // comparisons below never meet null.
            Integer locationCoarse = permissionsMap.get( Manifest.permission.ACCESS_COARSE_LOCATION );

            // Next step in case the permissions are granted (both Location requests!)
            if( locationFine == PackageManager.PERMISSION_GRANTED && locationCoarse == PackageManager.PERMISSION_GRANTED) {
                if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ) {
                    // On Q and later, fine and coarse location alone are not enough; background
                    // location must also be granted before the map and geofence setup start.
                    Integer locationAlways = permissionsMap.get( Manifest.permission.ACCESS_BACKGROUND_LOCATION );
                    if( locationAlways == PackageManager.PERMISSION_GRANTED ) {
                        // Location access granted & location access "always" granted
                        // Init the UI
                        initGMaps();
                        handleScrollview();
                        radiusSeekbar();
                        addGeofence();
                        notificationSettings();
                    } else {
                        showAlertDialogForMissingPermission(getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TEXT));
                        // In this branch the setup chain is skipped, so the map, slider and
                        // switches stay uninitialized and every tap on the add button shows the
                        // same dialog again.
                        addGeofenceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) { showAlertDialogForMissingPermission(getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TEXT)); }
                        });
                    }
                } else {
                    // Location access granted
                    // Init the UI
                    initGMaps();
                    handleScrollview();
                    radiusSeekbar();
                    addGeofence();
                    notificationSettings();
                }
            } else {
                // Fine or coarse location denied: the setup chain is skipped here too, and the
                // button is rewired to the dialog.
                showAlertDialogForMissingPermission(getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TEXT));
                addGeofenceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { showAlertDialogForMissingPermission(getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TITLE), getString(R.string.SETTINGS_SCREEN_GEOFENCE_ERROR_LOCATIONINSUFFICIENT_TEXT)); }
                });
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside or pressing back; its positive
     * button opens this app's system details settings page, where location access can be changed,
     * and its negative button only closes it.
     */
    private void showAlertDialogForMissingPermission( String title, String text ) {
        // AlertDialog builder
        AlertDialog.Builder alert = new AlertDialog.Builder(GeofenceScreen.this);
        alert.setTitle( title );
        alert.setMessage( text );
        alert.setCancelable( false );
        alert.setPositiveButton(getString(R.string.GENERAL_OPENSETTINGS), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI carrying this app's package name selects this app's own details
                // page.
                Uri uri = Uri.fromParts( "package", getPackageName(), null );
                intent.setData( uri );
                startActivity( intent );
                dialog.cancel();
            }
        });
        alert.setNegativeButton(getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) { dialog.cancel(); }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    // Action bar
    private void actionbar() {
        // Uses the same image-dependent color as homeeColor for the background, enables Up
        // navigation (handled in onOptionsItemSelected) and removes the bar's elevation; without
        // an action bar nothing here runs, including the status bar color.
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(HelperFunctions.getActionbarColorDepandentOfHomeeImage(getApplicationContext(), "")));
            actionBar.setTitle(R.string.SETTINGS_SCREEN_GEOFENCE_TITLE);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setElevation(0);
            // Status bar color
            HelperFunctions.setStatusbarColorDepandentOfHomeeImage(GeofenceScreen.this);
        }
    }

    private void initGMaps() {
        // getFragmentManager is the framework fragment manager, matching the framework MapFragment
        // type; the map itself arrives later through onMapReady.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById( R.id.map );
        mapFragment.getMapAsync( this );
    }

    /**
     * The lint suppression covers setMyLocationEnabled, which needs location permission; this
     * callback only follows initGMaps, which runs after the permission checks pass. A stored
     * geofence replaces the device location and the default 100 m with its own center and radius
     * and gets a marker. Without a last known location nothing is drawn, even when oldGeofence is
     * set.
     */
    @SuppressLint( "MissingPermission" )
    @Override
    public void onMapReady( GoogleMap googleMap ) {
        Log.d(TAG, "onMapReady()");
        this.map = googleMap;
        map.setOnMapClickListener( this );
        map.setOnMarkerClickListener( this );
        map.setMyLocationEnabled( true );
        map.getUiSettings().setMyLocationButtonEnabled( true );

        // Get my current location
        getMyLocation();

        if( myLocation != null ) {
            // Add a circle
            initialRadius = 100;
            // Example: an id "u,7,52.5,13.4,300" gives center (52.5, 13.4) and radius 300 m, read
            // from indices 2, 3 and 4.
            if( oldGeofence != null && oldGeofence.length() > 0 ) {
                String[] geofences = oldGeofence.split(",");
                initialRadius = Integer.parseInt( geofences[4] );
                myLocation = new LatLng( Double.parseDouble( geofences[2] ), Double.parseDouble( geofences[3] ) );
                // Hue 210 on the default marker; onMapClick and updateCircle use the same hue so
                // redrawn markers look identical.
                myMarker = map.addMarker( new MarkerOptions().position( myLocation ).icon( BitmapDescriptorFactory.defaultMarker( 210.0f ) ) );
            }
            initialCircle = drawCircle( initialRadius, myLocation );

            // Move the camera
            map.animateCamera( CameraUpdateFactory.newLatLngZoom(myLocation, 17.0f) );
            map.addCircle( initialCircle );
        }
    }

    /**
     * Each tap replaces all map content: the earlier marker and circle are cleared and new ones
     * are drawn at the tap point. The radius uses the slider mapping of progress plus 50 meters,
     * so progress 150 draws a 200 m circle; seekBar must already be set by radiusSeekbar.
     */
    @Override
    public void onMapClick( LatLng location ) {
        Log.d(TAG, "onMapClick(" + location + ")");
        // Clear the map
        map.clear();
        // Add a marker
        myMarker = map.addMarker( new MarkerOptions().position( location ).icon( BitmapDescriptorFactory.defaultMarker( 210.0f ) ) );
        // Update the reference
        myLocation = myMarker.getPosition();
        // Redraw the circle
        initialCircle = drawCircle( seekBar.getProgress() + 50, myLocation );
        map.addCircle( initialCircle );
    }

    @Override
    public boolean onMarkerClick( Marker marker ) {
        Log.d(TAG, "onMarkerClickListener: " + marker.getPosition() );
        // Returning false keeps the map's default marker handling, such as moving the camera to
        // the marker.
        return false;
    }


    /*
    Helper functions
     */
    private void getMyLocation() {
        // myLocation stays unchanged when no provider has a cached fix.
        Location location = getLastKnownLocation();
        if( location != null )
            myLocation = new LatLng( location.getLatitude(), location.getLongitude() );
    }

    /**
     * Only builds options with the radius in meters; nothing appears until the caller passes them
     * to map.addCircle.
     */
    private CircleOptions drawCircle( int radius, LatLng latLng ) {
        return new CircleOptions().center( latLng ).radius( radius ).strokeWidth( 3 ).strokeColor( homeeColor );
    }


    /**
     * Asks each enabled provider for its cached fix, without requesting a new one, and keeps the
     * fix with the smallest accuracy value, which is the tightest error radius. Example: a GPS fix
     * at 8 m and a network fix at 40 m yield the GPS fix. Returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) getSystemService( LOCATION_SERVICE );
        // true limits the list to enabled providers.
        List<String> providers = mLocationManager.getProviders( true);
        Location bestLocation = null;

        for( String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation( provider );
            if( l == null ) {
                continue;
            }
            if( bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy() ) {
                // Found best last known location
                bestLocation = l;
            }
        }
        return bestLocation;
    }


    // Map auto scroll fix
    @SuppressLint( "ClickableViewAccessibility" )
    private void handleScrollview() {
        // The transparent image lies over the map inside the scroll view. Blocking interception on
        // down and move lets drags pan the map instead of scrolling the page, and allowing it
        // again on up restores page scrolling.
        final ScrollView mainScrollView = findViewById( R.id.main_scrollview );
        ImageView transparentImageView = findViewById( R.id.transparent_image );

        transparentImageView.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event) {
                int action = event.getAction();
                switch( action ) {
                    // Returning false on down and move leaves the event unconsumed so it reaches
                    // the map underneath.
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        // Any other action is consumed here and leaves the interception setting as
                        // it was.
                        return true;
                }
            }
        });
    }

    // Radius value
    private void radiusSeekbar() {
        // The slider holds 0 to 1000 and the radius is progress plus 50 meters, giving 50 to 1050
        // m. A stored radius of 300 m sets progress 250; without one, progress 50 shows 100 m,
        // matching the default circle in onMapReady.
        radiusValue = findViewById(R.id.geofence_radius_value);
        radiusValueString = "";
        seekBar = findViewById( R.id.geofence_radius_seekbar);
        seekBar.setMax(1000);
        if( oldGeofence != null && oldGeofence.length() > 0 ) {
            String[] geofences = oldGeofence.split(",");
            // geofences[4] is the radius field of the stored request id.
            seekBar.setProgress( Integer.parseInt( geofences[4] ) - 50 );
        } else seekBar.setProgress(50);
        // The label is set here directly because the listener is attached only afterwards, so the
        // setProgress calls above do not reach it and seekbarRadius stays 0 until the user moves
        // the slider.
        radiusValueString = (seekBar.getProgress() + 50) + " m";
        radiusValue.setText(radiusValueString);

        // SeekBar onChange listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            // While dragging, only the label and seekbarRadius follow the thumb; the map circle is
            // redrawn once, on release, in onStopTrackingTouch.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Meter radius
                if ( progress > 1000 ) progress = progress - 50;
                else progress = progress + 50;
                radiusValueString = progress + " m";
                radiusValue.setText(radiusValueString);
                seekbarRadius = progress;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Meter radius
                if ( progress > 1000 ) progress = progress - 50;
                else progress = progress + 50;
                radiusValueString = progress + " m";
                radiusValue.setText(radiusValueString);
                // Redraws with the final meter value, e.g. progress 450 becomes a 500 m circle.
                updateCircle( progress );
                seekbarRadius = progress;
            }
        });
    }

    /**
     * Takes a radius in meters despite the parameter name. map.clear also removes the marker, so
     * it is re-added at its previous position after the circle, and the new Marker object replaces
     * myMarker. Without a known center it retries the last known location and draws only once the
     * map exists.
     */
    private void updateCircle( int progress ) {
        if( myLocation != null ) {
            // Clear the map
            map.clear();
            // Add the new circle
            initialCircle = drawCircle( progress, myLocation );
            map.addCircle( initialCircle );
            // If there is a marker, add it again to the map
            if (myMarker != null) {
                LatLng markerLatLng = myMarker.getPosition();
                // Add the marker
                myMarker = map.addMarker(new MarkerOptions().position( markerLatLng ).icon(BitmapDescriptorFactory.defaultMarker(210.0f)));
            }
        } else {
            getMyLocation();
            if( myLocation != null && map != null ) map.addCircle( initialCircle = drawCircle( progress, myLocation ) );
        }
    }


    // Geofencing
    private void addGeofence() {
        // Create the client
        final HomeeSettings homeeSettings = APILocalData.getAPILocalDataReference( getApplicationContext() ).getHomeeSettings();
        // This local Location hides the myLocation field: it is the device fix taken once now and
        // is the center only when no marker was placed. Without a fix no listener is attached
        // here.
        final Location myLocation = getLastKnownLocation();
        if( myLocation != null ) {
            geofencingClient = LocationServices.getGeofencingClient( this );
            addGeofenceButton.setOnClickListener( null );
            addGeofenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove old geofence
                    if( oldGeofence != null && oldGeofence.length() > 0 ) {
                        List<String> geofences = new ArrayList<>();
                        geofences.add( oldGeofence );
                        geofencingClient.removeGeofences(geofences);
                    }
                    double lat = 0.0; double lng = 0.0;
                    if( myMarker != null ) {
                        LatLng latLng = myMarker.getPosition();
                        lat = latLng.latitude; lng = latLng.longitude;
                    } else {
                        lat = myLocation.getLatitude(); lng = myLocation.getLongitude();
                    }
                    // Just in case
                    if( seekbarRadius == 0 ) {
                            // seekbarRadius is still 0 if the slider was never moved, so it is
                            // derived from the current progress with the same plus-50 mapping; an
                            // untouched slider restored from a 300 m geofence yields 300.
                            int progress = seekBar.getProgress();
                            // Meter radius
                            if ( progress > 1000 ) progress = progress - 50;
                            else progress = progress + 50;
                            seekbarRadius = progress;
                    }
                    // The request id carries the data itself: uid, user id, latitude, longitude
                    // and radius joined by commas, the order onMapReady and radiusSeekbar read
                    // back from oldGeofence by index. Example: latitude 52.5, longitude 13.4 and
                    // radius 100 end the id with ",52.5,13.4,100".
                    String identifier = homeeSettings.getUid() + "," + userID + "," + lat + "," + lng + "," + seekbarRadius;
                    // The geofence never expires and reports both entering and leaving the circle.
                    final Geofence geofence = new Geofence.Builder()
                            .setRequestId( identifier )
                            .setCircularRegion( lat, lng, seekbarRadius ) // Meters
                            .setExpirationDuration( Geofence.NEVER_EXPIRE)
                            .setTransitionTypes( Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT )
                            .build();
                    addGeofences(geofence);
                }
            });
        }
    }

    /**
     * The lint suppression covers the location permission addGeofences requires; this method is
     * reached only from the button set up after the permission checks passed.
     */
    @SuppressLint( "MissingPermission" )
    private void addGeofences( final Geofence geofence ) {
        // On success the request id is stored as "geofence_id" in "MyPrefsFile". On failure a
        // general error is shown, the permissions are re-checked and the screen closes.
        geofencingClient.addGeofences(createGeofenceEnterRequest(geofence), getGeofencePendingIntent())
                .addOnSuccessListener(GeofenceScreen.this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess( Void aVoid ) {
                        String geofenceID = geofence.getRequestId();
                        // Stores the full comma-separated request id under "geofence_id".
                        editor.putString("geofence_id", geofenceID );
                        editor.apply();
                        showPowerUsageInfo( getString(R.string.SETTINGS_SCREEN_GEOFENCE_INFO_POWER_MANAGEMENT_TITLE), getString(R.string.SETTINGS_SCREEN_GEOFENCE_INFO_POWER_MANAGEMENT_TEXT) );
                    }
                })
                .addOnFailureListener(GeofenceScreen.this, new OnFailureListener() {
                    @Override
                    public void onFailure( @NonNull Exception e) { Toast.makeText( GeofenceScreen.this, R.string.ERROR_GENERAL_DESCRIPTION, Toast.LENGTH_LONG ).show(); permissionCheck(); finish(); }
                });
    }

    /**
     * Shown after a successful registration. The positive button opens this app's details settings
     * page and dismisses the dialog while the screen stays open; the negative confirm button
     * dismisses it and closes the screen. Buttons are set on the created dialog, which is why the
     * listeners close over the final alert reference.
     */
    private void showPowerUsageInfo( String title, String text ) {
        // Prepare the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder( GeofenceScreen.this );
        builder.setTitle( title );
        builder.setMessage( text );
        builder.setInverseBackgroundForced( true );
        final AlertDialog alert = builder.create();
        alert.setButton( DialogInterface.BUTTON_POSITIVE, getString( R.string.GENERAL_SETTINGS ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts( "package", getPackageName(), null );
                intent.setData( uri );
                startActivity( intent );
                alert.cancel();
            }
        });
        alert.setButton( DialogInterface.BUTTON_NEGATIVE, getString( R.string.GENERAL_CONFIRM ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.cancel();
                finish();
            }
        });
        alert.show();
    }

    /**
     * Wraps the single geofence in a request; no initial trigger is set here, so the builder's
     * default applies.
     */
    private GeofencingRequest createGeofenceEnterRequest( Geofence geofence ) {
        Log.d(TAG, "createGeofenceRequest");
        return new GeofencingRequest.Builder()
                .addGeofence( geofence )
                .build();
    }

    /**
     * Created once and reused afterwards. FLAG_MUTABLE is needed because location services add the
     * geofencing event to the intent when delivering it to GeofenceBroadcastReceiver;
     * FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent with request code 0.
     */
    private PendingIntent getGeofencePendingIntent() {
        if( geofencePendingIntent != null ) return geofencePendingIntent;
        Intent intent = new Intent( this, GeofenceBroadcastReceiver.class );
        geofencePendingIntent = PendingIntent.getBroadcast( this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE );
        return geofencePendingIntent;
    }

    // Notification switch
    private void notificationSettings() {
        // Three switches mirror boolean preferences that default to true when unset:
        // show_presence_push, show_presence_enter_push and show_presence_exit_push. Each is set
        // from its preference before its listener is attached, so the initial setChecked calls
        // write nothing back.
        final Switch notification = findViewById( R.id.geofence_notification_switch);
        RelativeLayout notificationLayout = findViewById( R.id.geofence_notification_layout);

        if( pref.getBoolean( "show_presence_push",true ) ) {
            notification.setChecked(true);
            // Color
            ControlColorManager.setHomeeImageColor( notification, GeofenceScreen.this.getApplicationContext(), true );
        } else {
            notification.setChecked(false);
            ControlColorManager.setHomeeImageColor( notification, GeofenceScreen.this.getApplicationContext(), false );
        }

        // Every toggle recolors the switch and persists the new value at once.
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    // Color
                    ControlColorManager.setHomeeImageColor( notification, GeofenceScreen.this.getApplicationContext(), true );

                    editor.putBoolean( "show_presence_push", true );
                    editor.apply();
                } else {
                    // Color
                    ControlColorManager.setHomeeImageColor( notification, GeofenceScreen.this.getApplicationContext(), false );

                    editor.putBoolean( "show_presence_push", false );
                    editor.apply();
                }
            }
        });

        // Push - Enter
        final Switch notificationEnter = findViewById( R.id.geofence_notification_enter_switch);
        if( pref.getBoolean( "show_presence_enter_push",true ) ) {
            notificationEnter.setChecked(true);
            // Color
            ControlColorManager.setHomeeImageColor( notificationEnter, GeofenceScreen.this.getApplicationContext(), true );
        } else {
            notificationEnter.setChecked(false);
            ControlColorManager.setHomeeImageColor( notificationEnter, GeofenceScreen.this.getApplicationContext(), false );
        }

        notificationEnter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    // setChecked with the value the switch already holds does not fire the
                    // listener again, so this call does not loop.
                    notificationEnter.setChecked(true);
                    // Color
                    ControlColorManager.setHomeeImageColor( notificationEnter, GeofenceScreen.this.getApplicationContext(), true );

                    editor.putBoolean( "show_presence_enter_push", true );
                    editor.apply();
                } else {
                    notificationEnter.setChecked(false);
                    // Color
                    ControlColorManager.setHomeeImageColor( notificationEnter, GeofenceScreen.this.getApplicationContext(), false );

                    editor.putBoolean( "show_presence_enter_push", false );
                    editor.apply();
                }
            }
        });

        // Push - Exit
        final Switch notificationExit = findViewById( R.id.geofence_notification_exit_switch);
        // Same handling as the enter switch, persisted under show_presence_exit_push.
        if( pref.getBoolean( "show_presence_exit_push",true ) ) {
            notificationExit.setChecked(true);
            // Color
            ControlColorManager.setHomeeImageColor( notificationExit, GeofenceScreen.this.getApplicationContext(), true );
        } else {
            notificationExit.setChecked(false);
            ControlColorManager.setHomeeImageColor( notificationExit, GeofenceScreen.this.getApplicationContext(), false );
        }

        notificationExit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    notificationExit.setChecked(true);
                    // Color
                    ControlColorManager.setHomeeImageColor( notificationExit, GeofenceScreen.this.getApplicationContext(), true );

                    editor.putBoolean( "show_presence_exit_push", true );
                    editor.apply();
                } else {
                    notificationExit.setChecked(false);
                    // Color
                    ControlColorManager.setHomeeImageColor( notificationExit, GeofenceScreen.this.getApplicationContext(), false );

                    editor.putBoolean( "show_presence_exit_push", false );
                    editor.apply();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Only the Up button closes the screen, but true is returned for every item, so no
        // selection reaches the superclass handler.
        if( item.getItemId() == android.R.id.home ) finish();
        return true;
    }


}
