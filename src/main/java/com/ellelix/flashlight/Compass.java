/*
 * Shows a compass rose turned by accelerometer and magnetometer readings, and a map of the
 * device's location that a tap on the compass shows or hides. onSensorChanged smooths each reading
 * into gravity or geomagnetic, turns the pair into an azimuth, corrects it by the declination
 * built from the last location fix, and hands it to CompassView. onCreate adds the hidden map
 * fragment and starts both the map request and the Play services client; onStop drops both, and
 * onRestart builds them again. Location updates start only once the map exists and the client is
 * connected, and each update calls showCurrentLocation and rebuilds the declination.
 */
package com.ellelix.flashlight;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

/**
 * The activity is its own listener for sensor events, Play services connection results, location
 * updates and map readiness, registered in onResume, connectGoogleApi and requestLocationUpdates.
 */
public class Compass extends MainActivity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    // this current activity tag
    private final String logTag = "CompassActivity";

    /**
     * Holds the elapsedRealtime value in ms of the last accepted compass tap. With taps at 5000
     * and 5600 ms, the second is ignored because 600 < 1000.
     */
    private long lastClickTime = 0;

    private CompassView compassView;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Set in onConnected, so requestLocationUpdates must not run before the client has connected;
     * both of its callers run only after that.
     */
    LocationRequest locationRequest;

    private GoogleApiClient apiClient;
    /**
     * Null until onMapReady and again after onStop; connectGoogleApi takes null as its signal to
     * request a map and build a client.
     */
    private GoogleMap map;
    SupportMapFragment mapFragment;
    Marker marker;
    FrameLayout fragmentContainer;
    LinearLayout compassLayout;
    Display display;
    TextView showHideMapText;
    /**
     * True while the map is hidden and the compass sits lower; each accepted tap flips it.
     */
    boolean compassVisible = true;
    boolean mapLoaded = false;

    /**
     * Each sensor's smoothed reading is kept here between events. Until a sensor has reported, its
     * array stays all zeros.
     */
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];
    /**
     * Receives whatever LowPassFilter.smooth returns. Its values are copied element by element so
     * that gravity and geomagnetic always keep their own arrays.
     */
    private float[] smoothed = new float[3];
    /**
     * In degrees after conversion, declination and the shift of negative values by 360.
     */
    private double azimuth = 0; // direction of phone, and what the compass draws

    // magnetic declination; difference between true north and magnetic north
    private GeomagneticField geomagneticField;

    /**
     * Only one marker reference is kept, and the previous one goes through remove() before it is
     * replaced. A null or empty state, such as the missing country of a place at sea, skips
     * snippet().
     */
    private void addMarker(String cityInfo, String state, LatLng latLng) {
        if (marker != null) {
            // Without remove() the old marker would stay on the map, because only the newest
            // reference is kept.
            marker.remove();
        }
        MarkerOptions markerOptions =
                new MarkerOptions()
                        .title(cityInfo)
                        .position(latLng);
        if (state != null && state.length() > 0) {
            markerOptions.snippet(state);
        }
        // The map must be non-null here; onPostExecute checks this before calling.
        marker = map.addMarker(markerOptions);
    }

    /**
     * Runs from addMapFragment in onCreate and from onRestart. After onStop has cleared map, it
     * requests the map again and builds and connects a fresh client.
     */
    private void connectGoogleApi() {
        if (map == null) {
            mapFragment.getMapAsync(this);
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            apiClient.connect();
        }
    }

    /**
     * A suspension leaves the client, the map and the requested updates as they are.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Only arrives after requestLocationUpdates. The declination model takes altitude in metres
     * and the time in ms, both taken from this fix and the system clock.
     */
    @Override
    public void onLocationChanged(Location location) {
        showCurrentLocation();
        // update declination since the location changed
        geomagneticField = new GeomagneticField(
                (float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis());
    }

    /**
     * onMapReady and onConnected can arrive in either order. Whichever comes second requests
     * location updates and shows the current location.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        locationRequest = LocationRequest.create();
        if (map != null) {
            requestLocationUpdates();
            showCurrentLocation();
        }
    }

    /**
     * A failed connection means onConnected never arrives, so location updates never start and
     * showCurrentLocation is never called from that path.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        mapLoaded = true;
        // If the style resource is missing, NotFoundException is caught and the map keeps its
        // default look.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_json));
        }
        catch (android.content.res.Resources.NotFoundException e) {
        }
        // If the client is null (not yet built, or cleared by onStop) or still connecting,
        // onConnected does this work instead.
        if (apiClient != null && apiClient.isConnected()) {
            requestLocationUpdates();
            showCurrentLocation();
        }
    }

    /**
     * Before layout the compass height is 0, as when onCreate calls this, so a quarter of the
     * display height is used: a 1920 px display gives 480 px. Afterwards a quarter of the layout
     * height is used: 800 px gives 200 px. translationYBy is relative, so each call adds to the
     * offset. Below API 12 nothing moves.
     */
    public void moveCompassLayoutDown() {
        display = getWindowManager().getDefaultDisplay();
        int h = compassLayout.getHeight();
        int displayHeight = display.getHeight();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            if (h == 0) {
                compassLayout.animate().translationYBy(displayHeight/4).setDuration(1000);
            }
            else {
                compassLayout.animate().translationYBy(h/4).setDuration(1000);
            }
        }
    }

    public void moveCompassLayoutUp() {
        int h = compassLayout.getHeight();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Subtracts a quarter of the current height, for example 800 px gives −200 px, over
            // one second.
            compassLayout.animate().translationYBy(-h/4).setDuration(1000);
        }
    }

    public void showMapFragment() {
        // show the map fragment added to this activity
        if (mapFragment != null) {
            // Shows the fragment through the field set in addMapFragment. hideMapFragment instead
            // finds whichever fragment sits in fragment_container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mapFragment)
                    .commit();
        }
    }

    public void hideMapFragment() {
        // hide the map shown in this activity
        Fragment frag = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        if (frag != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(frag)
                    .commit();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * platform dialog with request code 1; any other error shows a toast. Each accepted tap runs
     * this check again.
     */
    public boolean checkPlayServices() {
        boolean status = true;
        final int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (errorCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this,
                        errorCode, 1);
                dialog.show();
            } else {
                Toast.makeText(this,
                        "Can't connect to Google Play services",
                        Toast.LENGTH_SHORT).show();
            }
            status = false;
        }
        return status;
    }

    protected void showCurrentLocation() {
        // Either fine or coarse permission is enough. Without both, only the toast is shown and
        // the camera and marker stay as they are.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.
                ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.
                        ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.loc_permission, Toast.LENGTH_LONG).show();
        } else {
            // Uses the client's last known fix, which can be null even when permission is granted.
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient
            );
            if (currentLocation == null) {
                Toast.makeText(this, "Current location isn't available",
                        Toast.LENGTH_SHORT).show();
            } else {
                final LatLng latLng = new LatLng(
                        currentLocation.getLatitude(),
                        currentLocation.getLongitude());
                // Zoom level 15 centres the camera on the fix before the address lookup finishes.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                map.moveCamera(update);
                // add a marker at the current location. The geocoder may wait on the network, so
                // it runs off the main thread, one lookup after another, and the marker is added
                // back on the main thread while the map is still there.
                new AsyncTask<Void, Void, Address>() {
                    @Override
                    protected Address doInBackground(Void... params) {
                        Geocoder geocoder = new Geocoder(Compass.this);
                        List<Address> matches = null;
                        try {
                            // Asks for at most one address. An IOException leaves matches null, so
                            // no marker is added.
                            matches = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return (matches == null || matches.isEmpty() ? null : matches.get(0));
                    }

                    @Override
                    protected void onPostExecute(Address bestMatch) {
                        if (bestMatch != null && map != null) {
                            // The address line and locality form the title, and the country
                            // becomes the snippet.
                            addMarker(bestMatch.getAddressLine(0) +
                                    ", " + bestMatch.getLocality(), bestMatch.getCountryName(), latLng);
                        }
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_layout);

        // The "source" extra tells a launch from the main app apart from one from the widget, and
        // a missing extra counts as "app". onStop finishes the activity when the value is
        // "widget".
        appTag = getIntent().getStringExtra("source");
        if (appTag == null) {
            appTag = "app";
        }

        // use the toolbar only if the source is the main app
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            if ( appTag.equals("app") ) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }

        getWindow().setBackgroundDrawableResource(applyThemeBackground());

        compassView = (CompassView) findViewById(R.id.compass);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Without a magnetometer the activity still runs and only a toast reports it.
        if (magnetometer == null) {
            Toast.makeText(getApplicationContext(), R.string.no_magnetic_sensors,
                    Toast.LENGTH_LONG).show();
        }

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        compassLayout = (LinearLayout) findViewById(R.id.compassLayout);
        showHideMapText = (TextView) findViewById(R.id.txtShowHideMap);
        // Views have not been laid out yet, so the compass height is 0 and the display-height
        // branch is taken.
        moveCompassLayoutDown();
        // add the map fragment to this activity, default to hidden
        addMapFragment();
        compassView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // ignore clicks that come less than a second apart
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                compassView.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                if (checkPlayServices()) {
                    // mapLoaded stays false until onMapReady arrives, so a tap before then only
                    // shows the error toast.
                    if (!mapLoaded) {
                        // the map failed to load for whatever reason
                        Toast.makeText(getApplicationContext(), R.string.map_load_error,
                                Toast.LENGTH_LONG).show();
                    }
                    else if (compassVisible) {
                        // show the map
                        compassVisible = false;
                        showMapFragment();
                        moveCompassLayoutUp();
                        showHideMapText.setText(R.string.tap_compass_hide);
                    }
                    else {
                        // hide the map
                        compassVisible = true;
                        hideMapFragment();
                        moveCompassLayoutDown();
                        showHideMapText.setText(R.string.tap_compass);
                    }

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // show the compass icon highlighted as this is the compass activity
        super.onCreateOptionsMenu(menu);
        // item is used without a null check, so the menu built by super must contain compassMenu.
        android.view.MenuItem item = menu.findItem(R.id.compassMenu);
        item.setIcon(R.drawable.compass_active);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so no sensor events arrive
        // while the activity is paused.
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        boolean isNewData = true;
        // Events of other types set isNewData to false. The azimuth is still recomputed from the
        // stored arrays, but no redraw is requested.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smoothed = LowPassFilter.smooth(sensorEvent.values, gravity);
            gravity[0] = smoothed[0];
            gravity[1] = smoothed[1];
            gravity[2] = smoothed[2];
        }
        else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smoothed = LowPassFilter.smooth(sensorEvent.values, geomagnetic);
            geomagnetic[0] = smoothed[0];
            geomagnetic[1] = smoothed[1];
            geomagnetic[2] = smoothed[2];
        }
        else {
            isNewData = false;
        }

        // get rotation matrix and orientation
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, orientation);

        // radians to degrees
        azimuth = orientation[0];
        azimuth = Math.toDegrees(azimuth);

        // account for magnetic declination
        if (geomagneticField != null) {
            azimuth += geomagneticField.getDeclination();
        }

        // normalize to 0-360
        if (azimuth < 0) {
            // Example: orientation[0] = −0.5 rad gives −28.6°; a declination of 3° gives −25.6°,
            // and adding 360 gives 334.4°.
            azimuth += 360;
        }

        // setBearing only stores the value; the view redraws when postInvalidate is called below.
        compassView.setBearing((float) azimuth);

        // redraw on UI thread
        if (isNewData) {
            // postInvalidate can be called from any thread, so the redraw is scheduled on the UI
            // thread.
            compassView.postInvalidate();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // With map null again, onRestart's connectGoogleApi requests a new map and builds a new
        // client.
        map = null;

        if (apiClient != null) {
            // Disconnecting and clearing the reference makes onMapReady skip
            // requestLocationUpdates until a new client has connected.
            apiClient.disconnect();
            apiClient = null;
        }

        if (appTag.equals("widget")) {
            finish();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with onStop: a restarted activity gets a new map callback and a new client.
        connectGoogleApi();
    }

    protected void requestLocationUpdates() {
        if ((ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The activity receives the updates through onLocationChanged. Without either
            // permission, this method does nothing and no toast is shown.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /**
     * The fragment is created, added to fragment_container and passed to hide() in one transaction.
     * connectGoogleApi then requests its map. mapLoaded is set when onMapReady arrives.
     */
    public void addMapFragment() {
        mapFragment = new SupportMapFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, mapFragment)
                .hide(mapFragment)
                .commit();
        // Starts the map request right after the fragment transaction, while the fragment is still
        // hidden.
        connectGoogleApi();
    }
}
