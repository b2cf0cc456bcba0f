package in.gov.telvelor.ants.antspathik;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.standin.WebServiceStandIn;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/** What the screen tests share: the service stand-in, waiting for its answers, signing in, tickets, and finding views. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The application of the running test (each test has a new one). */
    public static Application app() {
        // Each test gets a new application, so preferences and databases start empty.
        return RuntimeEnvironment.getApplication();
    }

    /** The preferences the app keeps the booking token and the chosen journey in. */
    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app().getSharedPreferences("SharedPreferencesStation", 0);
    }

    /** dd-MM-yyyy, today plus days ahead. */
    public static String date(int days) {
        // Uses the local clock and time zone, so date(0) is today where the tests run.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    public static WebServiceStandIn service() {
        try {
            // The checked IOException is rethrown unchecked so tests need not declare it.
            return WebServiceStandIn.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds (the service's answer has arrived), for up to 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before each check so posted callbacks run. The condition is
            // always tested once more before the timeout throws.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms pause gives the service's threads time to answer between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stores a signed-in user as MpinGeneratorActivity does. */
    public static void signIn(String userId, String userType, String mpin) {
        SessionHelper.saveUserId(app(), userId);
        // The user id doubles as the mobile number.
        SessionHelper.saveUserMobile(app(), userId);
        SessionHelper.saveUserType(app(), userType);
        // The MPIN is stored as its SHA-1 hash, not as digits.
        SessionHelper.saveUserMpin(app(), in.gov.telvelor.ants.antspathik.util.Sha1Hasher.sha1(mpin));
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static Activity followNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible TextView (or Button) under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        // The whole text must match exactly. The search goes depth first and returns the first hit
        // in child order.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity screen, int id) {
        // The id must name a TextView on that screen, or this throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Signs the user in (MPIN 1234) and lets the dashboard fetch a new booking token, as the app does; returns the dashboard. */
    public static DashboardSideMenuActivity signInWithToken(String userId, String userType) {
        service();
        signIn(userId, userType, "1234");
        // Dropping the old token first means the wait below ends only on a newly fetched one;
        // commit writes at once.
        prefs().edit().remove("bookingToken").commit();
        DashboardSideMenuActivity home = launch(DashboardSideMenuActivity.class, new Intent());
        waitUntil(() -> prefs().getString("bookingToken", null) != null);
        return home;
    }

    /** Answers the MPIN dialog that SessionHelper.authenticate shows, and returns it. */
    public static AlertDialog enterMpin(String mpin) {
        // Idling first lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.input)).setText(mpin);
        // The idle after the click runs what the OK listener posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps the drawer row with that title, enters the MPIN 1234 and returns the screen it opens. */
    public static Activity openFromDrawer(Activity from, String title) {
        // Throws NullPointerException if no drawer row has that title.
        findText(from.findViewById(R.id.nav_view), title).performClick();
        enterMpin("1234");
        return followNext(from);
    }

    /**
     * A ticket of the user on that service today plus days ahead, each passenger {name, gender, age, seat};
     * paid ones end CONFIRMED, the others FAILED.
     */
    public static String ticket(String userId, String userType, String serviceCode, String boarding, int days, boolean paid,
                                String[]... passengers) {
        String number = service().book(userId, userType, serviceCode, date(days), boarding, userId, userId + "@mail.example",
                Arrays.asList(passengers));
        // A booking that answers "2" fails the test here.
        assertNotEquals("2", number);
        if (paid) {
            // Payment is marked before settling, because settlement decides between CONFIRMED and
            // FAILED.
            service().markPaid(number);
        }
        service().settlePayment(number);
        return number;
    }

    /** The list of a record-list screen once it has loaded or shows that there is no record. */
    public static ListView listOf(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewRecords);
        // Either a loaded list or the no-record panel ends the wait; callers tell them apart by
        // the adapter.
        waitUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);
        return list;
    }
}
