package in.gov.telvelor.ants.antspathik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import in.gov.telvelor.ants.antspathik.standin.WebServiceStandIn;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/** What the screen tests share: the service stand-in, waiting for its answers, and finding views. */
public final class TestSupport {
    private TestSupport() {
    }

    public static WebServiceStandIn service() {
        try {
            return WebServiceStandIn.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds (the service's answer has arrived), for up to 15 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stores a signed-in user as MpinGeneratorActivity does. */
    public static void signIn(String userId, String userType, String mpin) {
        SessionHelper.saveUserId(RuntimeEnvironment.getApplication(), userId);
        SessionHelper.saveUserMobile(RuntimeEnvironment.getApplication(), userId);
        SessionHelper.saveUserType(RuntimeEnvironment.getApplication(), userType);
        SessionHelper.saveUserMpin(RuntimeEnvironment.getApplication(),
                in.gov.telvelor.ants.antspathik.util.Sha1Hasher.sha1(mpin));
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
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
}
