/*
 * Drives the bus list screen against the test service. list signs in through the dashboard, stores
 * a search in preferences and launches the screen with an empty intent. loaded then waits until
 * the adapter shows the expected rows for the wanted date. The tests cover seats and fares per
 * row, moving between dates within the advance window, the preferences a row click stores before
 * the seat screen, and services closed within the hour or on a past date. They also cover the
 * session timeout alert, the empty-route view and the return to the dashboard when no search is
 * stored.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestBusAvailableListActivity;
import in.gov.telvelor.ants.antspathik.Activity.seat_target;

@RunWith(RobolectricTestRunner.class)
public class BusListTest {
    /** The bus list as the dashboard's search opens it, for a journey days ahead of today. */
    static GuestBusAvailableListActivity list(String userId, String from, String to, int days) {
        JourneySearchTest.dashboard(userId);
        prefs().edit().putString("fromStationCode", from).putString("toStationCode", to)
                .putString("journeyDate", date(days)).putString("busType", "0").commit();
        return TestSupport.launch(GuestBusAvailableListActivity.class, new Intent());
    }

    static TextView row(ListView buses, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // scrolled out of view can be checked too.
        return buses.getAdapter().getView(position, null, buses).findViewById(id);
    }

    /** Waits for the list of that date to be shown. */
    static ListView loaded(Activity screen, int days, int services) {
        ListView buses = screen.findViewById(R.id.listViewBus);
        // Also matching the journey date text keeps the wait from passing on the previous date's
        // list, which has the same row count while the new one loads.
        TestSupport.waitUntil(() -> buses.getAdapter() != null && buses.getCount() == services
                && row(buses, 0, R.id.TextViewBusRoute).getText().length() > 0 && date(days).equals(text(screen, R.id.textViewJourneyDate)));
        return buses;
    }

    @Test
    public void listShowsTheRouteMovesWithinTheWindowAndOpensSeatChoice() {
        // Holds one seat on S101 for day 29 first, so that row shows 19 free seats while day 28
        // shows 20.
        TestSupport.service().book("9144000201", "G", "S101", date(29), "HYD", "9144000201", "",
                List.<String[]>of(new String[]{"Rider", "Male", "30", "3"}));
        GuestBusAvailableListActivity screen = list("9144000202", "HYD", "WGL", 29);
        ListView buses = loaded(screen, 29, 3);
        assertEquals("Hyderabad - Warangal", screen.getTitle().toString());
        assertEquals("3", text(screen, R.id.textViewTotalService));
        assertEquals("3", text(screen, R.id.textViewOpenService));
        assertEquals("0", text(screen, R.id.textViewClosedService));
        assertEquals("19", row(buses, 0, R.id.TextViewBusSeatAvailability).getText().toString());
        assertEquals("Sleeper", row(buses, 2, R.id.TextViewBusType).getText().toString());
        assertEquals("6", row(buses, 2, R.id.TextViewBusSeatAvailability).getText().toString());
        assertEquals("320", row(buses, 2, R.id.TextViewFare).getText().toString());
        // The last day of the advance window: no next date.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageButtonNextDate).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageButtonPreviousDate).getVisibility());

        screen.findViewById(R.id.imageButtonPreviousDate).performClick();
        // The previous-date click reloads the same ListView in place with three rows, so the wait
        // keys on the changed seat count.
        TestSupport.waitUntil(() -> row(buses, 0, R.id.TextViewBusSeatAvailability).getText().toString().equals("20"));
        assertEquals(date(28), text(screen, R.id.textViewJourneyDate));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageButtonNextDate).getVisibility());

        buses.performItemClick(buses.getChildAt(0), 0, 0);
        assertEquals("S101", prefs().getString("busServiceCode", null));
        assertEquals("06:00 AM", prefs().getString("busDepartureTime", null));
        assertEquals("Express", prefs().getString("busType", null));
        assertEquals("R", prefs().getString("busJourneyType", null));
        assertEquals("150", prefs().getString("busSeatFare", null));
        assertEquals(date(28), prefs().getString("journeyDate", null));
        // The click stores the chosen row's service in preferences before opening seat_target, and
        // journeyDate stays the date moved to.
        assertEquals(seat_target.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Scrolled to the end, the last row is the second child on screen.
        buses.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        buses.performItemClick(buses.getChildAt(2 - buses.getFirstVisiblePosition()), 2, 2);
        assertEquals("Sleeper", prefs().getString("busType", null));
        // getNextStartedActivity consumed the first click's intent, so this sees the second
        // click's start.
        assertEquals(seat_target.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void servicesLeavingWithinAnHourAreClosed() throws Exception {
        GuestBusAvailableListActivity screen = list("9144000203", "HYD", "WGL", 0);
        ListView buses = loaded(screen, 0, 3);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageButtonPreviousDate).getVisibility());
        // The open count depends on the time the test runs, so the loop derives it with the same
        // one-hour rule instead of fixing it.
        long inAnHour = System.currentTimeMillis() + 3600_000;
        int open = 0;
        for (int i = 0; i < 3; i++) {
            String departure = row(buses, i, R.id.TextViewDeparture).getText().toString();
            // For example, a 06:00 AM departure parsed with today's date, while the test runs at
            // noon, is not bookable and its button must be GONE.
            boolean bookable = new SimpleDateFormat("dd-MM-yyyy hh:mm a").parse(date(0) + " " + departure).getTime() > inAnHour;
            open += bookable ? 1 : 0;
            assertEquals(bookable ? View.VISIBLE : View.GONE, row(buses, i, R.id.TextViewButton).getVisibility());
        }
        assertEquals(String.valueOf(open), text(screen, R.id.textViewOpenService));
        assertEquals(String.valueOf(3 - open), text(screen, R.id.textViewClosedService));

        // A journey date kept from yesterday: every service is closed.
        prefs().edit().putString("journeyDate", date(-1)).commit();
        GuestBusAvailableListActivity past = TestSupport.launch(GuestBusAvailableListActivity.class, new Intent());
        ListView closed = loaded(past, -1, 3);
        assertEquals("0", text(past, R.id.textViewOpenService));
        assertEquals("3", text(past, R.id.textViewClosedService));
        // A closed row only shows a toast, and the null next activity proves that no screen
        // opened.
        closed.performItemClick(closed.getChildAt(1), 1, 1);
        assertEquals("This service is closed.\nPlease try another service.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(past).getNextStartedActivity());
    }

    @Test
    public void unknownTokenShowsTheTimeoutNoteAndAnEmptyRouteTheNoRecordView() {
        GuestBusAvailableListActivity screen = list("9144000204", "KRM", "NZB", 3);
        // The test expects no services from KRM to NZB, so only the no-record layout becomes
        // visible.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);

        // A token the service never issued ends the list request in the session timeout alert
        // instead of a list.
        prefs().edit().putString("bookingToken", "not-issued").commit();
        GuestBusAvailableListActivity timedOut = TestSupport.launch(GuestBusAvailableListActivity.class, new Intent());
        // Waits past the progress dialog shown while the request runs.
        TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Session Timeout\nYour session has expired, please start again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // No search stored: back to the dashboard, and nothing is asked of the service.
        prefs().edit().putString("fromStationCode", "0").commit();
        // assertSame below proves that the reset screen showed no new dialog, such as the
        // request's progress dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        GuestBusAvailableListActivity reset = TestSupport.launch(GuestBusAvailableListActivity.class, new Intent());
        assertEquals(DashboardSideMenuActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // The screen finishes itself after starting the dashboard.
        assertTrue(reset.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
