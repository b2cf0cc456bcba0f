/*
 * Checks two inputs the sign-in and connection code depend on. First, an OTP SMS fed in as a
 * hand-built GSM PDU through the platform's SMS_RECEIVED broadcast must end up in the OTP field of
 * the verify screen. Second, CertHostnameVerifier must match a host only against SAN entries of
 * its own kind. The helpers build these inputs without a device or network: a packed 7-bit PDU, a
 * self-signed certificate made by running the JDK's keytool, and a proxy SSLSession that exposes
 * only its peer certificates.
 */
package in.gov.telvelor.ants.antspathik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.ralmero.hostname.CertHostnameVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoGetActivity;

@RunWith(RobolectricTestRunner.class)
public class SmsAndHostnameTest {
    @Test
    public void theOtpSmsFillsTheOtpFieldOfTheVerifyScreen() {
        Activity verify = SignInTest.sendOtp(TestSupport.launch(GuestMobileNoGetActivity.class, new Intent()), "9000123987");
        // The verify screen's latest permission request must name RECEIVE_SMS first.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(verify).getLastRequestedPermission().requestedPermissions[0]);
        List<String> outbox = TestSupport.service().outbox;
        String text = outbox.get(outbox.size() - 1).replace("SMS to 9000123987: ", "");

        // Shaped like the platform's delivery intent: "pdus" holds one byte array per PDU, and
        // "format" 3gpp selects GSM parsing in SmsMessage.createFromPdu; the sender is a different
        // number from the user's.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("919440012345", text)}).putExtra("format", "3gpp");
        TestSupport.app().sendBroadcast(sms);
        // Runs the receiver and whatever it posts to the main thread before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignInTest.lastOtp("9000123987"), TestSupport.text(verify, R.id.editText_otp));
    }

    @Test
    public void hostsAreMatchedOnlyAgainstTheCertificatesEntriesOfTheirKind() throws Exception {
        X509Certificate certificate = certificate("CN=name.test", "dns:host.test,dns:*.example.test,dns:10.0.0.2,ip:10.0.0.1");
        CertHostnameVerifier verifier = CertHostnameVerifier.INSTANCE;
        SSLSession session = session(certificate);
        assertTrue(verifier.verify("10.0.0.1", session));
        // DNS names compare without regard to case.
        assertTrue(verifier.verify("HOST.test", session));
        // A trailing dot on the host is dropped before matching.
        assertTrue(verifier.verify("host.test.", session));
        // The wildcard covers exactly one leftmost label: a.example.test matches, while
        // b.a.example.test and the bare example.test below do not.
        assertTrue(verifier.verify("a.example.test", session));
        assertFalse(verifier.verify("10.0.0.2", session));
        // The CN alone does not authorize a host while the certificate carries SAN entries.
        assertFalse(verifier.verify("name.test", session));
        assertFalse(verifier.verify("b.a.example.test", session));
        assertFalse(verifier.verify("example.test", session));
        assertFalse(verifier.verify("other.test", session));
        // This session's getPeerCertificates throws SSLPeerUnverifiedException, and the verifier
        // has to answer false instead of passing the exception on.
        assertFalse(verifier.verify("host.test", session(null)));
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, 7-bit text) from that international number. */
    private static byte[] deliverPdu(String from, String text) {
        // A zero-length SMSC field, the SMS-DELIVER first octet, the sender length counted in
        // digits rather than bytes, and an international address type.
        List<Integer> pdu = new ArrayList<>(List.of(0x00, 0x04, from.length(), 0x91));
        // An odd-length number is padded with F so the digits fill whole bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each byte holds two digits with their nibbles swapped: the leading "91" of
            // 919440012345 becomes 0x19.
            pdu.add(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol id and coding scheme zero (default 7-bit alphabet), a fixed service-centre
        // timestamp, then the user-data length, which for 7-bit text counts characters, not bytes.
        pdu.addAll(List.of(0x00, 0x00, 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00, text.length()));
        int bits = 0;
        int used = 0;
        for (char c : text.toCharArray()) {
            // Places the character's 7 bits above the bits not yet written, and whole bytes leave
            // from the low end. For "AB", 0x41 goes in first; adding 0x42<<7 gives 0x2141, so 0x41
            // is written and 0x21 stays with 6 bits used. Codes are not mapped to the GSM
            // alphabet, so only characters with the same code there, such as letters, digits and
            // space, arrive unchanged.
            bits |= c << used;
            used += 7;
            while (used >= 8) {
                pdu.add(bits & 0xFF);
                bits >>= 8;
                used -= 8;
            }
        }
        // Writes out the final partial byte; for "AB" that is 0x21.
        if (used > 0) {
            pdu.add(bits & 0xFF);
        }
        byte[] bytes = new byte[pdu.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (int) pdu.get(i);
        }
        return bytes;
    }

    /** A self-signed certificate made by keytool with that subject and subject alternative names. */
    private static X509Certificate certificate(String subject, String san) throws Exception {
        // Only a unique path is wanted; the empty file is deleted so that keytool creates the
        // keystore itself.
        File store = File.createTempFile("cert", ".p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "t",
                    "-keyalg", "EC", "-dname", subject, "-ext", "SAN=" + san, "-validity", "1")
                    .redirectErrorStream(true).start();
            // Reading the merged output to its end before waitFor keeps keytool from stalling on a
            // full pipe, and the output becomes the failure message if the exit code is not 0.
            String output = new String(keytool.getInputStream().readAllBytes());
            assertEquals(output, 0, keytool.waitFor());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, "changeit".toCharArray());
            }
            return (X509Certificate) keyStore.getCertificate("t");
        } finally {
            store.delete();
        }
    }

    /** A TLS session whose peer showed that certificate; with none, an unverified peer. */
    private static SSLSession session(X509Certificate peer) {
        // Only getPeerCertificates is answered; any other SSLSession call throws, so the test
        // fails if the verifier needs more of the session.
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("getPeerCertificates")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    if (peer == null) {
                        throw new SSLPeerUnverifiedException("peer not verified");
                    }
                    return new Certificate[]{peer};
                });
    }
}
