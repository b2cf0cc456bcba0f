/*
 * Runs as a background service that polls the device location on a timer and saves the latest
 * coordinates to shared preferences. onStartCommand starts a Timer whose task posts a message to a
 * Handler, and the Handler calls updateLocation. updateLocation picks GPS or network, registers
 * this service for updates and takes the most accurate last-known fix. It then writes latitude and
 * longitude under "SharedPreferencesLocation". The latitude and longitude fields are shared
 * between onLocationChanged and updateLocation. onDestroy stops the timer and the updates, then
 * broadcasts a restart action.
 */
package in.gov.telvelor.ants.antspathik;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import in.gov.telvelor.ants.antspathik.util.AppContext;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SensorService extends Service implements LocationListener {
    private Timer timer;
    private TimerTask timerTask;
    private static String TAG = SensorService.class.getName();

    Context context;
    protected LocationManager locationManager;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    Location lastLocation;
    Thread updateThread;
    double latitude;
    double longitude;
    private String provider;

    /*constructor*/
   public SensorService(LocationManager manager) {
        AppContext.getAppContext();
        this.locationManager=manager;
        updateLocation(locationManager);
        Log.i("HERE", "here I am!");
    }

    /**
     * The system uses this no-argument constructor; the application context stored here is where
     * updateLocation writes preferences.
     */
    public SensorService() {
        context = AppContext.getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler passes this manager to updateLocation on every timer tick.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        if (timer != null) {
            timer.cancel();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // Sent after the timer and location updates are stopped, so any receiver registered for
        // this action learns that the service ended.
        Intent broadcastIntent = new Intent(".ActivityRecognition.RestartSensor");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startLocationTimer();
        // START_STICKY asks the system to recreate the service after it is killed, and that call
        // restarts the timer through onStartCommand.
        return START_STICKY;
    }

    /**
     * Scans the last-known fix of every enabled provider and keeps the one with the smallest
     * accuracy radius. It returns null when no provider has a fix.
     */
    private Location findBestLocation(LocationManager locationManager) {
        Location bestLocation;
        bestLocation = null;
        List providers = locationManager.getProviders(true);
        for (Object providerName : providers) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
            }
            Location location = locationManager.getLastKnownLocation((String) providerName);
            if (location != null) {
                // For example, GPS at 12 m and network at 40 m keeps GPS, because the lower
                // accuracy value is the tighter fix.
                if ((bestLocation == null) || (location.getAccuracy() < bestLocation.getAccuracy())) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // These values reach preferences only at the next updateLocation call, if no last-known
        // fix overrides them first.
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Picks GPS when it is enabled, otherwise network, and opens the location settings screen when
     * neither is on. The provider field is never cleared here, so a value chosen on an earlier
     * call stays in use.
     */
    public void updateLocation(LocationManager locationManager) {
        try {

            this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled) {
                Log.d(TAG, "Application use GPS Service");
                this.provider = LocationManager.GPS_PROVIDER;
            } else {
                if (!networkEnabled) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // A Service is not an activity, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            // The network provider is used only when GPS is off.
            if (!gpsEnabled && networkEnabled) {
                Log.d(TAG, "Application use Network State to get GPS coordinates");
                this.provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider != null && !provider.isEmpty()) {
                // Without either location permission the method returns before registering, and
                // the coordinates and preferences stay unchanged.
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Requests fixes at least 10,000 ms and 10 m apart. This line runs on every timer
                // tick.
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
                if (locationManager != null) {
                    lastLocation = findBestLocation(locationManager);
                    // With no last-known fix yet, the coordinates onLocationChanged gave are kept.
                    if (lastLocation != null) {
                        this.latitude = this.lastLocation.getLatitude();
                        this.longitude = this.lastLocation.getLongitude();
                    }
                    // storing the location in pref
                    SharedPreferences.Editor editor = context.getSharedPreferences("SharedPreferencesLocation", MODE_PRIVATE).edit();
                    editor.putString("latitude", String.valueOf(latitude));
                    editor.putString("longitude", String.valueOf(longitude));
                    editor.commit();
                    return;
                } else {
                    this.latitude = 0.0D;
                }
            } else {
                this.latitude = 0.0D;
            }
            // Both coordinates are reset to 0 when there is no provider.
            this.longitude = 0.0D;
        } catch (Exception ex) {
            // Any exception ends the update with only a log entry, and nothing reaches the
            // handler.
            Log.e(TAG, "Impossible to connect to LocationManager", ex);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the service, so
     * updateLocation runs on that thread rather than on the timer thread. The message content is
     * not read.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            updateLocation(locationManager);
        }
    };

    public void startLocationTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        initTimerTask();
        // The first run comes after 6,000 ms, then one every 10,000 ms. Cancelling the old timer
        // first keeps repeated start commands to a single schedule.
        timer.schedule(timerTask, 6000, 10000);
    }

    public void initTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // Each tick starts a new thread only to post a message, and updateThread holds the
                // latest one.
                updateThread = new Thread() {
                    public void run() {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "SUCCESS");
                        msg.obj = bundle;
                        handler.sendMessage(msg);
                    }
                };
                updateThread.start();
            }
        };
    }
}
