/*
 * Robolectric tests for the screens that list a user's tickets for rating, take a rating, and list
 * passengers for bus tracking, all run against the in-process service that TestSupport provides.
 * Tickets come from ticket(...) with a day offset, and the same offset passed to date(...) gives
 * the journey date: negative offsets make past journeys, positive ones upcoming journeys. Each
 * test signs a user in, opens a list from the drawer or by launching it, and then follows the
 * started intents. The list checks go through rowText, which flattens one adapter row into a
 * "|"-joined string.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.enterMpin;
import static in.gov.telvelor.ants.antspathik.TestSupport.listOf;
import static in.gov.telvelor.ants.antspathik.TestSupport.openFromDrawer;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.signInWithToken;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static in.gov.telvelor.ants.antspathik.TestSupport.ticket;
import static in.gov.telvelor.ants.antspathik.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.RateUsActivity;
import in.gov.telvelor.ants.antspathik.Activity.RateUsTicketsActivity;
import in.gov.telvelor.ants.antspathik.Activity.TrackBusActivity;
import in.gov.telvelor.ants.antspathik.standin.RatingCalls;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Builds a fresh row from the adapter with a null convertView and reads each listed TextView
     * in the fixed order of the id array, not in layout order. Ids a row layout lacks are skipped,
     * so one helper serves both the rating and tracking rows. The separator is added only once the
     * builder is non-empty, so an empty first text gives no leading "|".
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.TextViewTicketNumber, R.id.TextViewJourneyDate, R.id.TextViewBusType, R.id.TextViewBusNumber,
                R.id.TextViewDepartureTime, R.id.TextViewDeparture, R.id.TextViewArrival, R.id.TextViewSourceDestination,
                R.id.TextViewFromStation, R.id.TextViewToStation, R.id.TextViewGPSYN}) {
            TextView view = row.findViewById(id);
            if (view != null) {
                text.append(text.length() == 0 ? "" : "|").append(view.getText());
            }
        }
        return text.toString();
    }

    private static void rate(RateUsActivity screen, int ratingId, String face) {
        // Clicks the child of the rating bar that shows the given face text. The later feedback
        // check shows the values these faces store.
        TestSupport.findText(screen.findViewById(ratingId), face).performClick();
    }

    private static void submit(RateUsActivity screen) {
        screen.findViewById(R.id.btn_Submit).performClick();
    }

    @Test
    public void rateUsListShowsPastConfirmedJourneysAndOpensRating() {
        // This past journey has two passengers on seats 5 and 6, which the row shows as "5,6 -
        // S301".
        String ticket = ticket("9390000001", "G", "S301", "HYD", -43, true,
                new String[]{"Ravi", "M", "40", "5"}, new String[]{"Sita", "F", "38", "6"});
        // A booking made straight through the service without ticket(...). The count of 1 below
        // shows that it gets no row of its own.
        TestSupport.service().book("9390000001", "G", "S301", date(-43), "HYD", "9390000001", "",
                List.<String[]>of(new String[]{"Unpaid", "M", "30", "7"}));
        RateUsTicketsActivity list = (RateUsTicketsActivity) openFromDrawer(signInWithToken("9390000001", "G"), "Rate Us");
        ListView rows = listOf(list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Hyderabad|Karimnagar|" + ticket + "|" + date(-43) + "|08:15 AM|5,6 - S301", rowText(rows, 0));

        // Clicking row 0 must start RateUsActivity with the ticket's details passed as STRING_
        // extras. The booking date extra only has to start with today's date.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RateUsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ticket, next.getStringExtra("STRING_ticketNumber"));
        assertEquals(date(-43), next.getStringExtra("STRING_journeyDate"));
        assertEquals("Deluxe", next.getStringExtra("STRING_busType"));
        assertEquals("08:15 AM", next.getStringExtra("STRING_departure"));
        assertEquals("12:00 PM", next.getStringExtra("STRING_arrival"));
        assertEquals("Hyderabad - Karimnagar", next.getStringExtra("STRING_sourceDestination"));
        assertTrue(next.getStringExtra("STRING_bookingDate").startsWith(date(0)));
    }

    @Test
    public void ratingIsStoredAndThanksReturnsToTheList() {
        String ticket = ticket("9390000002", "G", "S301", "HYD", -44, true, new String[]{"Ravi", "M", "40", "8"});
        signInWithToken("9390000002", "G");
        RateUsTicketsActivity list = TestSupport.launch(RateUsTicketsActivity.class, new Intent());
        ListView rows = listOf(list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The rating screen is reached through the started intent, so it gets the same extras a
        // real tap would pass.
        RateUsActivity screen = (RateUsActivity) TestSupport.followNext(list);
        assertEquals(ticket, text(screen, R.id.TextViewTicketNumber));

        rate(screen, R.id.ratingBooking, "Great");
        rate(screen, R.id.ratingConductor, "Bad");
        type(screen, R.id.editTextRatingConductor, "conductor was rude");
        rate(screen, R.id.ratingBus, "Okay");
        submit(screen);
        // Submitting is asynchronous, so the test polls until the "Thanks" dialog is the latest
        // alert.
        TestSupport.waitUntil(() -> "Thanks".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The stored feedback is three ratings followed by three texts, for booking, conductor and
        // bus. Great maps to 5, Bad to 2 and Okay to 3. Only the conductor text was typed, so the
        // other two texts are empty.
        assertArrayEquals(new String[]{"5", "2", "3", "", "conductor was rude", ""}, RatingCalls.feedback(ticket));

        // The dialog's negative button leads through an MPIN prompt, which must be answered before
        // the list screen is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        enterMpin("1234");
        assertTrue(TestSupport.followNext(screen) instanceof RateUsTicketsActivity);
    }

    @Test
    public void submitStopsAtAnUnratedBarOrShortFeedbackAndReportsAnExpiredSession() {
        String ticket = ticket("9390000003", "G", "S301", "HYD", -45, true, new String[]{"Ravi", "M", "40", "9"});
        TestSupport.signIn("9390000003", "G", "1234");
        // Overwriting the stored booking token makes the final service call fail after every local
        // check has passed.
        prefs().edit().putString("bookingToken", "expired").commit();
        RateUsActivity screen = TestSupport.launch(RateUsActivity.class, new Intent().putExtra("STRING_ticketNumber", ticket));

        // The checks run in screen order and stop at the first failure. The first one is the
        // missing booking rating.
        submit(screen);
        assertEquals("Please give rate for Online Booking", ShadowToast.getTextOfLatestToast());
        // A "Terrible" rating reveals the booking feedback box, and that box's text then becomes
        // required.
        rate(screen, R.id.ratingBooking, "Terrible");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editTextRatingBooking).getVisibility());
        // Eight characters are rejected as too short. The ten-character text below passes.
        type(screen, R.id.editTextRatingBooking, "too slow");
        submit(screen);
        assertEquals("Please enter your feedback for Online Booking", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.editTextRatingBooking, "very late!");
        // A "Good" conductor rating needs no text. Submitting then stops at the unrated bus bar.
        rate(screen, R.id.ratingConductor, "Good");
        submit(screen);
        assertEquals("Please give rate for Bus", ShadowToast.getTextOfLatestToast());

        rate(screen, R.id.ratingBus, "Great");
        submit(screen);
        // Once every bar is rated, the service refuses the expired token. The dialog shows the
        // common session timeout string followed by "..".
        TestSupport.waitUntil(() -> (app().getString(R.string.session_timeout_common) + "..")
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Nothing is stored for the ticket when the session has expired.
        assertNull(RatingCalls.feedback(ticket));
    }

    @Test
    public void trackBusListsEachPassengerOfUpcomingJourneys() {
        // Both passengers of the upcoming ticket get a row each. The past ticket added next must
        // not appear.
        String ticket = ticket("9390000004", "G", "S301", "HYD", 46, true,
                new String[]{"Ravi", "M", "40", "10"}, new String[]{"Sita", "F", "38", "11"});
        ticket("9390000004", "G", "S301", "HYD", -46, true, new String[]{"Old", "M", "50", "12"});
        ListView rows = listOf((TrackBusActivity) openFromDrawer(signInWithToken("9390000004", "G"), "Track Bus"));
        // One row per passenger, so this upcoming ticket yields 2 rows. Each row holds the ticket,
        // the name, the status, the route, the fare, the age, the gender and the boarding station.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(ticket + "|Ravi|BOOKED|Hyderabad - Karimnagar|240.00|40|M|Hyderabad", rowText(rows, 0));
        assertEquals(ticket + "|Sita|BOOKED|Hyderabad - Karimnagar|240.00|38|F|Hyderabad", rowText(rows, 1));
    }

    @Test
    public void listsShowNoRecordWhenNoJourneyQualifies() {
        // This user has only an upcoming journey, so the Rate Us list, which needs a past journey,
        // is empty and shows the no-record layout.
        ticket("9390000005", "G", "S301", "HYD", 47, true, new String[]{"Ravi", "M", "40", "13"});
        signInWithToken("9390000005", "G");
        Activity rate = TestSupport.launch(RateUsTicketsActivity.class, new Intent());
        assertEquals(0, listOf(rate).getCount());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.llNoRecord).getVisibility());

        // This user has only a past journey, so the Track Bus list is empty in turn.
        ticket("9390000006", "G", "S301", "HYD", -47, true, new String[]{"Ravi", "M", "40", "14"});
        signInWithToken("9390000006", "G");
        Activity track = TestSupport.launch(TrackBusActivity.class, new Intent());
        assertEquals(0, listOf(track).getCount());
        assertEquals(View.VISIBLE, track.findViewById(R.id.llNoRecord).getVisibility());
    }
}
