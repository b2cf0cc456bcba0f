package in.gov.telvelor.ants.antspathik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.RateUsActivity;
import in.gov.telvelor.ants.antspathik.Activity.RateUsTicketsActivity;
import in.gov.telvelor.ants.antspathik.Activity.TrackBusActivity;
import in.gov.telvelor.ants.antspathik.standin.RatingCalls;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String date(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** A confirmed ticket of that user, journey date today plus the given days, on service S301. */
    private static String confirmed(String userId, int days, String[]... passengers) {
        String number = TestSupport.service().book(userId, "G", "S301", date(days), "HYD", userId, "", List.of(passengers));
        TestSupport.service().markPaid(number);
        TestSupport.service().settlePayment(number);
        return number;
    }

    /** Signs the user in and lets the dashboard fetch the booking token, as the app does before any drawer item. */
    private DashboardSideMenuActivity signInWithToken(String userId) {
        TestSupport.signIn(userId, "G", "1234");
        app.getSharedPreferences("SharedPreferencesStation", 0).edit().remove("bookingToken").commit();
        DashboardSideMenuActivity home = TestSupport.launch(DashboardSideMenuActivity.class, new Intent());
        TestSupport.waitUntil(() -> app.getSharedPreferences("SharedPreferencesStation", 0).getString("bookingToken", null) != null);
        return home;
    }

    /** Answers the MPIN dialog that SessionHelper.authenticate shows. */
    private static void enterMpin(String mpin) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.input)).setText(mpin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listOf(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewRecords);
        TestSupport.waitUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);
        return list;
    }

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
        TestSupport.findText(screen.findViewById(ratingId), face).performClick();
    }

    private static void submit(RateUsActivity screen) {
        screen.findViewById(R.id.btn_Submit).performClick();
    }

    @Test
    public void rateUsListShowsPastConfirmedJourneysAndOpensRating() {
        String ticket = confirmed("9390000001", -43, new String[]{"Ravi", "M", "40", "5"}, new String[]{"Sita", "F", "38", "6"});
        TestSupport.service().book("9390000001", "G", "S301", date(-43), "HYD", "9390000001", "",
                List.<String[]>of(new String[]{"Unpaid", "M", "30", "7"}));
        DashboardSideMenuActivity home = signInWithToken("9390000001");
        TestSupport.findText(home.findViewById(R.id.nav_view), "Rate Us").performClick();
        enterMpin("1234");

        RateUsTicketsActivity list = (RateUsTicketsActivity) TestSupport.followNext(home);
        ListView rows = listOf(list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Hyderabad|Karimnagar|" + ticket + "|" + date(-43) + "|08:15 AM|5,6 - S301", rowText(rows, 0));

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
        String ticket = confirmed("9390000002", -44, new String[]{"Ravi", "M", "40", "8"});
        signInWithToken("9390000002");
        RateUsTicketsActivity list = TestSupport.launch(RateUsTicketsActivity.class, new Intent());
        ListView rows = listOf(list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        RateUsActivity screen = (RateUsActivity) TestSupport.followNext(list);
        assertEquals(ticket, ((TextView) screen.findViewById(R.id.TextViewTicketNumber)).getText().toString());

        rate(screen, R.id.ratingBooking, "Great");
        rate(screen, R.id.ratingConductor, "Bad");
        ((EditText) screen.findViewById(R.id.editTextRatingConductor)).setText("conductor was rude");
        rate(screen, R.id.ratingBus, "Okay");
        submit(screen);
        TestSupport.waitUntil(() -> "Thanks".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertArrayEquals(new String[]{"5", "2", "3", "", "conductor was rude", ""}, RatingCalls.feedback(ticket));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        enterMpin("1234");
        assertTrue(TestSupport.followNext(screen) instanceof RateUsTicketsActivity);
    }

    @Test
    public void submitStopsAtAnUnratedBarOrShortFeedbackAndReportsAnExpiredSession() {
        String ticket = confirmed("9390000003", -45, new String[]{"Ravi", "M", "40", "9"});
        TestSupport.signIn("9390000003", "G", "1234");
        app.getSharedPreferences("SharedPreferencesStation", 0).edit().putString("bookingToken", "expired").commit();
        RateUsActivity screen = TestSupport.launch(RateUsActivity.class, new Intent().putExtra("STRING_ticketNumber", ticket));

        submit(screen);
        assertEquals("Please give rate for Online Booking", ShadowToast.getTextOfLatestToast());
        rate(screen, R.id.ratingBooking, "Terrible");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.editTextRatingBooking).getVisibility());
        ((EditText) screen.findViewById(R.id.editTextRatingBooking)).setText("too slow");
        submit(screen);
        assertEquals("Please enter your feedback for Online Booking", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editTextRatingBooking)).setText("very late!");
        rate(screen, R.id.ratingConductor, "Good");
        submit(screen);
        assertEquals("Please give rate for Bus", ShadowToast.getTextOfLatestToast());

        rate(screen, R.id.ratingBus, "Great");
        submit(screen);
        TestSupport.waitUntil(() -> (app.getString(R.string.session_timeout_common) + "..")
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(RatingCalls.feedback(ticket));
    }

    @Test
    public void trackBusListsEachPassengerOfUpcomingJourneys() {
        String ticket = confirmed("9390000004", 46, new String[]{"Ravi", "M", "40", "10"}, new String[]{"Sita", "F", "38", "11"});
        confirmed("9390000004", -46, new String[]{"Old", "M", "50", "12"});
        DashboardSideMenuActivity home = signInWithToken("9390000004");
        TestSupport.findText(home.findViewById(R.id.nav_view), "Track Bus").performClick();
        enterMpin("1234");

        ListView rows = listOf((TrackBusActivity) TestSupport.followNext(home));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(ticket + "|Ravi|BOOKED|Hyderabad - Karimnagar|240.00|40|M|Hyderabad", rowText(rows, 0));
        assertEquals(ticket + "|Sita|BOOKED|Hyderabad - Karimnagar|240.00|38|F|Hyderabad", rowText(rows, 1));
    }

    @Test
    public void listsShowNoRecordWhenNoJourneyQualifies() {
        confirmed("9390000005", 47, new String[]{"Ravi", "M", "40", "13"});
        signInWithToken("9390000005");
        Activity rate = TestSupport.launch(RateUsTicketsActivity.class, new Intent());
        assertEquals(0, listOf(rate).getCount());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.llNoRecord).getVisibility());

        confirmed("9390000006", -47, new String[]{"Ravi", "M", "40", "14"});
        signInWithToken("9390000006");
        Activity track = TestSupport.launch(TrackBusActivity.class, new Intent());
        assertEquals(0, listOf(track).getCount());
        assertEquals(View.VISIBLE, track.findViewById(R.id.llNoRecord).getVisibility());
    }
}
