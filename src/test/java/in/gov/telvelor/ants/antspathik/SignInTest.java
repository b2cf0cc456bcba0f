/*
 * Robolectric tests for guest sign-in. A mobile number is entered, the OTP screen runs a
 * five-minute timer, the OTP is read from the service's SMS outbox, and an MPIN is set before the
 * dashboard opens, leaving the session in SessionHelper. Further tests cover input that is
 * refused, resending with its two-OTP quota, OTP expiry on the shadow clock, the policy and
 * disclaimer pages shown in WebView dialogs, contact details loaded by the dashboard, and the
 * forgot-password page. The static helpers sendOtp, waitForNext, lastOtp and message are shared
 * with RegistrationTest. HTTP fetches reach the in-process service started by
 * TestSupport.service().
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static in.gov.telvelor.ants.antspathik.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.gov.telvelor.ants.antspathik.Activity.ContactUsActivity;
import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.ForgotPasswordActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoGetActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoVerifyActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestSeatSearchActivity;
import in.gov.telvelor.ants.antspathik.Activity.MpinGeneratorActivity;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;
import in.gov.telvelor.ants.antspathik.util.Sha1Hasher;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void guestSignsInWithTheOtpFromTheSmsAndSetsAnMpin() {
        Activity get = TestSupport.launch(GuestMobileNoGetActivity.class, new Intent());
        Activity verify = sendOtp(get, "9310000001");
        assertEquals("+91XXXXXX0001", text(verify, R.id.TextViewMobileNo));
        // The timer starts near 300 seconds, so more than 295 seconds remain right after the OTP
        // is sent.
        assertTrue(secondsLeft(verify) > 295);
        assertEquals(View.GONE, verify.findViewById(R.id.cardMiddle).getVisibility());

        type(verify, R.id.editText_otp, lastOtp("9310000001"));
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        Activity mpin = waitForNext(verify);
        assertTrue(mpin instanceof MpinGeneratorActivity);
        // The OTP screen finishes itself once it opens MPIN setup, so Back cannot return to it.
        assertTrue(verify.isFinishing());
        assertTrue(text(mpin, R.id.textViewText).contains("e-Verification has been completed"));
        assertEquals(View.GONE, mpin.findViewById(R.id.cardMiddle).getVisibility());

        type(mpin, R.id.et1, "4321");
        type(mpin, R.id.et2, "4321");
        mpin.findViewById(R.id.btnGenerate).performClick();
        Activity home = TestSupport.followNext(mpin);
        assertTrue(home instanceof DashboardSideMenuActivity);
        assertEquals("9310000001", SessionHelper.getUserId(app()));
        assertEquals("9310000001", SessionHelper.getUserMobile(app()));
        assertEquals("G", SessionHelper.getUserType(app()));
        // The MPIN is stored as its SHA-1 hash, not as the digits typed.
        assertEquals(Sha1Hasher.sha1("4321"), app().getSharedPreferences("sh@user#9123xzcrfm", 0).getString("userMpin", null));
    }

    @Test
    public void signInMistakesAreRefused() {
        Activity get = TestSupport.launch(GuestMobileNoGetActivity.class, new Intent());
        // Nine digits are refused as a mobile number before any OTP is requested.
        type(get, R.id.editText_mobileNo, "931000000");
        get.findViewById(R.id.btnSend_OTP).performClick();
        assertEquals("Please enter valid Mobile number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(get).getNextStartedActivity());

        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS); // the verify screen then asks for nothing
        Activity verify = sendOtp(get, "9310000002");
        String otp = lastOtp("9310000002");
        type(verify, R.id.editText_otp, otp.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Please enter valid One Time Password(OTP)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());

        // A login reference the service did not issue is refused.
        Intent forged = new Intent().putExtra("STRING_mobileNumber", "9310000002")
                .putExtra("STRING_otpEncrypt", Sha1Hasher.sha1("123456") + ",LR1");
        Activity forgedVerify = TestSupport.launch(GuestMobileNoVerifyActivity.class, forged);
        type(forgedVerify, R.id.editText_otp, "123456");
        forgedVerify.findViewById(R.id.btnVerifyOtp).performClick();
        // The service's refusal appears as the common exception dialog, and no screen is started.
        TestSupport.waitUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals(app().getString(R.string.common_exception)));
        assertNull(shadowOf(forgedVerify).getNextStartedActivity());

        Intent mpinIntent = new Intent().putExtra("STRING_USERID", "9310000002")
                .putExtra("STRING_MOBILENUMBER", "9310000002").putExtra("STRING_USERTYPE", "G");
        Activity mpin = TestSupport.launch(MpinGeneratorActivity.class, mpinIntent);
        // A three-digit MPIN is rejected for its length. The mismatched pair after it is rejected
        // for not matching.
        type(mpin, R.id.et1, "123");
        type(mpin, R.id.et2, "123");
        mpin.findViewById(R.id.btnGenerate).performClick();
        assertEquals("Please enter 4 digit MPIN", ShadowToast.getTextOfLatestToast());
        type(mpin, R.id.et1, "1234");
        type(mpin, R.id.et2, "1235");
        mpin.findViewById(R.id.btnGenerate).performClick();
        assertEquals("MPIN and Confirm MPIN not same.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mpin).getNextStartedActivity());
        // No session is saved after a failed MPIN, so the user id stays at "0".
        assertEquals("0", SessionHelper.getUserId(app()));
    }

    @Test
    public void resendGivesANewOtpAndRestartsTheTimerTwiceAtMostAndTheOtpExpires() {
        List<String> outbox = TestSupport.service().outbox;
        Activity verify = sendOtp(TestSupport.launch(GuestMobileNoGetActivity.class, new Intent()), "9310000003");
        String first = lastOtp("9310000003");
        // A copy of the screen that is recreated leaves no timer behind.
        Robolectric.buildActivity(GuestMobileNoVerifyActivity.class, verify.getIntent()).setup().pause().stop().destroy();
        // Two minutes on the shadow clock take the timer from 300 to about 180 seconds, which the
        // bounds 175 to 180 check.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(secondsLeft(verify) <= 180 && secondsLeft(verify) > 175);

        // Each of the two allowed resends adds exactly one SMS and restarts the timer near 300
        // seconds.
        for (int resend = 1; resend <= 2; resend++) {
            int sent = outbox.size();
            verify.findViewById(R.id.btnResendOTP).performClick();
            TestSupport.waitUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Your new OTP has been sent"));
            assertEquals(sent + 1, outbox.size());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertTrue(secondsLeft(verify) > 295);
        }
        String latest = lastOtp("9310000003");
        int sent = outbox.size();
        verify.findViewById(R.id.btnResendOTP).performClick();
        // The third resend shows the quota dialog at once and sends no SMS.
        assertEquals("Sorry you have already consumed the quota of maximum 2 OTPs.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(sent, outbox.size());

        // Two random OTPs could be equal, so the stale-code check runs only when the first and
        // latest differ.
        if (!first.equals(latest)) {
            type(verify, R.id.editText_otp, first);
            verify.findViewById(R.id.btnVerifyOtp).performClick();
            assertEquals("Please enter valid One Time Password(OTP)", ShadowToast.getTextOfLatestToast());
        }

        // Five more minutes exceed the restarted timer. Exactly one expiry dialog may appear,
        // which shows that the destroyed copy and the resends left no extra timers running.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OTP has been expired. Please try again.", message(expired));
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof AlertDialog && message((AlertDialog) shown).equals(message(expired))).count());
        // Accepting the expiry dialog returns to the mobile-number screen and finishes the OTP
        // screen.
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.followNext(verify) instanceof GuestMobileNoGetActivity);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void privacyPolicyAndDisclaimerShowTheServedPages() throws Exception {
        Activity get = TestSupport.launch(GuestMobileNoGetActivity.class, new Intent());
        int[] buttons = {R.id.btnPrivacyPolicy, R.id.btnDisclaimer};
        String[][] pages = {{"/privacyPolicy.htm", "Privacy Policy"}, {"/disclaimer.htm", "Disclaimer"}};
        for (int i = 0; i < buttons.length; i++) {
            String[] page = pages[i];
            get.findViewById(buttons[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Each button opens a dialog whose WebView loads mobApp_path plus the page. The page
            // is also fetched over HTTP to check that it is served.
            String url = shadowOf((WebView) dialog.findViewById(R.id.webviewTC)).getLastLoadedUrl();
            assertEquals(app().getString(R.string.mobApp_path) + page[0], url);
            assertTrue(fetchPage(url).contains(page[1]));
            shadowOf(Looper.getMainLooper()).idle();
            TextView close = dialog.findViewById(R.id.btnClose);
            assertEquals("Close", close.getText().toString());
            // The close button must lay out at least at its minimum height.
            assertTrue(close.getHeight() >= close.getMinimumHeight());
            close.performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void contactUsShowsTheContactTheServiceGaveTheDashboard() {
        Activity before = TestSupport.launch(GuestMobileNoGetActivity.class, new Intent());
        // Before any dashboard load, the contact card on the sign-in screen is hidden.
        assertEquals(View.GONE, before.findViewById(R.id.cardMiddle).getVisibility());

        TestSupport.signIn("9310000004", "G", "1234");
        Activity home = TestSupport.launch(DashboardSideMenuActivity.class, new Intent());
        // The dashboard loads contact details asynchronously. "-NA-" is the stored value until the
        // service's details arrive.
        TestSupport.waitUntil(() -> !SessionHelper.getContactEmail(app()).equals("-NA-"));
        TestSupport.findText(home.findViewById(R.id.nav_view), "Contact Us").performClick();
        assertContact(TestSupport.followNext(home));

        Activity get = TestSupport.launch(GuestMobileNoGetActivity.class, new Intent());
        // Once contact details are stored, the sign-in screen shows its contact card as well.
        assertEquals(View.VISIBLE, get.findViewById(R.id.cardMiddle).getVisibility());
        get.findViewById(R.id.linearLayoutContactUs).performClick();
        assertContact(TestSupport.followNext(get));
    }

    @Test
    public void forgotPasswordShowsTheServedPageAndSeatSearchOpens() throws Exception {
        Activity forgot = TestSupport.launch(ForgotPasswordActivity.class, new Intent());
        String url = shadowOf((WebView) forgot.findViewById(R.id.webviewForgotPassword)).getLastLoadedUrl();
        assertEquals(app().getString(R.string.mobApp_path) + "/forgotPassword.aspx", url);
        assertTrue(fetchPage(url).contains("Forgot Password"));

        Activity search = TestSupport.launch(GuestSeatSearchActivity.class, new Intent());
        // The seat search screen sets exactly one content view and stays open.
        assertEquals(1, ((ViewGroup) search.findViewById(android.R.id.content)).getChildCount());
        assertFalse(search.isFinishing());
    }

    private void assertContact(Activity contact) {
        assertTrue(contact instanceof ContactUsActivity);
        assertEquals("Contact us at 9440012345", text(contact, R.id.tv3_contact));
        assertEquals("eMail at helpdesk@ants.example", text(contact, R.id.tv4_contact));
    }

    /** Types the number on the mobile-number screen, sends it and opens the OTP screen it starts. */
    static Activity sendOtp(Activity get, String mobile) {
        // The service is started before typing, so the OTP request has something to reach.
        TestSupport.service();
        type(get, R.id.editText_mobileNo, mobile);
        get.findViewById(R.id.btnSend_OTP).performClick();
        // Sending is asynchronous, so this waits for the OTP screen to be started.
        Activity verify = waitForNext(get);
        shadowOf(verify).getNextStartedActivity(); // its RECEIVE_SMS request, so that only screens follow
        return verify;
    }

    static Activity waitForNext(Activity from) {
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestSupport.followNext(from);
    }

    /** The OTP in the last SMS the service sent to that mobile. */
    static String lastOtp(String mobile) {
        List<String> outbox = TestSupport.service().outbox;
        for (int i = outbox.size() - 1; i >= 0; i--) {
            // Searches the outbox from newest to oldest. The lazy match takes the first six-digit
            // run after "SMS to <mobile>: ". With no match, the helper throws AssertionError.
            Matcher m = Pattern.compile("SMS to " + mobile + ": .*?(\\d{6})").matcher(outbox.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no SMS to " + mobile);
    }

    /** The seconds left that the OTP screen's timer shows ("OTP will expire in mm:ss"). */
    private static int secondsLeft(Activity verify) {
        // Parses "mm:ss" into seconds. For example, "04:58" gives 4 * 60 + 58 = 298.
        String[] time = text(verify, R.id.textViewTimeOut).replace("OTP will expire in ", "").split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    static String message(AlertDialog dialog) {
        // Returns "" for a missing dialog or message view, so waitUntil predicates can call
        // startsWith before any dialog exists.
        if (dialog == null) {
            return "";
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private String fetchPage(String url) throws Exception {
        TestSupport.service();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The pages use the credentialUserName and credentialPassword pair as Basic auth, not the
        // credentialService string that post in RegistrationTest uses.
        String credentials = app().getString(R.string.credentialUserName) + ":" + app().getString(R.string.credentialPassword);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
