package in.gov.telvelor.ants.antspathik.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.AppContext;

/**
 * AES-128/CBC of a passenger's ID number before it is sent. The key is derived from the service
 * credential (R.string.credentialService), which the service also holds; the random IV leads the
 * cipher text, and the whole is Base64 without line breaks.
 */
public class AesEncryptor {
    public String encrypt(String plainText) throws Exception {
        // The key is the first 16 bytes of the SHA-256 of the credential string, which gives
        // AES-128. The service must derive its key the same way.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(AppContext.getAppContext().getString(R.string.credentialService).getBytes(StandardCharsets.UTF_8));
        // A fresh 16-byte IV is drawn per call, so the same ID encrypts differently each time. The
        // reader takes the first 16 decoded bytes as the IV.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Example: a 10-byte ID pads to 16 cipher bytes. With the IV that is 32 bytes, which is 44
        // Base64 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
