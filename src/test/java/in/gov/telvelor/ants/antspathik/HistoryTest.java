/*
 * Robolectric tests for the booking history screen. Tickets are seeded through TestSupport.ticket,
 * and each test opens history from the dashboard drawer after a token sign-in. Tapping a row opens
 * an action dialog whose buttons resend the ticket by SMS or email, download it, or view it. The
 * tests check row contents and newest-first order, the empty and bad-token cases, that the resend
 * and download buttons are hidden for failed tickets, the messages recorded in the service's
 * outbox, and the download link.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.openFromDrawer;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.signInWithToken;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static in.gov.telvelor.ants.antspathik.TestSupport.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import in.gov.telvelor.ants.antspathik.Activity.HistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /** Signs in and opens "Booking History" from the dashboard's drawer, as the app does. */
    static HistoryActivity openHistory(String userId, String userType) {
        return (HistoryActivity) openFromDrawer(signInWithToken(userId, userType), "Booking History");
    }

    static ListView rows(HistoryActivity screen) {
        ListView list = screen.findViewById(R.id.listViewHistoryTicket);
        // History loads asynchronously, so this waits for the adapter. The empty case never sets
        // one, so callers use it only when tickets exist.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the row and returns the action dialog it opens. */
    static Dialog tap(ListView list, int position) {
        // Inflates a fresh row for the position and clicks it; the action dialog is then the
        // latest dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyListsConfirmedAndFailedTicketsWithStatus() {
        String confirmed = ticket("9450000001", "G", "S201", "WGL", 22, true, new String[]{"Ravi", "M", "40", "1"});
        String failed = ticket("9450000001", "G", "S201", "WGL", 22, false, new String[]{"Sita", "F", "38", "2"});
        // Another user's ticket on the same service must not appear, so the count is 2.
        ticket("9450000002", "G", "S201", "WGL", 22, true, new String[]{"Other", "M", "30", "3"});
        HistoryActivity screen = openHistory("9450000001", "G");

        ListView list = rows(screen);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // Rows are newest first: the failed ticket, booked second, is at position 0.
        assertEquals(failed, text(newest, R.id.TextViewTicketNumber));
        assertEquals("FAILED", text(newest, R.id.TextViewTicketStatus));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(confirmed, text(row, R.id.TextViewTicketNumber));
        assertEquals("CONFIRMED", text(row, R.id.TextViewTicketStatus));
        assertEquals(date(22), text(row, R.id.TextViewJourneyDate));
        assertEquals("Express (WGL - HYD)", text(row, R.id.TextViewBusType));
        assertEquals("07:00 AM", text(row, R.id.TextViewDeparture));
        assertEquals("S201", text(row, R.id.TextViewServiceCode));
        // The booking date begins with today's date, since the ticket was booked during the test.
        assertTrue(text(row, R.id.TextViewBookingDate).startsWith(date(0)));
        assertEquals(View.GONE, screen.findViewById(R.id.llNoRecord).getVisibility());
    }

    @Test
    public void userWithNoTicketsSeesNoRecordAndABadTokenTimesOut() {
        HistoryActivity screen = openHistory("9450000010", "G");
        TestSupport.waitUntil(() -> screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);

        // The saved token is set first to "expired" and then to null. A null putString removes the
        // preference. Each relaunch must show a new session-timeout dialog, which is why the check
        // compares against the dialog that existed before.
        for (String token : new String[]{"expired", null}) {
            prefs().edit().putString("bookingToken", token).commit();
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            TestSupport.launch(HistoryActivity.class, new Intent());
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(app().getString(R.string.session_timeout_common)));
        }
    }

    @Test
    public void resendSmsAndEmailOnlyForConfirmedTickets() {
        String confirmed = ticket("9450000020", "G", "S201", "WGL", 23, true, new String[]{"Ravi", "M", "40", "1"});
        ticket("9450000020", "G", "S201", "WGL", 23, false, new String[]{"Sita", "F", "38", "2"});
        ListView list = rows(openHistory("9450000020", "G"));

        // Position 1 is the confirmed ticket, because the failed one is newer and sits at 0.
        tap(list, 1).findViewById(R.id.btnDialogResendSms).performClick();
        TestSupport.waitUntil(() -> "Your ticket has been generated successfully and sent to your Mobile Number.".equals(ShadowToast.getTextOfLatestToast()));
        // The outbox records each message the service sent, with recipient, ticket, route, date,
        // time and seats.
        assertTrue(TestSupport.service().outbox.contains("SMS to 9450000020: Ticket " + confirmed + " CONFIRMED: Warangal to Hyderabad on "
                + date(23) + " 07:00 AM, seat(s) 1"));

        Dialog failed = tap(list, 0);
        // The failed ticket's dialog hides the resend and download buttons but keeps View.
        for (int id : new int[]{R.id.btnDialogResendSms, R.id.btnDialogResendEmail, R.id.btnDownload}) {
            assertEquals(View.GONE, failed.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, failed.findViewById(R.id.btnDialogView).getVisibility());
    }

    @Test
    public void registeredUserResendsEmail() {
        String confirmed = ticket("9450000030", "R", "S201", "WGL", 24, true, new String[]{"Ravi", "M", "40", "1"});
        ListView list = rows(openHistory("9450000030", "R"));

        // Ticket type "R" is used here; the email goes to the address the service holds for this
        // user.
        tap(list, 0).findViewById(R.id.btnDialogResendEmail).performClick();
        TestSupport.waitUntil(() -> "Your ticket has been generated successfully and sent to given Email Id.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.service().outbox.contains("EMAIL to 9450000030@mail.example: Ticket " + confirmed
                + " CONFIRMED: Warangal to Hyderabad on " + date(24) + " 07:00 AM, seat(s) 1"));
    }

    @Test
    public void downloadOpensTheTicketAddressInTheBrowser() {
        String confirmed = ticket("9450000040", "G", "S201", "WGL", 25, true, new String[]{"Ravi", "M", "40", "1"});
        HistoryActivity screen = openHistory("9450000040", "G");

        tap(rows(screen), 0).findViewById(R.id.btnDownload).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().startsWith("https://bus-tickets.example/tkt.aspx?tn="));
        // The tn parameter is the Base64 encoding of the ticket number's bytes in the platform
        // default charset.
        assertEquals(Base64.getEncoder().encodeToString(confirmed.getBytes()), view.getData().getQueryParameter("tn"));
    }
}
