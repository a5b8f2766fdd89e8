/*
 * Drives the Compass activity under Robolectric, feeding it fake sensor events and locations and
 * replacing Geocoder with AddressBook. The sensor test reads the rose's private bearing field. The
 * map tests read the map fragment's view as text: it starts with the fix's coordinates and zoom,
 * and the address follows once a background lookup ends. Taps on the rose show or hide the map,
 * and the clock is advanced between taps because a tap that comes too soon after the last one is
 * ignored.
 */
package com.ellelix.flashlight;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.ellelix.flashlight.Hosts.app;
import static com.ellelix.flashlight.Hosts.grant;
import static com.ellelix.flashlight.Hosts.waitFor;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompassTest.AddressBook.class)
public class CompassTest {

    /** The host's geocoder: every place is in one town, which is at sea west of 10°W. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Ignores latitude and maxResults and always returns one address; a longitude of -20
         * leaves the country null, while -1.25 or 2.35 gets United Kingdom.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // a lookup may wait on the network, which would freeze the screen on the main thread
            assertFalse(Looper.getMainLooper().isCurrentThread());
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "1 High Street");
            address.setLocality("Oxford");
            address.setCountryName(longitude < -10 ? null : "United Kingdom");
            return Collections.singletonList(address);
        }
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * The cast assumes the map fragment's view is a TextView in this test setup; any other view
     * would throw ClassCastException here.
     */
    private static String mapText(Compass compass) {
        return ((TextView) compass.mapFragment.getView()).getText().toString();
    }

    /**
     * The shadow lets a test seed the last known fix before the activity starts and push later
     * fixes to its listeners.
     */
    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void roseFollowsTheAccelerometerAndMagnetometer() {
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered with the shadow manager before the activity is built, so
        // they exist when it looks them up.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        CompassView rose = compass.findViewById(R.id.compass);
        // lying flat, with magnetic north to the right: the top of the phone points west
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{20, 0, -40}).build());
        // The bearing is read by reflection from CompassView's private field, with half a degree
        // of tolerance.
        assertEquals(270f, (float) ReflectionHelpers.getField(rose, "bearing"), 0.5f);
        // turned to face north, the low-pass filter moves the rose a fifth of the way at a time
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{0, 20, -40}).build());
        // 321.3 lies between the old 270 and north at 360, so the rose has moved part of the way
        // toward the new heading instead of jumping to it.
        assertEquals(321.3f, (float) ReflectionHelpers.getField(rose, "bearing"), 0.5f);
    }

    @Test
    public void withoutMagnetometerOrLocationPermissionItsToastsShow() {
        // No sensors are added and no permission is granted, so both the missing-sensor and the
        // missing-permission toasts must show during setup.
        Robolectric.buildActivity(Compass.class).setup();
        assertTrue(ShadowToast.showedToast(app().getString(R.string.no_magnetic_sensors)));
        assertTrue(ShadowToast.showedToast(app().getString(R.string.loc_permission)));
    }

    @Test
    public void tapShowsTheMapAtTheLocationWithItsAddressAndFollowsUpdates() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(51.75, -1.25));
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        // Advancing the clock one second first keeps the first tap from being treated as too soon.
        ShadowLooper.idleMainLooper(1, SECONDS);
        compass.findViewById(R.id.compass).performClick();
        compass.findViewById(R.id.compass).performClick(); // too soon: ignored
        ShadowLooper.idleMainLooper();
        assertFalse(compass.mapFragment.isHidden());
        // The address comes from a lookup off the main thread, so the test polls until it lands.
        waitFor(() -> mapText(compass).contains("1 High Street, Oxford, United Kingdom"));
        String map = mapText(compass);
        // The first line gives the fix's coordinates and a zoom of 15.
        assertTrue(map, map.startsWith("lat/lng: (51.75,-1.25), zoom 15"));
        assertEquals(app().getString(R.string.tap_compass_hide),
                ((TextView) compass.findViewById(R.id.txtShowHideMap)).getText().toString());

        // The new fix reaches the activity through its location listener; after idling, the map
        // text already starts with the new coordinates, before any address is known.
        locationManager().simulateLocation(location(48.85, 2.35));
        ShadowLooper.idleMainLooper();
        assertTrue(mapText(compass).startsWith("lat/lng: (48.85,2.35)"));
        // The address for the new fix is shown after its coordinates once the second background
        // lookup returns.
        waitFor(() -> mapText(compass).contains("(48.85,2.35): 1 High Street"));
        // Splitting on line breaks must give exactly two parts, so after two fixes and two lookups
        // the text holds a single break.
        assertEquals(1, mapText(compass).split("\n").length - 1);
        assertTrue(ReflectionHelpers.getField(compass, "geomagneticField") != null);

        // Another second passes so this tap is not dropped as too soon, and the idling after it
        // applies the hide.
        ShadowLooper.idleMainLooper(1, SECONDS);
        compass.findViewById(R.id.compass).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(compass.mapFragment.isHidden());
    }

    @Test
    public void aPlaceAtSeaWithNoCountryGetsItsMarker() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(50, -20));
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        // Longitude -20 makes AddressBook return no country, so the text must end at the locality
        // with no trailing separator or country.
        waitFor(() -> mapText(compass).endsWith("lat/lng: (50.0,-20.0): 1 High Street, Oxford"));
    }

    @Test
    public void roseLiesWithinTheWindowWithTheMapHiddenAndShown() {
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();
        View rose = compass.findViewById(R.id.compass);
        for (int tap = 0; tap < 2; tap++) {
            // Two seconds of idling let layout and any show or hide animation settle before the
            // rose's position is read.
            ShadowLooper.idleMainLooper(2, SECONDS);
            int[] top = new int[2];
            rose.getLocationInWindow(top);
            // The rose's top must be at or below the window's top and its bottom within the decor
            // view, with the map hidden on the first pass and shown on the second.
            assertTrue("rose at " + top[1], top[1] >= 0
                    && top[1] + rose.getHeight() <= compass.getWindow().getDecorView().getHeight());
            rose.performClick();
        }
        assertFalse(compass.mapFragment.isHidden());
    }

    @Test
    public void afterStopAndRestartTheMapFollowsLocationAgain() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, location(51.75, -1.25));
        ActivityController<Compass> controller = Robolectric.buildActivity(Compass.class).setup();
        // A full stop and restart cycle must register the location listener again, because the
        // next fix is seen only if updates resume.
        controller.pause().stop().restart().start().resume();
        locationManager().simulateLocation(location(48.85, 2.35));
        ShadowLooper.idleMainLooper();
        assertTrue(mapText(controller.get()).startsWith("lat/lng: (48.85,2.35)"));
        waitFor(() -> mapText(controller.get()).contains("(48.85,2.35): 1 High Street, Oxford, United Kingdom"));
    }
}
