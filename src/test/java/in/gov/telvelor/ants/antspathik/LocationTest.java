/*
 * Tests of SensorService, which writes location fixes into the "SharedPreferencesLocation"
 * preferences as latitude and longitude strings. The first test reuses the start request the app
 * made at launch, feeds the service a last-known GPS fix, and then checks that a submitted
 * complaint carries the same coordinates. The second test drives the service directly. It checks
 * that having every provider off opens the location settings, that a fix delivered through
 * onLocationChanged is stored without any last-known location, and that every new start command
 * and destroy cancels the service's current Timer.
 */
package in.gov.telvelor.ants.antspathik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import in.gov.telvelor.ants.antspathik.Activity.ComplaintActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void serviceStartedByTheAppStoresTheFixThatAComplaintSends() {
        Application app = TestSupport.app();
        // The service intent is taken from the application, so the test checks that app startup
        // requested the service and then builds it from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), started.getComponent().getClassName());

        // Permissions, the enabled GPS provider and its last-known fix are set before the service
        // is created, so they are already in place on its first start command.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.385);
        fix.setLongitude(78.4867);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ServiceController<SensorService> controller = Robolectric.buildService(SensorService.class, started).create().startCommand(0, 1);
        SharedPreferences prefs = app.getSharedPreferences("SharedPreferencesLocation", 0);
        // The finally block destroys the service even if the wait fails, so its timer does not
        // keep running into later tests.
        try {
            TestSupport.waitUntil(() -> prefs.getString("latitude", null) != null);
        } finally {
            controller.destroy();
        }
        // The stored strings keep the fix's decimal text: 17.385 comes back as "17.385".
        assertEquals("17.385", prefs.getString("latitude", null));
        assertEquals("78.4867", prefs.getString("longitude", null));

        // A registered user ("R") files a complaint, and the complaint stored for that user must
        // carry the coordinates the service saved.
        TestSupport.signInWithToken("9480000004", "R");
        ComplaintActivity complaint = TestSupport.launch(ComplaintActivity.class, new Intent());
        ComplaintTest.awaitIssues(complaint);
        ComplaintTest.pick(complaint, R.id.etGrievanceCategory, "Bus");
        ComplaintTest.pick(complaint, R.id.etGrievanceSubCategory, "Bus not clean");
        assertEquals("Complaint has been submitted successfully.", ComplaintTest.submit(complaint));
        assertEquals("17.385", ComplaintTest.lastComplaint("9480000004").get("latitude"));
        assertEquals("78.4867", ComplaintTest.lastComplaint("9480000004").get("longitude"));
    }

    @Test
    public void locationOffOpensItsSettingsAFixWithoutALastKnownOneIsStoredAndDestroyStopsTheTimer() {
        Application app = TestSupport.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // With both the GPS and network providers off, updateLocation starts the location settings
        // screen. The screen needs FLAG_ACTIVITY_NEW_TASK because it is launched from a Service
        // context.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ServiceController<SensorService> controller = Robolectric.buildService(SensorService.class).create();
        SensorService service = controller.get();
        service.updateLocation(locationManager);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The network provider now counts as on, but it has no last-known location. The stored
        // values can therefore only come from the fix passed to onLocationChanged before this
        // updateLocation call.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(17.9689);
        fix.setLongitude(79.5941);
        service.onLocationChanged(fix);
        service.updateLocation(locationManager);
        SharedPreferences prefs = app.getSharedPreferences("SharedPreferencesLocation", 0);
        assertEquals("17.9689", prefs.getString("latitude", null));
        assertEquals("79.5941", prefs.getString("longitude", null));

        // The Timer is read through reflection after each start command. The second start must
        // cancel the first timer, and destroy must cancel the one that replaced it.
        controller.startCommand(0, 1);
        Timer first = ReflectionHelpers.getField(service, "timer");
        controller.startCommand(0, 2);
        assertCancelled(first);
        Timer second = ReflectionHelpers.getField(service, "timer");
        controller.destroy();
        assertCancelled(second);
    }

    /**
     * java.util.Timer.schedule throws IllegalStateException once the timer is cancelled. The 60000
     * ms delay keeps the empty task from running during the test if the timer is still live.
     */
    private static void assertCancelled(Timer timer) {
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }
}
