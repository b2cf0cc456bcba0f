/*
 * Tests for the registration OTP screen. registrationForm first asks the service for an OTP, as
 * the registration form does, and passes the returned value along with the form fields as extras.
 * The tests then type the OTP found in the service's SMS outbox, using helpers from SignInTest. A
 * wrong OTP is refused, and the right one registers the user and shows an id of the form RU plus
 * six digits. Resending obeys the two-OTP quota and the already-registered check. post talks to
 * the service over HTTP the way the app does, then strips the XML envelope from the reply.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static in.gov.telvelor.ants.antspathik.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoGetActivity;
import in.gov.telvelor.ants.antspathik.Activity.UserRegistrationDoneActivity;
import in.gov.telvelor.ants.antspathik.Activity.UserRegistrationOtpActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @Test
    public void theOtpFromTheSmsRegistersTheUserAndShowsTheNewUserId() throws Exception {
        // Because registrationForm has just requested an OTP, an SMS for this mobile is already in
        // the outbox.
        Activity otp = TestSupport.launch(UserRegistrationOtpActivity.class, registrationForm("9330000001", "asha+bus@mail.example"));
        assertEquals("+91XXXXXX0001", text(otp, R.id.TextViewMobileNo));
        String sent = SignInTest.lastOtp("9330000001");
        // Picks a six-digit code that cannot equal the one sent, so the refusal is certain.
        type(otp, R.id.editText_otp, sent.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Please enter valid One Time Password(OTP)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        type(otp, R.id.editText_otp, sent);
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        Activity done = SignInTest.waitForNext(otp);
        assertTrue(done instanceof UserRegistrationDoneActivity);
        // The registered user id is "RU" followed by exactly six digits.
        assertTrue(text(done, R.id.textViewUserId).matches("RU\\d{6}"));
        // The e-mail reached the service as typed: it is now taken.
        assertEquals("R", post("otpForRegistration", "email=asha%2Bbus@mail.example&&MmobNo=9330000009&&token=YOUR_API_TOKEN"));
        // The login button on the done screen returns the user to the mobile-number sign-in
        // screen.
        done.findViewById(R.id.btnLogin).performClick();
        assertEquals(GuestMobileNoGetActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendGivesANewOtpThenRefusesARegisteredMobileAndAThirdResend() throws Exception {
        Activity otp = TestSupport.launch(UserRegistrationOtpActivity.class, registrationForm("9330000002", "ravi@mail.example"));
        // The first resend succeeds and sends a new SMS. Verification below uses that newer OTP.
        otp.findViewById(R.id.btnResendOTP).performClick();
        TestSupport.waitUntil(() -> SignInTest.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Your new OTP has been sent"));
        type(otp, R.id.editText_otp, SignInTest.lastOtp("9330000002"));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertTrue(SignInTest.waitForNext(otp) instanceof UserRegistrationDoneActivity);

        otp.findViewById(R.id.btnResendOTP).performClick();
        // After registration a further resend is refused by the service because the mobile is
        // already registered.
        TestSupport.waitUntil(() -> SignInTest.message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("You are already a registered user"));
        // The third resend is refused with no wait, so the two-OTP quota is checked on the screen
        // before any service call.
        otp.findViewById(R.id.btnResendOTP).performClick();
        AlertDialog quota = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry you have already consumed the quota of maximum 2 OTPs.", SignInTest.message(quota));
        quota.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so that the dialog's click handler can start the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuestMobileNoGetActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    /** The extras the registration form sends with the OTP screen, after asking the service for the OTP as it does. */
    private Intent registrationForm(String mobile, String email) throws Exception {
        // URLEncoder turns "+" in the e-mail into "%2B". Unencoded, form decoding would read it as
        // a space. Fields are joined with "&&" as the service expects.
        String otpHash = post("otpForRegistration", "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&&MmobNo=" + mobile + "&&token=YOUR_API_TOKEN");
        return new Intent().putExtra("STRING_email", email).putExtra("STRING_mobile", mobile).putExtra("STRING_name", "Asha")
                .putExtra("STRING_gender", "F").putExtra("STRING_address", "Road 2").putExtra("STRING_stateCode", "36")
                .putExtra("STRING_city", "Warangal").putExtra("STRING_pin", "506001").putExtra("STRING_passwordEncrypt", "c2VjcmV0")
                .putExtra("STRING_otpEncrypt", otpHash);
    }

    /** A call to the service as the app makes it, answering the value inside the envelope. */
    private String post(String name, String body) throws Exception {
        // Called only so that the in-process service is running before the connection opens.
        TestSupport.service();
        HttpURLConnection connection = (HttpURLConnection) new URL(app().getString(R.string.service_path) + "/" + name).openConnection();
        connection.setDoOutput(true);
        // The credentialService string is sent as is after Base64 encoding, as a Basic
        // Authorization header.
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString(app().getString(R.string.credentialService).getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Removes the XML declaration, the CRLF and the opening string tag, along with the closing
        // tag. A reply such as an XML declaration, a line break, then a string element wrapping R
        // becomes just "R". With any other line break after the declaration, the opening part
        // stays.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("^<\\?xml[^>]*>\r\n<string[^>]*>|</string>$", "");
    }
}
