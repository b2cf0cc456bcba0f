/*
 * Robolectric tests that run one shared drawer check on two screens that carry the side menu.
 * checkDrawer verifies that a wrong MPIN opens nothing, that each protected item starts its screen
 * after the right MPIN, that Track Bus and Contact Us warn instead of opening when there is no
 * network, that Quit finishes the screen, and that Logout resets the session and returns to the
 * mobile-number screen. The MPIN "2468" passed to signIn is the one the check enters.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.enterMpin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import in.gov.telvelor.ants.antspathik.Activity.CancelTicketActivity;
import in.gov.telvelor.ants.antspathik.Activity.ComplaintActivity;
import in.gov.telvelor.ants.antspathik.Activity.ComplaintStatusActivity;
import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoGetActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestTicketBookingFailActivity;
import in.gov.telvelor.ants.antspathik.Activity.HistoryActivity;
import in.gov.telvelor.ants.antspathik.Activity.RefundTicketActivity;
import in.gov.telvelor.ants.antspathik.Activity.TrackBusActivity;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    @Test
    public void dashboardDrawerOpensProtectedScreensForTheMpinLogsOutQuitsAndNothingOffline() {
        TestSupport.service();
        TestSupport.signIn("9320000001", "G", "2468");
        checkDrawer(() -> TestSupport.launch(DashboardSideMenuActivity.class, new Intent()));
    }

    @Test
    public void bookingFailDrawerOpensProtectedScreensForTheMpinLogsOutQuitsAndNothingOffline() {
        TestSupport.signIn("9320000002", "G", "2468");
        checkDrawer(() -> TestSupport.launch(GuestTicketBookingFailActivity.class, new Intent().putExtra("STRING_reason", "Payment failed")));
    }

    /**
     * The screen comes from a Supplier, so a fresh one can be built for Logout after Quit has
     * finished the first.
     */
    private void checkDrawer(java.util.function.Supplier<Activity> screen) {
        // A LinkedHashMap keeps insertion order, so items are tapped in this order. Each key is
        // also the assertion message.
        Map<String, Class<?>> protectedItems = new LinkedHashMap<>();
        protectedItems.put("Booking History", HistoryActivity.class);
        protectedItems.put("Ticket Cancellation", CancelTicketActivity.class);
        protectedItems.put("Refund Status", RefundTicketActivity.class);
        protectedItems.put("Register Complaint", ComplaintActivity.class);
        protectedItems.put("Complaint Status", ComplaintStatusActivity.class);
        protectedItems.put("Track Bus", TrackBusActivity.class);
        Activity activity = screen.get();

        tap(activity, "Booking History");
        // A wrong MPIN closes the dialog, shows a toast and starts nothing.
        assertFalse(enterMpin("1357").isShowing());
        assertEquals("Invalid MPIN", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (Map.Entry<String, Class<?>> item : protectedItems.entrySet()) {
            tap(activity, item.getKey());
            assertFalse(enterMpin("2468").isShowing());
            // getNextStartedActivity consumes the started intent, so each loop pass checks only
            // the screen its own tap started.
            assertEquals(item.getKey(), item.getValue().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection. The saved info is restored
        // after the loop, so Quit and Logout run online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (String item : new String[]{"Track Bus", "Contact Us"}) {
            tap(activity, item);
            assertEquals(app().getString(R.string.checkConnectivity_text), SignInTest.message(ShadowAlertDialog.getLatestAlertDialog()));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        shadowOf(connectivity).setActiveNetworkInfo(online);

        tap(activity, "Quit");
        confirm();
        assertTrue(activity.isFinishing());

        // Quit finished the previous screen, so Logout needs a new one.
        activity = screen.get();
        tap(activity, "Logout");
        confirm();
        // After logout, the stored user id reads "0".
        assertEquals("0", SessionHelper.getUserId(app()));
        assertEquals(GuestMobileNoGetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void tap(Activity activity, String item) {
        TestSupport.findText(activity.findViewById(R.id.nav_view), item).performClick();
        // Runs work the tap posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
