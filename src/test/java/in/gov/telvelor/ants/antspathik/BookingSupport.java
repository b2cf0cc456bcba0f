package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** What the passenger, payment and booking-status tests share: a signed-in user with a token, a chosen bus, a held ticket. */
final class BookingSupport {
    private BookingSupport() {
    }

    /** Signs in and lets the dashboard fetch the booking token and the stations, as the app does. */
    static void signIn(String userId, String userType) {
        TestSupport.signInWithToken(userId, userType);
        // The dashboard loads the stations in the background. Rows in mBusStations are the sign
        // that it has finished.
        TestSupport.waitUntil(BookingSupport::stationsLoaded);
    }

    private static boolean stationsLoaded() {
        SQLiteDatabase db = TestSupport.app().openOrCreateDatabase("utcDatabase", Context.MODE_PRIVATE, null);
        try (Cursor cursor = db.rawQuery("select count(*) from mBusStations", null)) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.close();
        }
    }

    /** The bus S102 (HYD -> WGL, Deluxe, 02:30 PM, fare 210) and its seats, as the bus list and seat screens store them. */
    static void chooseBus(String journeyDate, String seats) {
        // commit() writes before returning, so a screen launched next reads these values.
        prefs().edit().putString("fromStationCode", "HYD").putString("toStationCode", "WGL").putString("journeyDate", journeyDate)
                .putString("busServiceCode", "S102").putString("busDepartureTime", "02:30 PM").putString("busJourneyType", "R")
                .putString("busSeatFare", "210").putString("busType", "Deluxe").putString("busSelectedSeat", seats).commit();
    }

    /** A pending ticket of the user on S102, each passenger {name, gender, age, seat}. */
    static String hold(String userId, String userType, String journeyDate, String[]... passengers) {
        String number = TestSupport.service().book(userId, userType, "S102", journeyDate, "HYD", userId, "", Arrays.asList(passengers));
        // "2" is the service's answer when the booking fails, not a ticket number.
        assertNotEquals("2", number);
        return number;
    }

    /** Waits for the next screen the activity starts, past the permission request, and returns its intent. */
    static Intent nextScreen(Activity from) {
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(() -> {
            // Intents without a component, such as the permission request, are skipped until a
            // screen intent appears.
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        return next[0];
    }

    /** Clicks the dialog's button and lets its click arrive. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The dialog posts its button handling to the main looper, so idling it runs the click
        // before the test reads its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the newest dialog that is not a progress dialog to be showing, and returns it. */
    static AlertDialog dialog() {
        TestSupport.waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog subclass, so it has to be excluded explicitly.
            return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
