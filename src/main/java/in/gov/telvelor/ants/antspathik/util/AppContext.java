package in.gov.telvelor.ants.antspathik.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import in.gov.telvelor.ants.antspathik.SensorService;

/** The application, reachable from classes that are handed no Context; it starts the location service. */
public class AppContext extends Application {
    /**
     * Set in onCreate. It is null before the application is created, so static callers must not
     * run earlier.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        startService(new Intent(this, SensorService.class));
    }

    public static Context getAppContext() {
        return appContext;
    }
}
