package in.gov.telvelor.ants.antspathik.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 of a text as lower-case hex digits (OTPs and the MPIN are compared this way). */
public class Sha1Hasher {
    public static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero, so the result is always 40 characters; for example,
                // byte 0x0A gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
