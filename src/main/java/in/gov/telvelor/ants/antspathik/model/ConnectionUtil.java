/*
 * Reports whether the device has a connected network, and resets the journey being booked in the
 * "SharedPreferencesStation" preferences file.
 */
package in.gov.telvelor.ants.antspathik.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network, as when there is no connection at all, counts as unavailable.
        return network != null && network.isConnected();
    }

    /** Forgets the journey being booked; the screens read fromStationCode "0" as no booking. */
    public static void clearBookingPreferences(Context context) {
        // commit() writes synchronously, so a screen started right after this call reads the
        // cleared values. The station codes are set to "0" rather than removed.
        context.getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE).edit()
                .putString("fromStationCode", "0")
                .putString("toStationCode", "0")
                .remove("journeyDate").remove("busType").remove("busTypePre").remove("busServiceCode")
                .remove("busDepartureTime").remove("busJourneyType").remove("busSeatFare")
                .remove("busSelectedSeat").remove("boardingStationCode")
                .commit();
    }
}
