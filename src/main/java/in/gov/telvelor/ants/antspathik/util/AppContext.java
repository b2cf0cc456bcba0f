package in.gov.telvelor.ants.antspathik.util;

import android.app.Application;
import android.content.Context;

/** The application, reachable from classes that are handed no Context. */
public class AppContext extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
