/*
 * Robolectric tests that drive ticket cancellation end to end. Each test seeds tickets into the
 * service through TestSupport.ticket, signs in with a token, opens "Ticket Cancellation" from the
 * drawer, taps a ticket to reach its seat screen, then ticks and cancels seats to reach a
 * confirmation screen. The static helpers ticket, tickets, seatsOfFirst and cancelFirstSeat are
 * meant to be chained in that order. Each helper waits for its asynchronous load before returning,
 * so a test can call them one after another. Outcomes are checked in three ways: on the screens,
 * by booking the freed seat again through the service, and on the refund-status screen.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.openFromDrawer;
import static in.gov.telvelor.ants.antspathik.TestSupport.signInWithToken;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import in.gov.telvelor.ants.antspathik.Activity.CancelTicketActivity;
import in.gov.telvelor.ants.antspathik.Activity.CancelTicketConfirmationActivity;
import in.gov.telvelor.ants.antspathik.Activity.CancelTicketSeatsActivity;
import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.RefundTicketActivity;

@RunWith(RobolectricTestRunner.class)
public class CancelTicketTest {
    /** A ticket on S301 (HYD 08:15 AM -> KRM, fare 240) today plus days ahead; paid ones end CONFIRMED. */
    static String ticket(String userId, int days, boolean paid, String... seats) {
        // One passenger row per seat, named "Rider " plus the seat, female and aged 30. The seat
        // screen assertions later read back exactly these values, for example "Rider 13" and
        // "Female, 30 years".
        List<String[]> passengers = new ArrayList<>();
        for (String seat : seats) {
            passengers.add(new String[]{"Rider " + seat, "Female", "30", seat});
        }
        // The days offset may be negative, which puts the journey in the past. The "not left" test
        // uses -53 for that.
        return TestSupport.ticket(userId, "G", "S301", "HYD", days, paid, passengers.toArray(new String[0][]));
    }

    /**
     * The list screen loads tickets asynchronously, so this waits until the adapter is set. Call
     * it only when at least one ticket is expected: for a user with nothing to cancel, the adapter
     * stays null.
     */
    static ListView tickets(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewCancelTicket);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the first ticket and waits for its seats. */
    static CancelTicketSeatsActivity seatsOfFirst(Activity list) {
        ListView tickets = tickets(list);
        // performItemClick needs a row view, so getView inflates a fresh one for position 0.
        // Position 0 with id 0 selects the first ticket.
        tickets.performItemClick(tickets.getAdapter().getView(0, null, tickets), 0, 0);
        // The tap starts the seat screen, and followNext returns that started activity, which is
        // cast to the seat type.
        CancelTicketSeatsActivity seats = (CancelTicketSeatsActivity) TestSupport.followNext(list);
        // The first guest row only becomes visible once the ticket's seats have loaded, so it
        // serves as the ready signal.
        TestSupport.waitUntil(() -> seats.findViewById(R.id.llGuest1).getVisibility() == View.VISIBLE);
        return seats;
    }

    /** Ticks the first seat, cancels it, says yes and returns the confirmation screen. */
    static Activity cancelFirstSeat(CancelTicketSeatsActivity seats) {
        seats.findViewById(R.id.llGuest1).performClick();
        seats.findViewById(R.id.btnCancel).performClick();
        // Cancel opens a confirmation alert; this is its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cancel request completes asynchronously. peek waits without consuming the started
        // activity, so followNext can still pick it up.
        TestSupport.waitUntil(() -> shadowOf(seats).peekNextStartedActivity() != null);
        return TestSupport.followNext(seats);
    }

    @Test
    public void listsTheUsersCancellableTicketsAndOpensThePolicy() {
        String number = ticket("9177000001", 61, true, "13", "14");
        // Formats the current time in the same pattern the row shows, right after booking, so it
        // matches the booking date the list reports.
        String bookedAt = new SimpleDateFormat("dd-MM-yyyy h:mm a", Locale.US).format(new Date());
        CancelTicketActivity screen = (CancelTicketActivity) openFromDrawer(signInWithToken("9177000001", "G"), "Ticket Cancellation");
        ListView list = tickets(screen);
        // Two seats were booked, yet the list holds one row: rows are per ticket, not per seat.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(number, text(row, R.id.TextViewTicketNumber));
        assertEquals(date(61), text(row, R.id.TextViewJourneyDate));
        assertEquals("Deluxe", text(row, R.id.TextViewBusType));
        assertEquals("08:15 AM", text(row, R.id.TextViewDeparture));
        assertEquals("12:00 PM", text(row, R.id.TextViewArrival));
        assertEquals("Hyderabad - Karimnagar", text(row, R.id.TextViewSourceDestination));
        assertEquals(bookedAt, text(row, R.id.TextViewBookingDate));

        // The policy menu item opens a dialog containing a WebView. The loaded URL is the
        // mobApp_path string resource followed by the policy page.
        shadowOf(screen).clickMenuItem(R.id.action_cancellationPolicy);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webviewTC);
        assertEquals(screen.getString(R.string.mobApp_path) + "/cancellationpolicy.aspx", shadowOf(page).getLastLoadedUrl());
        // The home menu item must start the dashboard.
        shadowOf(screen).clickMenuItem(R.id.action_home);
        assertEquals(DashboardSideMenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyConfirmedTicketsWhoseBusHasNotLeftAreListed() {
        // Three tickets, each excluded for a different reason: this user's journey 53 days ago,
        // this user's unpaid booking, and another user's confirmed ticket. Nothing should be
        // listed.
        ticket("9177000002", -53, true, "13");
        ticket("9177000002", 61, false, "15");
        ticket("9177000003", 61, true, "16");
        CancelTicketActivity screen = (CancelTicketActivity) openFromDrawer(signInWithToken("9177000002", "G"), "Ticket Cancellation");
        TestSupport.waitUntil(() -> screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);
        // With no rows, the second heading is hidden and the list never receives an adapter.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_secondHeading).getVisibility());
        assertNull(((ListView) screen.findViewById(R.id.listViewCancelTicket)).getAdapter());
    }

    @Test
    public void cancelsTheTickedSeatsAndFreesThem() {
        // Two seats are booked so one remains after the other is cancelled, which the end of the
        // test checks.
        String number = ticket("9177000004", 62, true, "13", "14");
        CancelTicketSeatsActivity seats = seatsOfFirst(openFromDrawer(signInWithToken("9177000004", "G"), "Ticket Cancellation"));
        assertEquals(number, text(seats, R.id.TextViewTicketNumber));
        assertEquals("Rider 13", text(seats, R.id.textViewGuest1Name));
        assertEquals("Female, 30 years", text(seats, R.id.textViewGuest1GenderAge));
        assertEquals("14", text(seats, R.id.textViewSeatNo2));

        // Records the latest dialog before tapping cancel with nothing ticked. If it is still the
        // latest afterwards, no confirmation dialog opened.
        AlertDialog mpin = ShadowAlertDialog.getLatestAlertDialog();
        seats.findViewById(R.id.btnCancel).performClick();
        // The toast text has a leading and a trailing space, and the comparison is exact.
        assertEquals(" Please Select seat(s) for cancellation ", ShadowToast.getTextOfLatestToast());
        assertEquals(mpin, ShadowAlertDialog.getLatestAlertDialog());

        Activity done = cancelFirstSeat(seats);
        assertTrue(done instanceof CancelTicketConfirmationActivity);
        assertEquals(number, text(done, R.id.textViewTicketNumber));
        assertTrue(text(done, R.id.textViewCancelRefNo).startsWith("CN"));
        assertEquals("13", text(done, R.id.textViewCancelSeats));
        // Cancelling one seat of fare 240 sixty-two days ahead refunds 180.00, so 60 is kept back.
        assertEquals("\u20B9 180.00", text(done, R.id.textViewRefundAmount));
        // Another user booking the cancelled seat 13 on the same service and date must not get
        // "2"; that proves the seat was released.
        assertNotEquals("2", TestSupport.service().book("9177000005", "G", "S301", date(62), "HYD", "9177000005", "",
                List.<String[]>of(new String[]{"Other", "Male", "40", "13"})));
        // Booking the still-held seat 14 returns "2", the result the test relies on for a seat
        // that is taken.
        assertEquals("2", TestSupport.service().book("9177000005", "G", "S301", date(62), "HYD", "9177000005", "",
                List.<String[]>of(new String[]{"Other", "Male", "40", "14"})));

        // Reopening the ticket shows only seat 14, now in the first guest slot, and the second
        // guest row is gone.
        CancelTicketSeatsActivity left = seatsOfFirst(openFromDrawer(done, "Ticket Cancellation"));
        assertEquals("14", text(left, R.id.textViewSeatNo1));
        assertEquals(View.GONE, left.findViewById(R.id.llGuest2).getVisibility());
    }

    @Test
    public void aSeatCannotBeCancelledTwice() {
        ticket("9177000007", 64, true, "13", "14");
        CancelTicketSeatsActivity first = seatsOfFirst(openFromDrawer(signInWithToken("9177000007", "G"), "Ticket Cancellation"));
        // A second seat screen is launched with the same intent, so it shows seat 13 as
        // cancellable even after the first screen cancels it.
        CancelTicketSeatsActivity again = TestSupport.launch(CancelTicketSeatsActivity.class, first.getIntent());
        TestSupport.waitUntil(() -> again.findViewById(R.id.llGuest1).getVisibility() == View.VISIBLE);
        assertTrue(cancelFirstSeat(first) instanceof CancelTicketConfirmationActivity);

        again.findViewById(R.id.llGuest1).performClick();
        again.findViewById(R.id.btnCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The repeated cancel on the stale screen ends in a "Please Check" dialog instead of a
        // confirmation screen.
        TestSupport.waitUntil(() -> "Please Check".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the negative click before checking which activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DashboardSideMenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // A failed call (no such call: 404) shows the server error.
        Map<String, Object> calls = ReflectionHelpers.getField(TestSupport.service(), "calls");
        // Takes the cancelTicket handler out of the service's private calls map by reflection, so
        // the request finds no handler. The finally block puts it back even when the wait fails.
        Object cancel = calls.remove("cancelTicket");
        try {
            // No new tick is needed here; the seat ticked above is still selected, so the
            // confirmation dialog opens again.
            again.findViewById(R.id.btnCancel).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The message shown is the server_exception_text resource with "!" appended.
            TestSupport.waitUntil(() -> (again.getString(R.string.server_exception_text) + "!")
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            calls.put("cancelTicket", cancel);
        }
    }

    @Test
    public void refundStatusListsEachCancellation() {
        // Before any cancellation, the refund screen shows its no-record panel.
        RefundTicketActivity none = (RefundTicketActivity) openFromDrawer(signInWithToken("9177000006", "G"), "Refund Status");
        TestSupport.waitUntil(() -> none.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);

        String number = ticket("9177000006", 63, true, "13");
        // Seeds a ticket, opens the cancellation list from the refund screen's drawer, and cancels
        // its only seat.
        Activity done = cancelFirstSeat(seatsOfFirst(openFromDrawer(none, "Ticket Cancellation")));
        RefundTicketActivity refunds = (RefundTicketActivity) openFromDrawer(done, "Refund Status");
        ListView list = refunds.findViewById(R.id.listViewRecords);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The first line joins the ticket number and the confirmation screen's reference with two
        // spaces between them.
        assertEquals("Ticket " + number + "  Ref " + text(done, R.id.textViewCancelRefNo), text(row, android.R.id.text1));
        // The second line is the cancellation time, the refund of 180.00 from one 240 seat, and
        // the state INITIATED.
        assertEquals(text(done, R.id.textViewCancelDateTime) + "  \u20B9 180.00  INITIATED", text(row, android.R.id.text2));
        assertEquals(View.GONE, refunds.findViewById(R.id.llNoRecord).getVisibility());
    }
}
