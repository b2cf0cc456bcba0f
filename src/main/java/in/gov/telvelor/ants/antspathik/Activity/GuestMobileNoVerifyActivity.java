/*
 * Runs the OTP check that completes a guest login: it shows the masked mobile number, counts down
 * five minutes, and compares the SHA-1 of the typed OTP with the first comma-separated part of the
 * string it received as "STRING_otpEncrypt". On a match, loginGuest posts the second part as the
 * login reference and, on a "Y" reply, opens MpinGeneratorActivity. resendOtp replaces otpEncrypt
 * with a fresh server string and restarts a running timer, so a later verify checks against the
 * new OTP. While the screen is in the foreground, a local "otp" broadcast can fill the OTP field
 * automatically, and the shared timerRunning flag keeps the timer calls consistent.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;
import in.gov.telvelor.ants.antspathik.util.Sha1Hasher;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GuestMobileNoVerifyActivity extends AppCompatActivity {

    Button verifyButton;
    Button resendButton;
    EditText otpField;
    TextView mobileNoText;
    /**
     * Holds "<hash>,<loginRefNo>", first from the launching intent and later from a successful
     * resend; the verify button splits it on the comma.
     */
    String otpEncrypt;
    String mobileNumber;
    TextView timeOutText;
    CountDownTimer timer;
    Context context;
    /**
     * Counts resend clicks for the life of this screen, including clicks that fail the 10-digit
     * check.
     */
    int resendCount = 0;
    /**
     * Set on each tick and cleared on finish or cancel; verify and resend read it to decide
     * whether the timer needs cancelling.
     */
    boolean timerRunning = false;

    TextView contactText;
    TextView emailText;

    CardView cardMiddle;

    // fills in the OTP of the SMS that MySMSBroadCastReceiver hands on as the "otp" broadcast
    BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the first run of exactly six digits that stands as a whole word, so "Your OTP
            // is 482913" fills in "482913", while a seven-digit run does not match; a message with
            // no such run leaves the field unchanged.
            Matcher otpMatcher = Pattern.compile("\\b\\d{6}\\b").matcher(intent.getStringExtra("message"));
            if (otpMatcher.find()) {
                otpField.setText(otpMatcher.group());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so autofill only happens while this screen is in
        // the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver, new IntentFilter("otp"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and the finish callback from touching views or showing the
        // expiry dialog after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


    private void startTimer() {

        // Counts down 300000 ms with a tick each second and replaces the field timer, so only the
        // most recent countdown can be cancelled.
        timer = new CountDownTimer((5 * 60 * 1000), 1000) {
            public void onTick(long millisUntilFinished) {
                timerRunning = true;
                // Minutes and seconds are each taken modulo the next larger unit, so 299000 ms
                // remaining shows "04:59" and 61000 ms shows "01:01".
                String text = String.format("OTP will expire in %02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                timeOutText.setText(text);
            }

            public void onFinish() {
                timerRunning = false;
                // Reached only when the countdown was not cancelled, that is, the OTP was neither
                // verified nor replaced by a resend in time.
                showOtpExpiredDialog();
            }
        }.start();

    }

    /**
     * The dialog cannot be dismissed by tapping outside it; its only button sends the user back to
     * GuestMobileNoGetActivity and closes this screen, so an expired OTP cannot be entered.
     */
    public void showOtpExpiredDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("OTP has been expired. Please try again.");
        dialog.setCancelable(false);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent mobileNoIntent = new Intent(GuestMobileNoVerifyActivity.this, GuestMobileNoGetActivity.class);
                startActivity(mobileNoIntent);
                finish();
            }
        });
        final AlertDialog alert = dialog.create();

        // Show the alert
        alert.show();

    }

    /**
     * Called only after the OTP hash has matched; it posts the login reference and leaves this
     * screen only when the reply, once unwrapped, equals "Y" in any letter case.
     */
    public void loginGuest(final String loginRefNo) {
        final String serverMessage;
        final String sessionMessage;
        final String appMessage;
        final String commonMessage;

        serverMessage = getResources().getString(R.string.server_exception_text);
        sessionMessage = getResources().getString(R.string.session_timeout_common);
        appMessage = getResources().getString(R.string.app_exception_text);
        commonMessage = getResources().getString(R.string.common_exception);


        // With no network, nothing is sent and ConnectionErrorHandler reports the problem instead.
        if (ConnectionUtil.isNetworkAvailable(context)) {
            final ProgressDialog progressDialog = new ProgressDialog(GuestMobileNoVerifyActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                String token = "YOUR_SERVICE_TOKEN";
                // Form-style body with the reference trimmed and "&&" between the two fields, for
                // example "loginRefNo=AB12&&token=..." for the reference " AB12 ".
                final String requestBody = "loginRefNo=" + loginRefNo.trim() + "&&token=" + token;
                // A new Volley queue is built for each call rather than shared.
                RequestQueue requestQueue = Volley.newRequestQueue(GuestMobileNoVerifyActivity.this);
                String requestUrlLogin = getResources().getString(R.string.service_path) + "/guestUserLoginSuccessfull";
                Request<String> stringRequest = new StringRequest(Request.Method.POST, requestUrlLogin, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // strip the XML envelope around the service's answer
                            String result = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                    "<string xmlns=\"http://tempuri.org/\">", "");
                            result = result.replace("</string>", "");
                            Log.d("Response is: ", result);

                            // Any other reply, including an empty one, shows the common error, and
                            // the user stays here and can try again while the timer runs.
                            if (result.equalsIgnoreCase("Y")) {
                                Intent mpinGeneratorIntent = new Intent(GuestMobileNoVerifyActivity.this, MpinGeneratorActivity.class);
                                // The mobile number is passed as both the user id and the mobile
                                // number, and "G" marks the user as a guest.
                                mpinGeneratorIntent.putExtra("STRING_USERID", mobileNumber);
                                mpinGeneratorIntent.putExtra("STRING_MOBILENUMBER", mobileNumber);
                                mpinGeneratorIntent.putExtra("STRING_USERTYPE", "G");
                                startActivity(mpinGeneratorIntent);
                                finish();
                            } else {

                                _showAlert("Sorry", commonMessage);
                            }
                        } catch (Throwable t) {
                            // Reached only if building the result or starting the next screen
                            // throws; the reply is logged in full.
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");

                            _showAlert("Sorry", serverMessage + "....");

                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        progressDialog.dismiss();
                        String message = null;
                        // The checks run in order and stop at the first match, so
                        // NoConnectionError, which Volley makes a kind of NetworkError, reports
                        // "Connection timeout." rather than "Network Error.".
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            message = "Connection timeout.";
                        } else if (error instanceof AuthFailureError) {
                            message = "Autorization Failure.";
                        } else if (error instanceof ServerError) {
                            message = "Server Error";
                        } else if (error instanceof NetworkError) {
                            message = "Network Error.";
                        } else {
                            message = " Something went wrong.";
                        }

                        _showAlert("Sorry", serverMessage + " " + message + " !");
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        try {
                            // Volley sends exactly these UTF-8 bytes as the POST body.
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                            _showAlert("Sorry", appMessage);

                            return null;
                        }
                    }

                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        String credentials = getResources().getString(R.string.credentialService);
                        // Basic authentication built from the credentialService string resource,
                        // Base64-encoded without line breaks so the header value stays on one
                        // line.
                        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        params.put("Authorization", auth);
                        return params;
                    }
                };


                // 50-second timeout, one retry and a backoff multiplier of 1, so a silent server
                // can hold the progress dialog for roughly 100 seconds before the error listener
                // runs.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        1,
                        1));
                requestQueue.add(stringRequest);


            } catch (Throwable tx) {
                // Covers failures while building or queueing the request; the dialog is dismissed
                // here because neither listener will run.
                progressDialog.dismiss();
                tx.printStackTrace();

                _showAlert("Sorry", serverMessage + " !!");

            }


        } else {
            ConnectionErrorHandler.showConnectionError(context);
        }

    }

    /**
     * A plain informational alert: the Ok button only closes it, and it cannot be dismissed by
     * tapping outside.
     */
    public void _showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });


        builder.create().show();
    }

    /**
     * Asks the service to send a new OTP to mobileNo; the reply is either an error code or a new
     * "<hash>,<loginRefNo>" string.
     */
    public void resendOtp(final String mobileNo) {

        final String serverMessage;
        final String sessionMessage;
        final String appMessage;
        final String commonMessage;

        serverMessage = getResources().getString(R.string.server_exception_text);
        sessionMessage = getResources().getString(R.string.session_timeout_common);
        appMessage = getResources().getString(R.string.app_exception_text);
        commonMessage = getResources().getString(R.string.common_exception);


        if (ConnectionUtil.isNetworkAvailable(context)) {
            final ProgressDialog progressDialog = new ProgressDialog(GuestMobileNoVerifyActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                Log.d("Data", "mobileNo >" + mobileNo.trim());
                final String token = "YOUR_SERVICE_TOKEN";
                final String requestBody = "mobileNo=" + mobileNo.trim() + "&&token=" + token;
                RequestQueue requestQueue = Volley.newRequestQueue(GuestMobileNoVerifyActivity.this);
                String requestUrlLogin = getResources().getString(R.string.service_path) + "/sendOTPBySMS";
                Request<String> stringRequest = new StringRequest(Request.Method.POST, requestUrlLogin, new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // strip the XML envelope around the service's answer
                            String result = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                    "<string xmlns=\"http://tempuri.org/\">", "");
                            result = result.replace("</string>", "");

                            Log.d("Guest_Mob_No_Verify_Act_API", "Response in  resendOTP > " + result);
                            // "0", "1" and "2" are error codes from the service; only "2" blames
                            // the number itself.
                            if (result.equalsIgnoreCase("0")) {
                                _showAlert("Sorry", "OTP didn't sent.\n" + serverMessage + ".");
                            } else if (result.equalsIgnoreCase("1")) {

                                _showAlert("Sorry", "OTP didn't sent.\n" + serverMessage + ".");
                            } else if (result.equalsIgnoreCase("2")) {

                                _showAlert("Sorry", "OTP didn't sent.\n" + " You have entered an invalid mobile number .");
                            } else if (result.equalsIgnoreCase("1")) {

                                _showAlert("Sorry", "OTP didn't sent.\n" + serverMessage + ".");
                            } else if (result.trim().length() > 10) {
                                String parsedNumber = mobileNo;
                                if (mobileNo.length() > 4) {
                                    parsedNumber = mobileNo.substring(mobileNo.length() - 4);
                                }
                                parsedNumber = "XXXXXX" + parsedNumber;
                                otpEncrypt = result;
                                // The countdown restarts at five minutes only if it was still
                                // running.
                                if (timerRunning) {
                                    timerRunning = false;
                                    timer.cancel();
                                    startTimer();
                                }
                                _showAlert("Resend OTP", "Your new OTP has been sent on your mobile number (" + parsedNumber + ")");
                            }

                        } catch (Throwable t) {
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");

                            _showAlert("Sorry", serverMessage + "....");

                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        progressDialog.dismiss();
                        String message = null;
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            message = "Connection timeout.";
                        } else if (error instanceof AuthFailureError) {
                            message = "Autorization Failure.";
                        } else if (error instanceof ServerError) {
                            message = "Server Error";
                        } else if (error instanceof NetworkError) {
                            message = "Network Error.";
                        } else {
                            message = " Something went wrong.";
                        }

                        _showAlert("Sorry", serverMessage + " " + message + " !");
                    }
                }) {
                    @SuppressLint("LongLogTag")
                    @Override
                    public byte[] getBody() {
                        try {
                            // Logs the body with the token replaced by "****", so the token value
                            // is not written to the log.
                            Log.d("Guest_Mob_No_Verify_Act_API", "requestBody in  resendOTP > " + requestBody.replace(token, "****"));
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                            _showAlert("Sorry", appMessage);

                            return null;
                        }
                    }

                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        String credentials = getResources().getString(R.string.credentialService);
                        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        params.put("Authorization", auth);
                        return params;
                    }
                };


                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        1,
                        1));
                requestQueue.add(stringRequest);


            } catch (Throwable tx) {
                progressDialog.dismiss();
                tx.printStackTrace();

                _showAlert("Sorry", serverMessage + " !!");

            }


        } else {
            ConnectionErrorHandler.showConnectionError(context);
        }

    }

    @Override
    public void onBackPressed() {

        // Does not call super, so Back only shows this toast and the screen stays open.
        Context context = getApplicationContext();
        CharSequence text = "" + "You cann't go back";
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_mobile_no_verify);
        context = this;

        // Both values come from the launching activity; without extras they stay null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            otpEncrypt = null;
            mobileNumber = null;
        } else {
            otpEncrypt = extras.getString("STRING_otpEncrypt");
            mobileNumber = extras.getString("STRING_mobileNumber");
        }

        contactText = (TextView) findViewById(R.id.tv3);
        emailText = (TextView) findViewById(R.id.tv4);
        contactText.setText("Contact us at " + SessionHelper.getContactMobile(GuestMobileNoVerifyActivity.this));
        emailText.setText("eMail at " + SessionHelper.getContactEmail(GuestMobileNoVerifyActivity.this));

        cardMiddle = (CardView) findViewById(R.id.cardMiddle);

        // "-NA-" from SessionHelper means that contact detail is missing, and the contact card is
        // hidden if either the email or the mobile is missing.
        if (SessionHelper.getContactEmail(GuestMobileNoVerifyActivity.this).equalsIgnoreCase("-NA-") ||
                SessionHelper.getContactMobile(GuestMobileNoVerifyActivity.this).equalsIgnoreCase("-NA-")) {
            cardMiddle.setVisibility(View.GONE);
        }

        contactText = (TextView) findViewById(R.id.tv3);
        emailText = (TextView) findViewById(R.id.tv4);
        contactText.setText("Contact us at " + SessionHelper.getContactMobile(GuestMobileNoVerifyActivity.this));
        emailText.setText("eMail at " + SessionHelper.getContactEmail(GuestMobileNoVerifyActivity.this));

        cardMiddle = (CardView) findViewById(R.id.cardMiddle);

        if (SessionHelper.getContactEmail(GuestMobileNoVerifyActivity.this).equalsIgnoreCase("-NA-") ||
                SessionHelper.getContactMobile(GuestMobileNoVerifyActivity.this).equalsIgnoreCase("-NA-")) {
            cardMiddle.setVisibility(View.GONE);
        }


        // Keeps only the last four digits, so "9876543210" is shown as "+91XXXXXX3210"; a number
        // of four characters or fewer is kept whole after the mask.
        String parsedNumber = mobileNumber;
        if (mobileNumber.length() > 4) {
            parsedNumber = mobileNumber.substring(mobileNumber.length() - 4);
        }
        parsedNumber = "XXXXXX" + parsedNumber;
        mobileNoText = (TextView) findViewById(R.id.TextViewMobileNo);
        mobileNoText.setText("+91" + parsedNumber);

        otpField = (EditText) findViewById(R.id.editText_otp);
        verifyButton = findViewById(R.id.btnVerifyOtp);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String otpEntered = otpField.getText().toString().trim();
                    String[] otpSplitArray;
                    String otpHash;
                    String loginRefNo;

                    // Anything shorter than six characters after trimming is rejected locally
                    // without hashing.
                    if (otpEntered.length() < 6) {
                        Context context = getApplicationContext();
                        CharSequence text = "" + "Please enter valid One Time Password(OTP)";
                        int duration = Toast.LENGTH_SHORT;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    } else {
                        // first part is the expected OTP hash, second part the login reference
                        otpSplitArray = otpEncrypt.split(",");
                        // Only a hash of the entered OTP is compared; the OTP itself does not
                        // appear in otpEncrypt.
                        otpHash = Sha1Hasher.sha1(otpEntered);

                        // Both sides are upper-cased and compared without regard to case, so a hex
                        // hash matches whichever case the server used.
                        if ((otpHash.trim().toUpperCase()).equalsIgnoreCase(otpSplitArray[0].toUpperCase())) {
                            if (timerRunning) {
                                timerRunning = false;
                                // Stopping the timer before the login request stops the expiry
                                // dialog from appearing while the login is in progress.
                                timer.cancel();
                            }
                            loginRefNo = otpSplitArray[1];
                            loginGuest(loginRefNo);
                        } else {
                            Context context = getApplicationContext();
                            CharSequence text = "" + "Please enter valid One Time Password(OTP)";
                            int duration = Toast.LENGTH_SHORT;

                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    }


                } catch (Exception e) {

                }
            }
        });

        resendButton = findViewById(R.id.btnResendOTP);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Incremented before the check, so the first two clicks can resend and every
                    // later click only shows the quota note.
                    resendCount++;
                    if (resendCount > 2) {
                        _showAlert("Note", "Sorry you have already consumed the quota of maximum 2 OTPs.");
                    } else {
                        String mobileNumberSelected = mobileNumber;
                        // Only a number of exactly 10 characters is sent; any other length shows
                        // an error but still uses up one of the two attempts.
                        if (mobileNumberSelected.length() == 10) {
                            resendOtp(mobileNumberSelected);
                        } else {
                            _showAlert("Sorry", "Something went wrong with your mobile number.\nPlease enter 10 digit mobile number. ");
                        }
                    }

                } catch (Exception e) {

                }
            }
        });

        timeOutText = findViewById(R.id.textViewTimeOut);
        // The countdown starts only after timeOutText is assigned, because the first tick writes
        // to it.
        startTimer();

        // Asks for SMS receive permission (request code 100) if it is not already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 100);
        }
    }
}
