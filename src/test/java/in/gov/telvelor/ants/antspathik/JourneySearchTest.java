/*
 * Robolectric tests of the dashboard's journey search. dashboard signs in and returns the screen
 * once its spinners are filled, choose selects a spinner entry by its label, and alertAfterSearch
 * taps Search and reads the message of the latest alert. The first test checks the 30-entry date
 * range, the station and bus-type codes saved to preferences, and a bus list with one Deluxe bus.
 * The second test checks the three refusal messages in order and that "All Types" is saved as "0".
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestBusAvailableListActivity;

@RunWith(RobolectricTestRunner.class)
public class JourneySearchTest {
    /** Signs in and opens the dashboard until its stations, dates and bus types are loaded. */
    static DashboardSideMenuActivity dashboard(String userId) {
        DashboardSideMenuActivity home = TestSupport.signInWithToken(userId, "G");
        // The station and bus-type spinners must hold more than one entry, because their first
        // entry is not a real choice (for bus type it is "All Types"). One date is enough.
        TestSupport.waitUntil(() -> spinner(home, R.id.spinnerFromStation).getCount() > 1
                && spinner(home, R.id.spinnerBusType).getCount() > 1 && spinner(home, R.id.spinnerJourneyDate).getCount() > 0);
        return home;
    }

    static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Labels are compared exactly with each item's toString, and the first match is selected. If
     * no entry matches, it throws an AssertionError naming the label, so a missing station fails
     * the test at once instead of searching with the old selection.
     */
    static void choose(Activity screen, int id, String item) {
        Spinner spinner = spinner(screen, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    static String alertAfterSearch(Activity home) {
        home.findViewById(R.id.buttonSearch).performClick();
        // The message comes from the most recently shown alert, so the caller must expect this
        // click to raise one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchStoresTheJourneyAndOpensTheBusList() {
        DashboardSideMenuActivity home = dashboard("9144000101");
        Spinner dates = spinner(home, R.id.spinnerJourneyDate);
        // With date(0) first and date(29) last, the spinner holds 30 dates in date's own format,
        // and the first one is the default.
        assertEquals(30, dates.getCount());
        assertEquals(date(0), dates.getItemAtPosition(0));
        assertEquals(date(29), dates.getItemAtPosition(29));
        assertEquals("All Types", spinner(home, R.id.spinnerBusType).getItemAtPosition(0));

        choose(home, R.id.spinnerFromStation, "Hyderabad");
        choose(home, R.id.spinnerToStation, "Warangal");
        choose(home, R.id.spinnerJourneyDate, date(2));
        choose(home, R.id.spinnerBusType, "Deluxe");
        home.findViewById(R.id.buttonSearch).performClick();

        // Preferences hold codes, not labels: "Hyderabad" is stored as "HYD" and "Deluxe" as
        // "DLX". The date is stored as the same text the spinner shows.
        assertEquals("HYD", prefs().getString("fromStationCode", null));
        assertEquals("WGL", prefs().getString("toStationCode", null));
        assertEquals(date(2), prefs().getString("journeyDate", null));
        assertEquals("DLX", prefs().getString("busType", null));
        Activity list = TestSupport.followNext(home);
        ListView buses = list.findViewById(R.id.listViewBus);
        // The condition requires both that the adapter is set and that it holds exactly one bus
        // for this route, date and type.
        TestSupport.waitUntil(() -> buses.getAdapter() != null && buses.getCount() == 1);
        assertEquals("Deluxe", text(buses.getAdapter().getView(0, null, buses), R.id.TextViewBusType));
    }

    @Test
    public void searchRefusesMissingOrSameStationsAndSendsAllTypesAsZero() {
        DashboardSideMenuActivity home = dashboard("9144000102");
        assertEquals("Please select from station", alertAfterSearch(home));
        choose(home, R.id.spinnerFromStation, "Warangal");
        assertEquals("Please select to station", alertAfterSearch(home));
        choose(home, R.id.spinnerToStation, "Warangal");
        assertEquals("From and to stations can not be same", alertAfterSearch(home));
        assertNull(shadowOf(home).getNextStartedActivity());

        choose(home, R.id.spinnerToStation, "Hyderabad");
        home.findViewById(R.id.buttonSearch).performClick();
        // Leaving "All Types" selected sends "0", and leaving the date alone sends date(0).
        assertEquals("0", prefs().getString("busType", null));
        assertEquals(date(0), prefs().getString("journeyDate", null));
        assertEquals(GuestBusAvailableListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
