/*
 * Tests of the passenger-details form and the confirmation screen that follows it. openForm
 * launches the form with the gender-wise seat string and returns it once its first ID-type and
 * concession spinners are filled. fill types one passenger's fields by building view names from
 * the passenger number, and continueAndWait taps Continue and returns the next screen's intent.
 * The tests cover a guest booking that creates a PENDING ticket with passenger records, the
 * registered-user path, the validation alerts in their order, and the confirmation screen's
 * summary, amount and hand-off to payment. Each test holds seats on its own date offset, so seats
 * held in one test never meet those of another.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestDetailConfirmationActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestEntryDetailsActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestPGSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class PassengerDetailsTest {

    /** Opens the form as the seat screen does, once its ID types and concessions have arrived. */
    static GuestEntryDetailsActivity openForm(String genderwise) {
        // The gender-wise extra has one letter per chosen seat. In the first test, "F,A" locks
        // seat 1 to Female and leaves seat 2 open, and only as many passenger cards are shown as
        // there are letters.
        GuestEntryDetailsActivity form = TestSupport.launch(GuestEntryDetailsActivity.class,
                new Intent().putExtra("STRING_SeatSelectionGenderwise", genderwise));
        // Both spinners are filled after the screen opens, so the form can only be filled in once
        // each holds at least one entry.
        TestSupport.waitUntil(() -> ((Spinner) form.findViewById(R.id.spinnerGuestIdType1)).getCount() > 0
                && ((Spinner) form.findViewById(R.id.spinnerGuest1)).getCount() > 0);
        return form;
    }

    /**
     * The view is found by its resource name, so a call with "tbGuest" + 2 + "Name" reaches
     * tbGuest2Name. This lets fill serve any passenger from 1 to 6 without a switch.
     */
    static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).setText(text);
    }

    /** Fills passenger n (1-6) with an ID proof of the given spinner position. */
    static void fill(Activity screen, int n, String name, String age, String fatherName, int proof, String idNumber) {
        type(screen, "tbGuest" + n + "Name", name);
        type(screen, "tbGuest" + n + "Age", age);
        type(screen, "tbGuest" + n + "FatherName", fatherName);
        type(screen, "tbGuest" + n + "IdValue", idNumber);
        ((Spinner) screen.findViewById(screen.getResources().getIdentifier("spinnerGuestIdType" + n, "id", screen.getPackageName()))).setSelection(proof);
        // Idling the main looper lets the spinner's selection callbacks run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent continueAndWait(Activity form) {
        form.findViewById(R.id.btnContinue).performClick();
        return BookingSupport.nextScreen(form);
    }

    @Test
    public void guestPassengersAreHeldForANewPendingTicket() {
        BookingSupport.signIn("9155000001", "G");
        String date = date(301);
        BookingSupport.chooseBus(date, "1,3");
        GuestEntryDetailsActivity form = openForm("F,A");

        // The boarding-station picker opens by itself on launch. Choosing item 1 shows "Uppal" on
        // the form and later saves its code "UPL" to preferences.
        AlertDialog boarding = BookingSupport.dialog();
        assertEquals(Arrays.asList("Hyderabad", "Uppal"), Arrays.asList(shadowOf(boarding).getItems()));
        shadowOf(boarding).clickOnItem(1);
        assertEquals("Uppal", text(form, R.id.tbGuestBordingStation));
        assertEquals(4, ((Spinner) form.findViewById(R.id.spinnerGuestIdType1)).getCount());
        assertEquals("Sr. Citizen", ((Spinner) form.findViewById(R.id.spinnerGuest1)).getItemAtPosition(1));

        assertEquals(View.VISIBLE, form.findViewById(R.id.cardTopGuest2).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.cardTopGuest3).getVisibility());
        assertEquals("Seat No. 3", text(form, R.id.textViewGuest2SeatNo));
        RadioButton ladies = form.findViewById(R.id.radioGroupGuest1Female);
        assertTrue(ladies.isChecked());
        assertFalse(ladies.isEnabled());
        assertTrue(((RadioButton) form.findViewById(R.id.radioGroupGuest2Male)).isEnabled());
        // The ladies seat's ID choice starts at Yes and stays open.
        assertTrue(((RadioButton) form.findViewById(R.id.radioGroupGuest1Yes)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.radioGroupGuest1No)).isEnabled());

        fill(form, 1, "Asha Rao", "34", "Ramesh Rao", 1, "1234 5678 9012");
        fill(form, 2, "Kiran Rao", "36", "Suresh Rao", 2, "VOT12345");
        ((RadioButton) form.findViewById(R.id.radioGroupGuest2Other)).performClick();
        type(form, "tbGuestEmail", "asha+rao@mail.example");
        // Passenger 2's Other choice shows up as "O" in its record. Records are joined with "_",
        // and each one begins with the name, gender letter, age and seat number.
        Intent next = continueAndWait(form);

        assertEquals(GuestDetailConfirmationActivity.class.getName(), next.getComponent().getClassName());
        String ticket = next.getStringExtra("STRING_ticketNumber");
        // The test only asks that a ticket number was issued with at least 12 characters, so any
        // longer format still passes.
        assertTrue(ticket.length() >= 12);
        assertEquals("PENDING", TestSupport.service().ticketStatus(ticket));
        assertEquals("Uppal", next.getStringExtra("STRING_boardingStationName"));
        List<String> records = Arrays.asList(next.getStringExtra("STRING_passengersDetail").split("_"));
        assertEquals(2, records.size());
        // Each passenger sends the code of the ID proof, not its place in the list.
        assertTrue(records.get(0), records.get(0).startsWith("Asha Rao,F,34,1,GEN-0,0,Ramesh Rao,Y,11,"));
        assertTrue(records.get(1), records.get(1).startsWith("Kiran Rao,O,36,3,GEN-0,0,Suresh Rao,Y,12,"));
        assertEquals("asha+rao@mail.example", TestSupport.service().ticketEmail(ticket));
        assertEquals("UPL", prefs().getString("boardingStationCode", null));
        // The seats are held: nobody else gets seat 3 that day.
        assertEquals("2", TestSupport.service().book("9155000099", "G", "S102", date, "HYD", "9155000099", "",
                List.<String[]>of(new String[]{"Other Person", "M", "40", "3"})));
    }

    @Test
    public void registeredUserBooksThroughTheRegisteredCall() {
        BookingSupport.signIn("9155000002", "R");
        BookingSupport.chooseBus(date(302), "5");
        GuestEntryDetailsActivity form = openForm("A");
        shadowOf(BookingSupport.dialog()).clickOnItem(0);
        fill(form, 1, "Vinod Kumar", "52", "Mohan Kumar", 3, "DL0420110012345");
        Intent next = continueAndWait(form);
        assertEquals("PENDING", TestSupport.service().ticketStatus(next.getStringExtra("STRING_ticketNumber")));
        assertEquals("Hyderabad", next.getStringExtra("STRING_boardingStationName"));
    }

    @Test
    public void continueStopsAtAnEmptyNameAnAgeOutOfRangeAndASeatTakenMeanwhile() {
        BookingSupport.signIn("9155000003", "G");
        String date = date(303);
        BookingSupport.chooseBus(date, "7");
        GuestEntryDetailsActivity form = openForm("A");
        shadowOf(BookingSupport.dialog()).clickOnItem(0);
        // The phone permission denied for good is not asked for again.
        while (shadowOf(form).getNextStartedActivity() != null) {
            // the requests made on opening
        }
        form.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(form).getNextStartedActivity());

        form.findViewById(R.id.btnContinue).performClick();
        AlertDialog alert = BookingSupport.dialog();
        assertEquals("Please enter name", shadowOf(alert).getMessage().toString());
        BookingSupport.click(alert, AlertDialog.BUTTON_NEGATIVE);

        // An age of 5 is rejected in an alert titled with the seat number, because the allowed
        // range is 6 to 99.
        fill(form, 1, "Latha Devi", "5", "Prasad Rao", 1, "1234 5678 9012");
        form.findViewById(R.id.btnContinue).performClick();
        AlertDialog ageAlert = BookingSupport.dialog();
        assertEquals("For Seat 7", shadowOf(ageAlert).getTitle().toString());
        assertEquals("Passenger age must be between 6 to 99 years.", shadowOf(ageAlert).getMessage().toString());
        BookingSupport.click(ageAlert, AlertDialog.BUTTON_NEGATIVE);

        // Another user holds seat 7 after the form opened. Continue with a valid age now fails on
        // the seat, and dismissing that alert returns to the dashboard.
        BookingSupport.hold("9155000098", "G", date, new String[]{"Other Person", "M", "40", "7"});
        type(form, "tbGuest1Age", "61");
        form.findViewById(R.id.btnContinue).performClick();
        AlertDialog taken = BookingSupport.dialog();
        assertEquals("Your selected seat(s) already booked. Please try again.", shadowOf(taken).getMessage().toString());
        BookingSupport.click(taken, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(DashboardSideMenuActivity.class.getName(), BookingSupport.nextScreen(form).getComponent().getClassName());
    }

    @Test
    public void confirmationShowsTheTicketAndOpensPaymentWithTheAmount() {
        BookingSupport.signIn("9155000004", "G");
        String date = date(304);
        BookingSupport.chooseBus(date, "9,10");
        String ticket = BookingSupport.hold("9155000004", "G", date,
                new String[]{"Asha Rao", "F", "34", "9"}, new String[]{"Kiran Rao", "M", "36", "10"});
        // The passengers extra uses the same "_"-joined record layout that the form sends. The
        // screen shows only seat, name, gender and age for each record, one per line.
        GuestDetailConfirmationActivity screen = TestSupport.launch(GuestDetailConfirmationActivity.class, new Intent()
                .putExtra("STRING_ticketNumber", ticket)
                .putExtra("STRING_passengersDetail", "Asha Rao,F,34,9,GEN-0,0,Ramesh Rao,Y,1,x_Kiran Rao,M,36,10,GEN-0,0,Suresh Rao,Y,2,y")
                .putExtra("STRING_boardingStationName", "Uppal"));
        assertEquals(ticket, text(screen, R.id.textViewTicketNumber));
        assertEquals("Uppal", text(screen, R.id.textViewBoardingStation));
        assertEquals("Seat 9: Asha Rao (F, 34)\nSeat 10: Kiran Rao (M, 36)", text(screen, R.id.textViewPassengers));
        // Two seats give 420.00 here, while one seat gives 210.00 in PaymentTest. The screen shows
        // the rupee sign and a space, but the extra passed to payment is the bare number.
        assertEquals("\u20B9 420.00", text(screen, R.id.textViewTotalAmount));
        screen.findViewById(R.id.btnProceedToPay).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GuestPGSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ticket, next.getStringExtra("STRING_ticketNumber"));
        assertEquals("420.00", next.getStringExtra("STRING_totalPayableAmount"));
    }
}
