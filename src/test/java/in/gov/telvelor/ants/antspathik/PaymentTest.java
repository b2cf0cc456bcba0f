/*
 * Tests of the payment step, from the gateway choice to the booking outcome. paySbi launches the
 * gateway choice with a ticket and amount and taps the SBI button. bankAnswer checks the intent
 * for SBIActivity, runs that screen, and launches whichever screen its answer opens. A ticket
 * marked paid ends confirmed with a bill, and an unpaid one ends FAILED with its seats released,
 * the journey cleared and a second payment refused. Gateway request screens given a bad amount, or
 * left with Back, return to the dashboard.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestPGBillDeskRequestActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestPGPaytmRequestActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestPGSelectActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestTicketBookingFailActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestTicketBookingStatusBillActivity;
import in.gov.telvelor.ants.antspathik.Activity.SBIActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Opens the payment choice as the confirmation screen does and taps the SBI button. */
    static GuestPGSelectActivity paySbi(String ticket, String amount) {
        GuestPGSelectActivity select = TestSupport.launch(GuestPGSelectActivity.class, new Intent()
                .putExtra("STRING_ticketNumber", ticket).putExtra("STRING_totalPayableAmount", amount));
        select.findViewById(R.id.btnSBI).performClick();
        return select;
    }

    /** Follows the SBI screen to the booking status screen it opens from the bank's answer. */
    static Activity bankAnswer(GuestPGSelectActivity select, String ticket, String amount) throws Exception {
        // The amount extra is renamed from "STRING_totalPayableAmount" to "STRING_totalPayable" on
        // the way to the bank screen, but its text is unchanged.
        Intent sbi = BookingSupport.nextScreen(select);
        assertEquals(SBIActivity.class.getName(), sbi.getComponent().getClassName());
        assertEquals(ticket, sbi.getStringExtra("STRING_ticketNumber"));
        assertEquals(amount, sbi.getStringExtra("STRING_totalPayable"));
        SBIActivity bank = TestSupport.launch(SBIActivity.class, sbi);
        assertEquals("Processing payment", text(bank, R.id.textViewPaymentStatus));
        Intent status = BookingSupport.nextScreen(bank);
        assertTrue(bank.isFinishing());
        // The outcome class is loaded by the name in the intent, so one helper serves both the
        // bill and the failure screen. asSubclass throws ClassCastException if that class is not
        // an Activity.
        return TestSupport.launch(Class.forName(status.getComponent().getClassName())
                .asSubclass(Activity.class), status);
    }

    @Test
    public void paidTicketIsConfirmedAndBilled() throws Exception {
        BookingSupport.signIn("9155000101", "G");
        String date = date(311);
        BookingSupport.chooseBus(date, "2,4");
        String ticket = BookingSupport.hold("9155000101", "G", date,
                new String[]{"Asha Rao", "F", "34", "2"}, new String[]{"Kiran Rao", "M", "36", "4"});
        // Marking the ticket paid before the bank screen runs is what makes its answer lead to the
        // bill instead of the failure screen.
        TestSupport.service().markPaid(ticket);

        Activity bill = bankAnswer(paySbi(ticket, "420.00"), ticket, "420.00");
        assertTrue(bill instanceof GuestTicketBookingStatusBillActivity);
        assertEquals("CONFIRMED", TestSupport.service().ticketStatus(ticket));
        assertEquals("CONFIRMED", text(bill, R.id.tvTicketStatus));
        assertEquals(ticket, text(bill, R.id.tvTicketNumber));
        // The seat line is the count followed by the seat list in parentheses and a trailing
        // space. The date and time are separated by two spaces.
        assertEquals("2 (2,4) ", text(bill, R.id.tvtotalSeats));
        assertEquals("Hyderabad - Warangal", text(bill, R.id.tvStations));
        assertEquals(date + "  02:30 PM", text(bill, R.id.tvDateTime));
        assertEquals("\u20B9 420.00", text(bill, R.id.tvPayedAmount));
    }

    @Test
    public void unpaidTicketFailsReleasesItsSeatsAndCannotBePaidAgain() throws Exception {
        BookingSupport.signIn("9155000102", "G");
        String date = date(312);
        BookingSupport.chooseBus(date, "6");
        String ticket = BookingSupport.hold("9155000102", "G", date, new String[]{"Ravi Kumar", "M", "40", "6"});

        Activity fail = bankAnswer(paySbi(ticket, "210.00"), ticket, "210.00");
        assertTrue(fail instanceof GuestTicketBookingFailActivity);
        assertEquals("FAILED", TestSupport.service().ticketStatus(ticket));
        assertEquals("The bank did not confirm the payment for ticket " + ticket + ". Your seat(s) are released.", text(fail, R.id.tvReason));
        // When the seat was held, PassengerDetailsTest saw this same booking call return "2". A
        // different result here shows that seat 6 was freed when the payment failed.
        assertNotEquals("2", TestSupport.service().book("9155000199", "G", "S102", date, "HYD", "9155000199", "",
                List.<String[]>of(new String[]{"Other Person", "M", "40", "6"})));

        fail.findViewById(R.id.btnGoToHome).performClick();
        assertEquals(DashboardSideMenuActivity.class.getName(), BookingSupport.nextScreen(fail).getComponent().getClassName());
        assertTrue(fail.isFinishing());
        // Going home resets fromStationCode to "0" and removes busSelectedSeat, so the next search
        // starts empty.
        assertEquals("0", prefs().getString("fromStationCode", null));
        assertNull(prefs().getString("busSelectedSeat", null));

        // The same failed ticket is offered for payment again. It is refused with the common
        // exception message, and no bank screen starts.
        BookingSupport.chooseBus(date, "6");
        GuestPGSelectActivity again = paySbi(ticket, "210.00");
        AlertDialog refused = BookingSupport.dialog();
        assertEquals(again.getString(R.string.common_exception), shadowOf(refused).getMessage().toString());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void gatewayRequestsWithABadAmountOrCancelledReturnToTheDashboard() {
        // The loop covers a zero, a negative, a non-numeric and a missing amount. Each one gets
        // the same alert, and dismissing it finishes the screen and opens the dashboard.
        for (String amount : new String[]{"0", "-5", "abc", null}) {
            GuestPGPaytmRequestActivity paytm = TestSupport.launch(GuestPGPaytmRequestActivity.class, new Intent()
                    .putExtra("STRING_ticketNumber", "RT0101203100001").putExtra("STRING_totalPayable", amount));
            AlertDialog message = BookingSupport.dialog();
            assertEquals("Something went wrong with total payable amount. Please try again.", shadowOf(message).getMessage().toString());
            BookingSupport.click(message, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(DashboardSideMenuActivity.class.getName(), BookingSupport.nextScreen(paytm).getComponent().getClassName());
            assertTrue(paytm.isFinishing());
        }

        // This screen is built with no extras at all. Back raises a cancellation alert, and
        // dismissing that alert opens the dashboard.
        GuestPGBillDeskRequestActivity billDesk = Robolectric.buildActivity(GuestPGBillDeskRequestActivity.class).setup().get();
        billDesk.onBackPressed();
        AlertDialog cancelled = BookingSupport.dialog();
        assertEquals("Transaction has been cancelled", shadowOf(cancelled).getMessage().toString());
        BookingSupport.click(cancelled, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(DashboardSideMenuActivity.class.getName(), BookingSupport.nextScreen(billDesk).getComponent().getClassName());
        // Idling runs any work still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
