/*
 * Checks the booking status screen after a successful payment. A helper signs a user in, chooses a
 * bus, holds a one-seat ticket, marks it paid and settled on the test service, then opens the
 * screen with a gateway result bundle. It asserts the ticket details shown and the SMS and email
 * queued in the service outbox, then returns the message line so each user type can be compared.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.GuestTicketBookingStatusActivity;

@RunWith(RobolectricTestRunner.class)
public class BookingStatusTest {

    /** Shows a paid ticket as a gateway's answer brings it, and returns the message line once the service has answered. */
    static String showStatus(String userId, String userType, int days, String seat) {
        BookingSupport.signIn(userId, userType);
        String date = date(days);
        BookingSupport.chooseBus(date, seat);
        // Each passenger is {name, gender, age, seat}, and the seat matches the one chooseBus
        // stores.
        String ticket = BookingSupport.hold(userId, userType, date, new String[]{"Meena Devi", "F", "45", seat});
        TestSupport.service().markPaid(ticket);
        TestSupport.service().settlePayment(ticket);
        Bundle gateway = new Bundle();
        gateway.putString("STATUS", "TXN_SUCCESS");
        gateway.putString("ORDERID", ticket);
        gateway.putString("TXNAMOUNT", "210.00");
        gateway.putString("RESPCODE", "01");
        GuestTicketBookingStatusActivity status = TestSupport.launch(GuestTicketBookingStatusActivity.class,
                new Intent().putExtra("STRING_Responce", ticket).putExtra("BUNBLE_paytmResponce", gateway));

        assertEquals("CONFIRMED", text(status, R.id.tvTicketStatus));
        assertEquals(ticket, text(status, R.id.tvTicketNumber));
        // One passenger on seat "11" reads "1 (11) ", including the trailing space.
        assertEquals("1 (" + seat + ") ", text(status, R.id.tvtotalSeats));
        assertEquals("Hyderabad - Warangal", text(status, R.id.tvStations));
        assertEquals("\u20B9 210.00", text(status, R.id.tvPayedAmount));
        // The description fills only after the service answers, so the outbox is read after this
        // wait.
        TestSupport.waitUntil(() -> !text(status, R.id.tvDiscription).isEmpty());
        List<String> outbox = TestSupport.service().outbox;
        // Built from the journey date and the 02:30 PM departure that chooseBus stores.
        String message = "Ticket " + ticket + " CONFIRMED: Hyderabad to Warangal on " + date + " 02:30 PM, seat(s) " + seat;
        assertTrue(outbox.contains("SMS to " + userId + ": " + message));
        assertTrue(outbox.contains("EMAIL to " + userId + ": " + message));
        return text(status, R.id.tvDiscription);
    }

    @Test
    public void confirmedTicketIsSentBySmsAndEmailToGuestsAndRegisteredUsers() {
        // The guest and registered texts differ only in "booked" versus "Booked". Different days
        // and seats keep the two bookings apart.
        assertEquals("Your ticket has been successfully booked and sent to given Email Id and Mobile Number.",
                showStatus("9155000201", "G", 321, "11"));
        assertEquals("Your ticket has been successfully Booked and sent to given Email Id and Mobile Number.",
                showStatus("9155000202", "R", 322, "12"));
    }
}
