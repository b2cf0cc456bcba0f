// Part of the web service stand-in (see WebServiceStandIn): the calls for sign-in and registration.
package in.gov.telvelor.ants.antspathik.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoginCalls {
    private final WebServiceStandIn s;
    private final SecureRandom random = new SecureRandom();
    /** Guest login references issued with an OTP and not used yet, with their mobile. */
    private final Map<String, String> loginRefs = new HashMap<>();
    /** Mobiles sent a registration OTP and not registered yet. */
    private final List<String> registrationOtpSent = new ArrayList<>();
    /** Registered users by user id: {name, gender, mobile, address, state, city, pin, email, password}. */
    private final Map<String, String[]> users = new HashMap<>();
    private int lastLoginRef = 100000;

    private LoginCalls(WebServiceStandIn s) {
        this.s = s;
    }

    static void register(WebServiceStandIn s) {
        LoginCalls login = new LoginCalls(s);
        s.calls.put("sendOTPBySMS", login::sendOtpBySms);
        s.calls.put("guestUserLoginSuccessfull", login::guestLogin);
        s.calls.put("otpForRegistration", login::otpForRegistration);
        s.calls.put("saveDetailRegistration", login::saveRegistration);
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("[6-9][0-9]{9}");
    }

    /**
     * Sends a new 6-digit OTP by SMS and answers "sha1(otp),loginRefNo" with a new login reference
     * for that mobile (an earlier one is dropped); "2" for an invalid mobile number.
     */
    private String sendOtpBySms(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileNo", "").trim();
        if (!validMobile(mobile)) {
            return "2";
        }
        String otp = newOtp();
        String loginRef = "LR" + (++lastLoginRef);
        loginRefs.values().removeIf(mobile::equals);
        loginRefs.put(loginRef, mobile);
        s.sendSms(mobile, otp + " is your OTP to sign in to the bus ticket app. It expires in 5 minutes.");
        return sha1(otp) + "," + loginRef;
    }

    /** "Y" for a login reference it issued (once), else "N". */
    private String guestLogin(Map<String, String> p) {
        return loginRefs.remove(p.getOrDefault("loginRefNo", "").trim()) != null ? "Y" : "N";
    }

    /**
     * Sends a registration OTP by SMS and answers its SHA-1; "R" when the mobile or e-mail is
     * already registered, "0" for an invalid mobile number.
     */
    private String otpForRegistration(Map<String, String> p) {
        String mobile = p.getOrDefault("MmobNo", "").trim();
        String email = p.getOrDefault("email", "").trim();
        if (!validMobile(mobile)) {
            return "0";
        }
        if (registered(mobile, email)) {
            return "R";
        }
        String otp = newOtp();
        if (!registrationOtpSent.contains(mobile)) {
            registrationOtpSent.add(mobile);
        }
        s.sendSms(mobile, otp + " is your OTP to register with the bus ticket app.");
        return sha1(otp);
    }

    /**
     * Stores the user of a mobile that was sent a registration OTP and answers the new user id;
     * "N" for a mobile sent no OTP or already registered.
     */
    private String saveRegistration(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileNo", "").trim();
        String email = p.getOrDefault("email", "").trim();
        if (!registrationOtpSent.contains(mobile) || registered(mobile, email)) {
            return "N";
        }
        registrationOtpSent.remove(mobile);
        String userId = "RU" + (100001 + users.size());
        String[] fields = {"name", "gender", "mobileNo", "address", "state", "city", "pin", "email", "password"};
        String[] user = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            user[i] = p.getOrDefault(fields[i], "").trim();
        }
        users.put(userId, user);
        return userId;
    }

    private boolean registered(String mobile, String email) {
        for (String[] user : users.values()) {
            if (user[2].equals(mobile) || (!email.isEmpty() && user[7].equalsIgnoreCase(email))) {
                return true;
            }
        }
        return false;
    }

    private String newOtp() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
