package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import in.gov.telvelor.ants.antspathik.Activity.HistoryActivity;
import in.gov.telvelor.ants.antspathik.Activity.TicketViewActivity;

@RunWith(RobolectricTestRunner.class)
public class TicketViewTest {

    @Test
    public void viewShowsEachPassengerWithSeatGenderAgeAndStatus() {
        // Both passengers are on a paid ticket, so both must end CONFIRMED; boarding at WGL on
        // S201 is shown as Warangal - Hyderabad below.
        String number = TestSupport.ticket("9450000050", "G", "S201", "WGL", 26, true,
                new String[]{"Ravi", "M", "40", "1"}, new String[]{"Sita", "F", "38", "2"});
        HistoryActivity history = HistoryTest.openHistory("9450000050", "G");
        ListView list = HistoryTest.rows(history);

        HistoryTest.tap(list, 0).findViewById(R.id.btnDialogView).performClick();
        TicketViewActivity screen = (TicketViewActivity) TestSupport.followNext(history);
        View root = screen.findViewById(R.id.drawer_layout);
        // The details are filled in after the service answers; the second guest row becoming
        // visible marks that point.
        TestSupport.waitUntil(() -> root.findViewById(R.id.llGuest2).getVisibility() == View.VISIBLE);
        assertEquals(number, text(root, R.id.TextViewTicketNumber));
        assertEquals("Warangal - Hyderabad", text(root, R.id.TextViewSourceDestination));
        assertEquals("Ravi|M, 40 Years|1|CONFIRMED", texts(root, R.id.textViewGuest1Name, R.id.textViewGuest1GenderAge, R.id.textViewSeatNo1, R.id.textViewBookingStatus1));
        assertEquals("Sita|F, 38 Years|2|CONFIRMED", texts(root, R.id.textViewGuest2Name, R.id.textViewGuest2GenderAge, R.id.textViewSeatNo2, R.id.textViewBookingStatus2));
        // Rows beyond the number of passengers stay hidden.
        assertEquals(View.GONE, root.findViewById(R.id.llGuest3).getVisibility());
    }

    @Test
    public void badTokenTimesOut() {
        prefs().edit().putString("bookingToken", "expired").commit();
        TestSupport.launch(TicketViewActivity.class, new Intent().putExtra("STRING_ticketNumber", "RT0000000000001"));
        // The expected message is the session-timeout string followed by two dots, exactly as the
        // screen shows it.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(app().getString(R.string.session_timeout_common) + ".."));
    }

    /**
     * Joins the views' texts in order with |; "Ravi", "M, 40 Years", "1", "CONFIRMED" gives
     * Ravi|M, 40 Years|1|CONFIRMED, and the first text gets no separator because the builder is
     * still empty.
     */
    private static String texts(View root, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() == 0 ? "" : "|").append(text(root, id));
        }
        return text.toString();
    }
}
