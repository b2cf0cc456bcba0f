/*
 * Guest entry screen that takes a mobile number and posts it to the sendOTPBySMS web service. A
 * button click checks the length; sendOtp then checks connectivity, shows a blocking progress
 * dialog and sends the number through Volley with a Basic Authorization header. The reply's XML
 * wrapper is stripped, and the remaining text picks the outcome: an alert, or a move to
 * GuestMobileNoVerifyActivity carrying the reply and the number. Other controls open the privacy
 * and disclaimer pages in a WebView dialog, show contact details and open ContactUsActivity.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GuestMobileNoGetActivity extends AppCompatActivity {

    EditText mobileNoField;
    Button sendOtpButton;
    TextView contactText;
    TextView emailText;
    CardView middleCard;
    Button privacyPolicyButton;
    Button disclaimerButton;

    /**
     * Inner (non-static) class, so it can reach the activity's getResources and
     * getApplicationContext for credentials and toasts.
     */
    public class WebPageDialog {
        public void showPage(Activity activity, String url) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_popup_common);
            // The popup layout must contain webviewTC and btnClose, or these lookups return null
            // and the calls below fail.
            WebView webViewTC = (WebView) dialog.findViewById(R.id.webviewTC);
            Button dialogButton = (Button) dialog.findViewById(R.id.btnClose);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            try{
                webViewTC.getSettings().setJavaScriptEnabled(true);
                webViewTC.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                        // Same credential answer as the forgot-password screen, so protected pages
                        // on the app server load inside the popup.
                        handler.proceed(getResources().getString(R.string.credentialUserName),getResources().getString(R.string.credentialPassword));
                    }
                });
                webViewTC.loadUrl(url);
            }
            catch (Exception e){
                Toast toast = Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT);
                toast.show();
            }



            // The dialog is shown even if loading threw, so the user can still close it with the
            // button.
            dialog.show();
        }
    }

    /**
     * Non-cancelable alert: only the Ok button closes it, because back and outside taps are
     * ignored.
     */
    public void showDismissAlert(final String title,final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Its listener is empty. The dialog still closes on Ok because AlertDialog buttons dismiss the
     * dialog by default.
     */
    public void showInfoAlert(final String title,final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs on the UI thread. The progress dialog stays up until a Volley callback or the catch
     * below dismisses it, which blocks further taps meanwhile.
     */
    public void sendOtp(final String mobileNo) {
        final String serverErrorText=getResources().getString(R.string.server_exception_text);
        final String sessionTimeOutText=getResources().getString(R.string.session_timeout_common);
        final String appErrorText=getResources().getString(R.string.app_exception_text);
        // Resource strings are read up front into finals so the anonymous callbacks below can use
        // them.
        final String commonException=getResources().getString(R.string.common_exception);

        boolean isNetAvailable = ConnectionUtil.isNetworkAvailable(this);
        if (!isNetAvailable) {
            // With no network, only the connection error is shown and no request is built.
            ConnectionErrorHandler.showConnectionError(GuestMobileNoGetActivity.this);
        }
        else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try{

                // Body is key=value text with the trimmed number. getBody turns it into UTF-8
                // bytes.
                String requestBody = "mobileNo=" + mobileNo.trim()
                        + "&&token=YOUR_API_TOKEN";

                // A new request queue is created on every call.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                String url = getResources().getString(R.string.service_path) + "/sendOTPBySMS";

                Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                try {
                                    // for xml
                                    String responseTemp = response;

                                    // The service wraps its answer in an XML string element. The
                                    // declaration plus CRLF plus opening tag must match exactly to
                                    // be removed, so a reply formatted any other way keeps its
                                    // wrapper and fails the comparisons below. Example: a wrapped
                                    // 2 becomes just 2.
                                    responseTemp = responseTemp.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +"\r\n" +"<string xmlns=\"http://tempuri.org/\">", "");
                                    responseTemp = responseTemp.replace("</string>", "");

                                    // for xml end

                                    Log.d("Guest_Mobile_Get", "Response in sendOTP > "+responseTemp);

                                    // Comparisons are made on the untrimmed text. 0 means a
                                    // server-side failure and 2 means the number was rejected. A
                                    // trimmed reply longer than 10 characters is taken as the
                                    // encrypted OTP. Any other reply, such as 1, leads to no
                                    // visible action.
                                    if(responseTemp.equalsIgnoreCase("0")){
                                        showInfoAlert("Sorry", serverErrorText + ".");
                                    }
                                    else if(responseTemp.equalsIgnoreCase("2")){
                                        showDismissAlert("Sorry", "Please Enter valid Mobile Number");
                                    }
                                    else if(responseTemp.trim().length() > 10){

                                        Intent verifyIntent = new Intent(GuestMobileNoGetActivity.this, GuestMobileNoVerifyActivity.class);
                                        // The verify screen gets the raw reply and the number
                                        // under these two extra keys, which it must read by the
                                        // same names.
                                        verifyIntent.putExtra("STRING_otpEncrypt", responseTemp);
                                        verifyIntent.putExtra("STRING_mobileNumber", mobileNo);
                                        // The field is cleared before leaving so that returning to
                                        // this screen starts empty.
                                        mobileNoField.setText("");
                                        startActivity(verifyIntent);
                                    }

                                } catch (Exception ex) {

                                    // Any exception while handling the reply lands here.
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showInfoAlert("Sorry", serverErrorText + "....");

                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Default text, replaced below according to the VolleyError subclass.
                        String errorMessage =" Something went wrong.";

                        Log.e("VOLLEY", error.toString());
                        progressDialog.dismiss();
                        // NoConnectionError is a Volley subclass of NetworkError, so it has to be
                        // tested before the NetworkError branch to get the timeout text.
                        if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                            errorMessage = "Connection timeout.";
                        }
                        else if(error instanceof AuthFailureError){
                            errorMessage="Autorization Failure.";
                        }
                        else if(error instanceof ServerError){
                            errorMessage="Server Error";
                        }
                        else if(error instanceof NetworkError){
                            errorMessage="Network Error.";
                        }

                        showInfoAlert("Sorry", serverErrorText + " "+ errorMessage +" !");

                    }
                }
                )
                {

                    @Override
                    public byte[] getBody() {
                        byte[] body = null;

                        try {

                            Log.d("Guest_Mobile_Get", "requestBody in sendOTP > mobileNo=" + mobileNo.trim());

                            body = requestBody == null ? null : requestBody.getBytes("utf-8");

                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");

                            showInfoAlert("Sorry", appErrorText);
                            return null;
                        }
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> params = new HashMap<>();

                        // The service credential resource is Base64-encoded with NO_WRAP so no
                        // newline ends up inside the header value.
                        params.put("Authorization", "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));

                        return params;
                    }



                };
                // DefaultRetryPolicy(50000, 1, 1): the first try waits 50 s. The single retry
                // grows the timeout by 50000 × 1 to 100 s, so the worst case is about 150 s before
                // onErrorResponse runs.
                int socketTimeout = 50000;//50 seconds
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
                stringRequest.setRetryPolicy(policy);

                requestQueue.add(stringRequest);

            }
            catch (Exception e){
                // Reached only if building or queueing the request throws; no callback will
                // follow, so the dialog is closed here.
                progressDialog.dismiss();
                showInfoAlert("Sorry", serverErrorText +" !!");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_mobile_no_get2);

        mobileNoField = (EditText) findViewById(R.id.editText_mobileNo);
        TelephonyManager tMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        sendOtpButton = (Button) findViewById(R.id.btnSend_OTP);

        contactText=(TextView) findViewById(R.id.tv3);
        emailText=(TextView) findViewById(R.id.tv4);
        // Contact details are shown with lead-in phrases. The whole contact card is hidden if
        // either value is the -NA- marker.
        contactText.setText("Contact us at " + SessionHelper.getContactMobile(this));
        emailText.setText("eMail at " + SessionHelper.getContactEmail(this));
        middleCard = (CardView) findViewById(R.id.cardMiddle);

        if(SessionHelper.getContactEmail(this).equalsIgnoreCase("-NA-") || SessionHelper.getContactMobile(this).equalsIgnoreCase("-NA-")){
            middleCard.setVisibility(View.GONE);
        }




        contactText=(TextView) findViewById(R.id.tv3);
        emailText=(TextView) findViewById(R.id.tv4);
        // These lines redo the setup above. This later setText wins, so tv3 ends up showing the
        // bare number with no lead-in.
        contactText.setText(SessionHelper.getContactMobile(this));
        emailText.setText("eMail at " + SessionHelper.getContactEmail(this));
        middleCard = (CardView) findViewById(R.id.cardMiddle);

        if(SessionHelper.getContactEmail(this).equalsIgnoreCase("-NA-") || SessionHelper.getContactMobile(this).equalsIgnoreCase("-NA-")){
            middleCard.setVisibility(View.GONE);
        }


        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobileNo = mobileNoField.getText().toString().trim();
                // Only the trimmed length is checked here, so 10 characters pass whatever they
                // are. Example: 98765 43210 trims to 11 characters and is rejected.
                if(mobileNo.length() == 10) {

                    sendOtp(mobileNo);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please enter valid Mobile number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        privacyPolicyButton =(Button) findViewById(R.id.btnPrivacyPolicy);
        disclaimerButton =(Button) findViewById(R.id.btnDisclaimer);

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both info pages are static files under the same mobApp_path base as the
                // forgot-password page.
                String privacyPolicyUrl = getResources().getString(R.string.mobApp_path) + "/privacyPolicy.htm";

                new WebPageDialog().showPage(GuestMobileNoGetActivity.this, privacyPolicyUrl);

            }
        });

        disclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String disclaimerUrl = getResources().getString(R.string.mobApp_path) + "/disclaimer.htm";

                new WebPageDialog().showPage(GuestMobileNoGetActivity.this, disclaimerUrl);


            }
        });

        LinearLayout linearLayoutContactUs = (LinearLayout) findViewById(R.id.linearLayoutContactUs);

        // Tapping the contact strip opens the separate contact screen on top of this one.
        linearLayoutContactUs.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {


                Intent contactUsIntent = new Intent(GuestMobileNoGetActivity.this, ContactUsActivity.class);
                startActivity(contactUsIntent);
            }
        });


    }
}
