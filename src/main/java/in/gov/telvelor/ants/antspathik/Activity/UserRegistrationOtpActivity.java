/*
 * Runs the registration screen where a user confirms the one-time password (OTP) sent to their
 * mobile before their details are saved. onCreate reads the details and the expected OTP hash from
 * the launching Intent's extras and wires three buttons. Verify hashes the typed code with
 * Sha1Hasher and compares it with otpCode; on a match, submitRegistration posts the details and
 * opens UserRegistrationDoneActivity with the returned user id. Resend calls requestOtp at most
 * twice, which replaces otpCode with the hash the server returns. Both network methods post form
 * text with a Basic Authorization header through Volley and strip an XML string wrapper from the
 * reply before reading it.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.Sha1Hasher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserRegistrationOtpActivity extends AppCompatActivity {

    EditText otpInput;
    Button backButton,verifyOtpButton,resendOtpButton;
    /**
     * otpCode holds the hash the typed OTP must match; it starts from the "STRING_otpEncrypt"
     * extra and is replaced after each successful resend. mobileNo is shared by the masked
     * display, the resend check and the registration body.
     */
    String otpCode,mobileNo;
    /**
     * Counts resend clicks, including ones that fail validation; it is not reset on this screen.
     */
    int resendCount=0;

    /**
     * Shows a dialog that can't be dismissed by tapping outside or pressing back, so "Ok" is the
     * only way out, and it always leads to GuestMobileNoGetActivity.
     */
    public void showDialogThenGoToGuest(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // This screen is not finished here, so it stays on the back stack under
                        // the guest screen.
                        Intent intent=new Intent(UserRegistrationOtpActivity.this,GuestMobileNoGetActivity.class);
                        UserRegistrationOtpActivity.this.startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Plain notice dialog used for every outcome of the two network calls; it blocks outside taps
     * and the back key, and "Ok" only closes it.
     */
    public void showMessageDialog(String title,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    // Nothing to do: a dialog button closes its dialog after the listener returns.
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks the server to send a fresh OTP to mobileNumber and, on success, stores the returned
     * hash in otpCode so the next Verify compares against it. The reply arrives asynchronously on
     * the main thread, so otpCode changes only after the dialog appears.
     */
    public void requestOtp(final String email,final String mobileNumber,final String token) {
        final String serverExceptionText=getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutText=getResources().getString(R.string.session_timeout_common);
        final String appExceptionText=getResources().getString(R.string.app_exception_text);
        final String commonExceptionText=getResources().getString(R.string.common_exception);
        // Without a network the method returns before a progress dialog exists, so there is
        // nothing to dismiss.
        if(!ConnectionUtil.isNetworkAvailable(this)) {
            ConnectionErrorHandler.showConnectionError(this);
            return;
        }
        // The progress dialog can't be cancelled by the user; the success listener, the error
        // listener and the outer catch each dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try{
            // Only the email is URL-encoded; the mobile number and token go in as trimmed text. A
            // null argument throws here and lands in the outer catch.
            final String requestBody="email="+URLEncoder.encode(email.trim(),"utf-8")+"&&MmobNo="+mobileNumber.trim()+"&&token="+token.trim();
            // A new Volley queue is created for every call rather than shared across calls.
            final RequestQueue requestQueue=Volley.newRequestQueue(this);
            final String serverUrl=getResources().getString(R.string.service_path)+"/otpForRegistration";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl
                    ,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                // The server wraps its answer in an XML string element; removing
                                // the exact declaration-plus-opening-tag text and the closing tag
                                // leaves the bare value, e.g. the wrapped text "R" becomes "R". If
                                // the prefix differs at all, such as "\n" in place of "\r\n", it
                                // is left in place and the value falls to a later branch.
                                String resNo=response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">","");
                                resNo=resNo.replace("</string>","");
                                Log.d("Response is: ", resNo);
                                // Short status codes: "0" server failure, "1" session timeout, "R"
                                // email or mobile already registered. These are compared without
                                // trimming, unlike the length test below.
                                if(resNo.equalsIgnoreCase("0")) {
                                    showMessageDialog("Sorry",serverExceptionText+".");
                                } else if(resNo.equalsIgnoreCase("1")) {
                                    showMessageDialog("Sorry",sessionTimeoutText+"..");
                                } else if(resNo.equalsIgnoreCase("R")){
                                    showMessageDialog("Sorry","You are already a registered user (Your Email Id or Mobile Number already registered).");
                                } else if(resNo.trim().length()>10) {
                                    String addStr="XXXXXX";
                                    String mblStrEnd="";
                                    // Masks all but the last four digits, e.g. "9876543210" gives
                                    // "3210" and is shown as "+91XXXXXX3210"; a number of four or
                                    // fewer characters is shown whole.
                                    if(mobileNumber.length()>4) {
                                        mblStrEnd=mobileNumber.substring(mobileNumber.length() - 4);
                                    } else {
                                        mblStrEnd=mobileNumber;
                                    }
                                    String mblStrToShow="+91"+addStr+mblStrEnd;
                                    // The untrimmed reply is stored; Verify upper-cases it and
                                    // compares it case-insensitively.
                                    otpCode=resNo;
                                    showMessageDialog("Resend OTP","Your new OTP has been sent on your mobile number ("+mblStrToShow+")");
                                } else {
                                    showMessageDialog("Sorry",commonExceptionText);
                                }
                            } catch (Throwable tx) {
                                // Any exception while reading the reply, not only malformed input,
                                // ends here with the four-dot variant of the server message.
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                showMessageDialog("Sorry",serverExceptionText+"....");
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = "";
                            // Each Volley failure type gets a short suffix for the dialog.
                            // NoConnectionError is a subclass of NetworkError in Volley, so it
                            // must be tested first to get its own text.
                            if (error instanceof TimeoutError) {
                                message = "Connection timeout.";
                            } else if (error instanceof NoConnectionError) {
                                message = "Connection timeout.";
                            } else if (error instanceof AuthFailureError) {
                                message = "Autorization Failure.";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error.";
                            } else {
                                message=" Something went wrong.";
                            }
                            showMessageDialog("Sorry",serverExceptionText+" "+message+" !");
                        }
                    }
            )
            {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf(
                                "Unsupported Encoding while trying to get the bytes of %s using %s",
                                requestBody,
                                "utf-8");
                        showMessageDialog("Sorry",appExceptionText);
                        return null;
                    }
                }
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The header is rebuilt each time Volley asks for it, from the
                    // credentialService string resource encoded in Base64; NO_WRAP keeps a line
                    // break out of the header value.
                    String auth = "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(),Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            // A 50-second timeout with one retry; with a backoff multiplier of 1.0 the retry waits
            // 50000 + 50000 × 1.0 = 100000 ms, so a request can run for about two and a half
            // minutes.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 1, 1.0f);
            stringRequest.setRetryPolicy(policy);
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            progressDialog.dismiss();
            e.printStackTrace();
            showMessageDialog("Sorry",serverExceptionText+" !!");
        }
    }

    /**
     * Posts the full registration form once the OTP has matched. A reply of at least five
     * characters that isn't a known code is treated as the new user's id and passed to
     * UserRegistrationDoneActivity as "STRING_userId".
     */
    public void submitRegistration(
            final String name,final String gender,final String mobileNo,final String address,final String stateCode,
            final String city,final String pin,final String email,final String password,final String token) {
        final String serverExceptionText=getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutText=getResources().getString(R.string.session_timeout_common);
        final String appExceptionText=getResources().getString(R.string.app_exception_text);
        final String commonExceptionText=getResources().getString(R.string.common_exception);
        if(!ConnectionUtil.isNetworkAvailable(this)) {
            ConnectionErrorHandler.showConnectionError(this);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try{
            // The typed values are URL-encoded, so that "&", "=" or "+" in them reach the server
            // as typed.
            final String requestBody="name="+URLEncoder.encode(name.trim(),"utf-8")+"&&gender="+gender.trim()+"&&mobileNo="+mobileNo.trim()+
                    "&&address="+URLEncoder.encode(address.trim(),"utf-8")+"&&state="+stateCode.trim()+"&&city="+URLEncoder.encode(city.trim(),"utf-8")+"&&pin="+pin.trim()
                            +"&&email="+URLEncoder.encode(email.trim(),"utf-8")+"&&password="+URLEncoder.encode(password.trim(),"utf-8")+"&&token="+token.trim();
            final RequestQueue requestQueue=Volley.newRequestQueue(this);
            // The registration endpoint shares the service_path root with the OTP request.
            final String serverUrl=getResources().getString(R.string.service_path)+"/saveDetailRegistration";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl
                    ,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                String resNo=response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">","");
                                resNo=resNo.replace("</string>","");
                                Log.d("Response is: ", resNo);
                                // Unlike requestOtp, each code is compared after trimming, so
                                // surrounding whitespace in the reply still matches. "N" shows the
                                // three-dot variant of the server message.
                                if(resNo.trim().equalsIgnoreCase("0")){
                                    showMessageDialog("Sorry",serverExceptionText+".");
                                } else if(resNo.trim().equalsIgnoreCase("1")) {
                                    showMessageDialog("Sorry",sessionTimeoutText+"..");
                                } else if(resNo.trim().equalsIgnoreCase("N")) {
                                    showMessageDialog("Sorry",serverExceptionText+"...");
                                } else if(resNo.trim().length()>=5) {
                                    Intent intent=new Intent(UserRegistrationOtpActivity.this,UserRegistrationDoneActivity.class);
                                    intent.putExtra("STRING_userId",resNo);
                                    UserRegistrationOtpActivity.this.startActivity(intent);
                                } else {
                                    showMessageDialog("Sorry",commonExceptionText);
                                }
                            } catch (Throwable tx) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                showMessageDialog("Sorry",serverExceptionText+"....");
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            // Failure types not listed below leave message empty, so the dialog
                            // reads just the server text followed by " !".
                            String message = "";
                            if (error instanceof TimeoutError) {
                                message = "Connection timeout.";
                            } else if (error instanceof NoConnectionError) {
                                message = "Connection timeout.";
                            } else if (error instanceof AuthFailureError) {
                                message = "Autorization Failure.";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error.";
                            }
                            // Here the failure suffix is shown both as a brief toast and in the
                            // dialog.
                            Toast.makeText(getApplicationContext(), message,
                                    Toast.LENGTH_SHORT).show();
                            showMessageDialog("Sorry",serverExceptionText+" "+message+" !");
                        }
                    }
            )
            {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf(
                                "Unsupported Encoding while trying to get the bytes of %s using %s",
                                requestBody,
                                "utf-8");
                        showMessageDialog("Sorry",appExceptionText);
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    String auth = "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(),Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            // Zero retries, so a save that times out after 50 seconds is posted only once rather
            // than sent again.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(50000, 0, 1.0f);
            stringRequest.setRetryPolicy(policy);
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            progressDialog.dismiss();
            e.printStackTrace();
            showMessageDialog("Sorry",serverExceptionText+" !!");
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registrationotp);
        // All form values, the mobile number and the expected OTP hash arrive as extras set by the
        // launching screen; the password arrives under "STRING_passwordEncrypt" and is sent as
        // given.
        Bundle extras = getIntent().getExtras();
        String nameStr="",genderStr="",addressStr="",stateCodeStr="",cityNameStr="",pinStr="",
                pswdEncStr="",emailStr="";
        if (extras == null) {
            mobileNo= null;
            otpCode=null;
            nameStr="";
            genderStr="";
            addressStr="";
            stateCodeStr="";
            cityNameStr="";
            pinStr="";
            pswdEncStr="";
            emailStr="";
        } else {
            emailStr= extras.getString("STRING_email");
            mobileNo= extras.getString("STRING_mobile");
            nameStr=extras.getString("STRING_name");
            genderStr=extras.getString("STRING_gender");
            addressStr=extras.getString("STRING_address");
            stateCodeStr=extras.getString("STRING_stateCode");
            cityNameStr=extras.getString("STRING_city");
            pinStr=extras.getString("STRING_pin");
            pswdEncStr=extras.getString("STRING_passwordEncrypt");
            otpCode=extras.getString("STRING_otpEncrypt");
        }
        String addStr="XXXXXX";
        String mblStrEnd="";
        // Same masking as in requestOtp: the last four digits after "+91XXXXXX".
        if(mobileNo.length()>4) {
            mblStrEnd = mobileNo.substring(mobileNo.length() - 4);
        } else {
            mblStrEnd=mobileNo;
        }
        String mblStrToShow="+91"+addStr+mblStrEnd;
        TextView adminTextViewMobileNo=(TextView)findViewById(R.id.TextViewMobileNo);
        adminTextViewMobileNo.setText(mblStrToShow);
        // Effectively final copies are needed so the anonymous click listeners below can capture
        // these locals.
        final String finalNameStr = nameStr;
        final String finalGenderStr = genderStr;
        final String finalAddressStr = addressStr;
        final String finalStateCodeStr = stateCodeStr;
        final String finalCityNameStr = cityNameStr;
        final String finalPinStr = pinStr;
        final String finalPswdEncStr = pswdEncStr;
        final String finalEmailStr = emailStr;
        backButton = (Button) findViewById(R.id.btnBack);
        // attach listener to button
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns to the guest screen and finishes this one, discarding the
                        // entered data and the resend count.
                        Intent intent=new Intent(UserRegistrationOtpActivity.this,GuestMobileNoGetActivity.class);
                        UserRegistrationOtpActivity.this.startActivity(intent);
                        UserRegistrationOtpActivity.this.finish();
                    }
                }
        );
        otpInput=(EditText)findViewById(R.id.editText_otp);
        verifyOtpButton = (Button) findViewById(R.id.btnVerifyOtp);
        // attach listener to button
        verifyOtpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String userInputOTP=otpInput.getText().toString().trim();
                            // Codes shorter than six characters are rejected without hashing;
                            // longer ones are hashed and compared, so the match decides.
                            if(userInputOTP.length()<6){
                                final String toastMsg="Please enter valid One Time Password(OTP)";
                                Toast.makeText(getApplicationContext(),toastMsg,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The typed code is hashed and upper-cased and otpCode is upper-cased,
                            // so the stored hash may use either case; the check happens on the
                            // device before any request.
                            String otpTypedStr=Sha1Hasher.sha1(userInputOTP).trim().toUpperCase();
                            String otpRandomSytemStr=otpCode.toUpperCase();
                            if(otpTypedStr.equalsIgnoreCase(otpRandomSytemStr)) {
                                // Clearing the field means another tap on Verify fails the length
                                // check instead of submitting a second registration.
                                otpInput.setText("");
                                // The mobile number comes from the field, not a final copy,
                                // because fields can be read from the listener directly.
                                submitRegistration(finalNameStr, finalGenderStr, mobileNo, finalAddressStr,
                                        finalStateCodeStr, finalCityNameStr, finalPinStr,
                                        finalEmailStr, finalPswdEncStr,"YOUR_API_TOKEN");
                            } else {
                                final String toastMsg="Please enter valid One Time Password(OTP)";
                                Toast.makeText(getApplicationContext(),toastMsg,Toast.LENGTH_SHORT).show();
                            }
                        } catch(Exception ex) {
                        }
                    }
                }
        );
        resendOtpButton = (Button) findViewById(R.id.btnResendOTP);
        // attach listener to button
        resendOtpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The count rises before the check, so clicks one and two request an
                            // OTP, and the third (value 3) shows the quota dialog and leaves the
                            // screen.
                            resendCount=resendCount+1;
                            if(resendCount>2) {
                                showDialogThenGoToGuest("Note","Sorry you have already consumed the quota of maximum 2 OTPs.");
                                return;
                            }
                            // Only a 10-character number is sent for a resend; any other length
                            // sends the user back to the guest screen.
                            if(mobileNo.length()==10) {
                                requestOtp(finalEmailStr,mobileNo,"YOUR_API_TOKEN");
                            } else {
                                final String toastMsg="Something went wrong with your mobile number.\nPlease try again. ";
                                showDialogThenGoToGuest("Sorry",toastMsg);
                            }
                        } catch(Exception ex) {
                        }
                    }
                }
        );
    }
}
