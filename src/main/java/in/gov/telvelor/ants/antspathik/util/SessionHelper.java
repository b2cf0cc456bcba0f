/*
 * Keeps the signed-in user in a private preferences file and puts protected screens behind the
 * MPIN. Static getters and savers each handle one key and commit synchronously. logout removes the
 * user keys but keeps the help desk contact, then restarts at the login screen. authenticate
 * hashes the typed MPIN and compares it with the stored hash before starting the target activity.
 */
package in.gov.telvelor.ants.antspathik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoGetActivity;

/**
 * The signed-in user, kept in the preferences file "sh@user#9123xzcrfm": user id ("0" when nobody
 * is signed in), mobile, type ("G" guest, "R" registered), the SHA-1 of the MPIN, and the help desk
 * contact that the service gives the dashboard ("-NA-" while unknown).
 */
public class SessionHelper {
    private static final String PREFS = "sh@user#9123xzcrfm";
    /**
     * Only authenticate uses this activity; the static members take their own Context.
     */
    private final Activity activity;

    public SessionHelper(Activity activity) {
        this.activity = activity;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, String value) {
        // commit() blocks until the write is done, so the next screen reads the new value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getUserId(Context context) {
        // Returns "0" when no user id was ever saved or after logout, and authenticate treats that
        // as signed out.
        return prefs(context).getString("userId", "0");
    }

    public static String getUserMobile(Context context) {
        return prefs(context).getString("userMobile", "");
    }

    public static String getUserType(Context context) {
        return prefs(context).getString("userType", "");
    }

    public static String getContactMobile(Context context) {
        return prefs(context).getString("contactMobile", "-NA-");
    }

    public static String getContactEmail(Context context) {
        return prefs(context).getString("contactEmail", "-NA-");
    }

    public static void saveUserId(Context context, String userId) {
        save(context, "userId", userId);
    }

    public static void saveUserMobile(Context context, String mobile) {
        save(context, "userMobile", mobile);
    }

    public static void saveUserType(Context context, String userType) {
        save(context, "userType", userType);
    }

    /**
     * Expects the hash, not the MPIN itself. authenticate compares it case-insensitively with
     * Sha1Hasher.sha1 of the typed digits.
     */
    public static void saveUserMpin(Context context, String mpinHash) {
        save(context, "userMpin", mpinHash);
    }

    public static void saveContact(Context context, String mobile, String email) {
        prefs(context).edit().putString("contactMobile", mobile).putString("contactEmail", email).commit();
    }

    /** Forgets the user and opens the login screen. */
    public static void logout(Context context) {
        // contactMobile and contactEmail survive logout, so the help desk details stay known.
        prefs(context).edit().remove("userId").remove("userMobile").remove("userType").remove("userMpin").commit();
        Intent intent = new Intent(context, GuestMobileNoGetActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the back
        // stack so Back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Opens a protected screen once the user has entered the stored MPIN. */
    public void authenticate(final Class<?> target) {
        // With nobody signed in, the login screen opens instead of the MPIN prompt, and target is
        // not started.
        if (getUserId(activity).equalsIgnoreCase("0")) {
            activity.startActivity(new Intent(activity, GuestMobileNoGetActivity.class));
            return;
        }
        final EditText mpinField = new EditText(activity);
        mpinField.setId(android.R.id.input);
        mpinField.setHint("MPIN");
        mpinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle("Enter MPIN")
                .setView(mpinField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed before hashing, so " 1234 " matches a stored hash of
                        // "1234". With no MPIN stored, the hash is compared with "" and never
                        // matches.
                        String entered = Sha1Hasher.sha1(mpinField.getText().toString().trim());
                        if (entered.equalsIgnoreCase(prefs(activity).getString("userMpin", ""))) {
                            activity.startActivity(new Intent(activity, target));
                        } else {
                            Toast.makeText(activity, "Invalid MPIN", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
