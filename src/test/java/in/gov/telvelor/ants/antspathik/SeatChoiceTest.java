/*
 * Robolectric tests for the seat-layout screen. seatScreen prepares a bus with one held seat, sets
 * the preferences the bus list would leave, and then follows seat_target into
 * GuestBusLayoutActivity. The tests read each grid cell's state and tap cells to build the
 * selection, which the screen shows as comma-joined seat numbers. They also check the six-seat
 * limit, refusal of booked seats, the passenger-entry intent, deck switching and the legend
 * dialog. The tall screen qualifier matters because tap can only reach cells that have child
 * views.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.date;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.GuestBusLayoutActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestEntryDetailsActivity;
import in.gov.telvelor.ants.antspathik.Activity.seat_target;

// A screen tall enough for the whole grid, as the seat screen takes taps only on cells on screen.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SeatChoiceTest {
    /**
     * Seat 8 of S101 held by a ticket, then seat_target for S101 (SEATER, 6 rows of 5) as the bus
     * list opens it, followed to the seat screen. Cells run row by row: 0 driver, 4 conductor,
     * 5 "1F", 6 "2F", 8 "3", 9 "4", 10 "5", 11 "6", 13 "7", 14 "8", 19 "12M", 24 "16X".
     */
    static GuestBusLayoutActivity seatScreen(String userId, int days) {
        // The booking is made for a different user id (userId plus "0") on seat 8, so seat 8 shows
        // as blocked to the user under test.
        TestSupport.service().book(userId + "0", "G", "S101", date(days), "HYD", userId, "",
                List.<String[]>of(new String[]{"Rider", "Male", "30", "8"}));
        JourneySearchTest.dashboard(userId);
        // These preferences stand for the journey the bus list would have chosen. seat_target
        // reads the journey from here, not from extras.
        prefs().edit().putString("fromStationCode", "HYD").putString("toStationCode", "WGL").putString("journeyDate", date(days))
                .putString("busServiceCode", "S101").putString("busDepartureTime", "06:00 AM").putString("busType", "Express")
                .putString("busJourneyType", "R").putString("busSeatFare", "150").commit();
        // No row and column counts from an earlier layout.
        GuestBusLayoutActivity.rowCount = 0;
        // The counts are static, so a layout loaded by an earlier test would otherwise carry over.
        GuestBusLayoutActivity.columnCount = 0;
        seat_target loading = TestSupport.launch(seat_target.class, new Intent());
        // seat_target loads the layout asynchronously and starts the seat screen only once the
        // layout is ready.
        TestSupport.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return (GuestBusLayoutActivity) TestSupport.followNext(loading);
    }

    static void tap(GridView grid, int position) {
        // A GridView only has child views for visible cells, so the adapter position is shifted by
        // the first visible position. An off-screen cell gives a null view.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, position);
    }

    static String chosen(GuestBusLayoutActivity screen) {
        return text(screen, R.id.textViewSelectedSeat);
    }

    static String warning() {
        // Reads the latest alert dialog's message, which is where the screen shows its warnings.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void seatsAreChosenOnTheGridAndContinueOpensPassengerEntry() {
        GuestBusLayoutActivity screen = seatScreen("9144000301", 27);
        GridView grid = screen.findViewById(R.id.gridView1);
        assertEquals(30, grid.getCount());
        assertEquals(5, grid.getNumColumns());
        String[] states = new String[30];
        for (int i = 0; i < 30; i++) {
            // Each cell's subtitle holds its state: blocked, available, male, female, or empty for
            // a gap.
            states[i] = ((SeatItem) grid.getItemAtPosition(i)).getSubtitle();
        }
        assertEquals("blocked", states[0]);
        assertEquals("", states[1]);
        assertEquals("female", states[5]);
        assertEquals("available", states[8]);
        // Cell 14 is seat 8, the seat held by the other user's booking.
        assertEquals("blocked", states[14]);
        assertEquals("male", states[19]);
        assertEquals("blocked", states[24]);

        // Cells 5, 8 and 9 are seats 1, 3 and 4. Tapping cell 9 again removes seat 4, leaving
        // "1,3".
        tap(grid, 5);
        tap(grid, 8);
        tap(grid, 9);
        assertEquals("1,3,4", chosen(screen));
        tap(grid, 9);
        assertEquals("1,3", chosen(screen));
        // Tapping a blocked seat only shows a toast and leaves the selection unchanged.
        tap(grid, 14);
        assertEquals("Booked Or Blocked", ShadowToast.getTextOfLatestToast());
        assertEquals("1,3", chosen(screen));

        screen.findViewById(R.id.btnContinue).performClick();
        // Continue saves the selection to preferences before it starts passenger entry.
        assertEquals("1,3", prefs().getString("busSelectedSeat", null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GuestEntryDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries one letter per chosen seat in selection order. Seat 1 is a female
        // seat, giving "F", and seat 3 is an open seat, giving "A".
        assertEquals("F,A", next.getStringExtra("STRING_SeatSelectionGenderwise"));
    }

    @Test
    public void atMostSixSeatsNoneRefusedAndTheDecksAndLegendShow() {
        GuestBusLayoutActivity screen = seatScreen("9144000302", 26);
        GridView grid = screen.findViewById(R.id.gridView1);
        // With no seat chosen, Continue warns and starts nothing.
        screen.findViewById(R.id.btnContinue).performClick();
        assertEquals("Please select your seat(s)", warning());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Cells 5, 6, 8, 9, 10 and 11 are seats 1 to 6, which reaches the limit. Cell 13 is seat 7
        // and is refused.
        for (int position : new int[]{5, 6, 8, 9, 10, 11}) {
            tap(grid, position);
        }
        assertEquals("1,2,3,4,5,6", chosen(screen));
        tap(grid, 13);
        assertEquals("You can select maximum 6 seats at a time", warning());
        assertEquals("1,2,3,4,5,6", chosen(screen));

        // The upper-deck button hides the lower grid and shows the second grid. The lower-deck
        // button shows the lower grid again.
        screen.findViewById(R.id.buttonUpper).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gridView2).getVisibility());
        screen.findViewById(R.id.buttonLower).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());

        // The legend is found by its text anywhere in the window, then dismissed with its OK
        // button.
        TestSupport.findText(screen.getWindow().getDecorView(), "Seat Legend").performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        legend.findViewById(R.id.btnDialogOk).performClick();
        assertTrue(!legend.isShowing());
    }
}
