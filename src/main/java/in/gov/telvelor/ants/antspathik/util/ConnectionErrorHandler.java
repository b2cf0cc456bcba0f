package in.gov.telvelor.ants.antspathik.util;

import android.app.AlertDialog;
import android.content.Context;

import in.gov.telvelor.ants.antspathik.R;

public class ConnectionErrorHandler {
    /** The connectivity alert shown when a request cannot be sent. */
    public static void showConnectionError(Context context) {
        // Needs an Activity context, because an AlertDialog built on the application context
        // cannot attach its window.
        new AlertDialog.Builder(context)
                .setTitle("No Connection")
                .setMessage(R.string.checkConnectivity_text)
                .setPositiveButton("OK", null)
                .show();
    }
}
