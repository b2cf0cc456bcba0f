package in.gov.telvelor.ants.antspathik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.HistoryActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String date(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** A ticket on S201 (WGL 07:00 AM -> HYD) today plus days ahead; paid ones end CONFIRMED, the others FAILED. */
    static String ticket(String userId, String userType, int days, boolean paid, String[]... passengers) {
        String number = TestSupport.service().book(userId, userType, "S201", date(days), "WGL", userId,
                userId + "@mail.example", Arrays.asList(passengers));
        assertNotEquals("2", number);
        if (paid) {
            TestSupport.service().markPaid(number);
        }
        TestSupport.service().settlePayment(number);
        return number;
    }

    /** Signs in, opens the dashboard, taps the drawer's "Booking History" and enters the MPIN, as the app does. */
    static HistoryActivity openHistory(String userId, String userType) {
        TestSupport.signIn(userId, userType, "1234");
        DashboardSideMenuActivity home = TestSupport.launch(DashboardSideMenuActivity.class, new Intent());
        TestSupport.waitUntil(() -> app().getSharedPreferences("SharedPreferencesStation", 0).getString("bookingToken", null) != null);
        TestSupport.findText(home.findViewById(R.id.nav_view), "Booking History").performClick();
        AlertDialog mpin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) mpin.findViewById(android.R.id.input)).setText("1234");
        mpin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (HistoryActivity) TestSupport.followNext(home);
    }

    static ListView rows(HistoryActivity screen) {
        ListView list = screen.findViewById(R.id.listViewHistoryTicket);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row and returns the action dialog it opens. */
    static Dialog tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyListsConfirmedAndFailedTicketsWithStatus() {
        String confirmed = ticket("9450000001", "G", 22, true, new String[]{"Ravi", "M", "40", "1"});
        String failed = ticket("9450000001", "G", 22, false, new String[]{"Sita", "F", "38", "2"});
        ticket("9450000002", "G", 22, true, new String[]{"Other", "M", "30", "3"});
        HistoryActivity screen = openHistory("9450000001", "G");

        ListView list = rows(screen);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(failed, text(newest, R.id.TextViewTicketNumber));
        assertEquals("FAILED", text(newest, R.id.TextViewTicketStatus));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(confirmed, text(row, R.id.TextViewTicketNumber));
        assertEquals("CONFIRMED", text(row, R.id.TextViewTicketStatus));
        assertEquals(date(22), text(row, R.id.TextViewJourneyDate));
        assertEquals("Express (WGL - HYD)", text(row, R.id.TextViewBusType));
        assertEquals("07:00 AM", text(row, R.id.TextViewDeparture));
        assertEquals("S201", text(row, R.id.TextViewServiceCode));
        assertTrue(text(row, R.id.TextViewBookingDate).startsWith(date(0)));
        assertEquals(View.GONE, screen.findViewById(R.id.llNoRecord).getVisibility());
    }

    @Test
    public void userWithNoTicketsSeesNoRecordAndABadTokenTimesOut() {
        HistoryActivity screen = openHistory("9450000010", "G");
        TestSupport.waitUntil(() -> screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);

        app().getSharedPreferences("SharedPreferencesStation", 0).edit().putString("bookingToken", "expired").commit();
        TestSupport.launch(HistoryActivity.class, new Intent());
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(app().getString(R.string.session_timeout_common)));
    }

    @Test
    public void resendSmsAndEmailOnlyForConfirmedTickets() {
        String confirmed = ticket("9450000020", "G", 23, true, new String[]{"Ravi", "M", "40", "1"});
        ticket("9450000020", "G", 23, false, new String[]{"Sita", "F", "38", "2"});
        ListView list = rows(openHistory("9450000020", "G"));

        tap(list, 1).findViewById(R.id.btnDialogResendSms).performClick();
        TestSupport.waitUntil(() -> "Your ticket has been generated successfully and sent to your Mobile Number.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.service().outbox.contains("SMS to 9450000020: Ticket " + confirmed + " CONFIRMED: Warangal to Hyderabad on "
                + date(23) + " 07:00 AM, seat(s) 1"));

        Dialog failed = tap(list, 0);
        for (int id : new int[]{R.id.btnDialogResendSms, R.id.btnDialogResendEmail, R.id.btnDownload}) {
            assertEquals(View.GONE, failed.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, failed.findViewById(R.id.btnDialogView).getVisibility());
    }

    @Test
    public void registeredUserResendsEmail() {
        String confirmed = ticket("9450000030", "R", 24, true, new String[]{"Ravi", "M", "40", "1"});
        ListView list = rows(openHistory("9450000030", "R"));

        tap(list, 0).findViewById(R.id.btnDialogResendEmail).performClick();
        TestSupport.waitUntil(() -> "Your ticket has been generated successfully and sent to given Email Id.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.service().outbox.contains("EMAIL to 9450000030@mail.example: Ticket " + confirmed
                + " CONFIRMED: Warangal to Hyderabad on " + date(24) + " 07:00 AM, seat(s) 1"));
    }

    @Test
    public void downloadOpensTheTicketAddressInTheBrowser() {
        String confirmed = ticket("9450000040", "G", 25, true, new String[]{"Ravi", "M", "40", "1"});
        HistoryActivity screen = openHistory("9450000040", "G");

        tap(rows(screen), 0).findViewById(R.id.btnDownload).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().startsWith("https://bus-tickets.example/tkt.aspx?tn="
                + Base64.getEncoder().encodeToString(confirmed.getBytes())));
    }
}
