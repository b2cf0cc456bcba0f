/*
 * Lets a signed-in user pick seats of one booked ticket and cancel them. onCreate reads the stored
 * user id, the ticket details passed in the intent extras and a booking token from shared
 * preferences, then binds six passenger rows and posts the ticket number and token to a service.
 * The service replies with the ticket's passengers as a JSON array, which fills up to six rows.
 * The cancel button joins the checked seat numbers into a comma-separated list, asks for
 * confirmation and sends it through Retrofit; a comma-separated success reply opens a confirmation
 * screen with its fields. Failures reported by either request end in a non-cancelable alert that
 * returns to the dashboard, and the drawer and options menu lead to other screens.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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
import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.network.CancelTicketApi;
import in.gov.telvelor.ants.antspathik.network.RetrofitClient;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;

import java.io.UnsupportedEncodingException;

import retrofit2.Call;
import retrofit2.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelTicketSeatsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds this activity so that anonymous listeners and callbacks can pass it where a Context is
     * needed.
     */
    final Context context = this;

    TextView ticketNumberText;
    TextView journeyDateText;
    TextView busTypeText;
    TextView departureText;
    TextView arrivalText;
    TextView sourceDestinationText;
    TextView bookingDateText;

    /**
     * Six fixed passenger slots: slot k shows the k-th entry of the passenger reply, and the row,
     * name, gender/age, checkbox and seat fields below share that same index.
     */
    LinearLayout guestLayout1;
    LinearLayout guestLayout2;
    LinearLayout guestLayout3;
    LinearLayout guestLayout4;
    LinearLayout guestLayout5;
    LinearLayout guestLayout6;

    TextView guestName1;
    TextView guestName2;
    TextView guestName3;
    TextView guestName4;
    TextView guestName5;
    TextView guestName6;

    TextView guestGenderAge1;
    TextView guestGenderAge2;
    TextView guestGenderAge3;
    TextView guestGenderAge4;
    TextView guestGenderAge5;
    TextView guestGenderAge6;

    /**
     * Each checkbox marks its row's seat for cancellation; the cancel button reads them in order 1
     * to 6.
     */
    CheckBox seatCheckBox1;
    CheckBox seatCheckBox2;
    CheckBox seatCheckBox3;
    CheckBox seatCheckBox4;
    CheckBox seatCheckBox5;
    CheckBox seatCheckBox6;

    /**
     * Bound only inside showPassengerSeat when a reply entry fills the row; the cancel button
     * reads their text to build the seat list.
     */
    TextView seatNo1;
    TextView seatNo2;
    TextView seatNo3;
    TextView seatNo4;
    TextView seatNo5;
    TextView seatNo6;

    Button cancelButton;

    // SessionManager
    SessionHelper sessionManager;


    // Policy Dialog : To show Cancellation Policy
    public class CancellationPolicyDialog {

        /**
         * Opens a title-less dialog whose WebView loads the given page, with a close button that
         * dismisses it. It is an inner class, so getResources and getApplicationContext resolve on
         * the enclosing activity.
         */
        public void showPolicyPage(Activity activity, String url) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_popup_common);

            WebView webPage = (WebView) dialog.findViewById(R.id.webviewTC);

            Button closeButton = (Button) dialog.findViewById(R.id.btnClose);
            closeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            try {
                // JavaScript is turned on before the load so the page's scripts run inside the
                // dialog.
                webPage.getSettings().setJavaScriptEnabled(true);
                webPage.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedHttpAuthRequest(WebView view,
                                                          HttpAuthHandler handler, String host, String realm) {
                        // Any HTTP authentication challenge from the page's host is answered with
                        // the user name and password held in string resources, so the page loads
                        // without a login prompt.
                        handler.proceed(getResources().getString(R.string.credentialUserName),
                                getResources().getString(R.string.credentialPassword));
                    }
                });
                webPage.loadUrl(url);
            } catch (Exception e) {
                // If setting up or loading the WebView throws, a toast is shown, but the dialog
                // below is still displayed.
                Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
            dialog.show();
        }
    }

    public void showCancellationPolicy() {
        // The policy page address is the mobile-app base path from resources with the page name
        // appended.
        String url = getResources().getString(R.string.mobApp_path) + "/cancellationpolicy.aspx";
        CancellationPolicyDialog cancellationPolicyDialog=new CancellationPolicyDialog();
        cancellationPolicyDialog.showPolicyPage(CancelTicketSeatsActivity.this,url);
    }

    public void confirmCancelSeats(final String SelectedSeats, final String UserID, final String ticketNo, final String Token) {
        // The caller passes seats each followed by a comma, so the last character is dropped:
        // "12,15," becomes "12,15". The input must hold at least one character, which the cancel
        // button guarantees by refusing an empty selection.
        final String finalSelectedSeats = SelectedSeats.substring(0, SelectedSeats.length() - 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want cancel seat(s): "+finalSelectedSeats);
        builder.setPositiveButton("Yes ! Cancel Seat(s) ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the confirmed list without the trailing comma is sent to the server.
                submitCancellation(UserID, ticketNo, finalSelectedSeats, Token);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The session is cleared first, then this screen is closed.
                SessionHelper.logout(context);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Confirm Exit
    public void confirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_confirm_text);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing this activity and sending the whole task to the background makes the app
                // leave the screen instead of showing the previous activity.
                finish();
                moveTaskToBack(true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the passengers of one ticket with a Volley POST and fills the guest rows. Reply
     * codes "0", "1" and "N" and every error end in showAlertThenDashboard; any other reply is
     * parsed as a JSON array.
     */
    public void loadPassengerSeats(final String ticketNo, final String Token) {
        final String strErrorException = this.getResources().getString(R.string.server_exception_text);
        final String strSessionTimeout = this.getResources().getString(R.string.session_timeout_common);
        final String app_Exception_text = this.getResources().getString(R.string.app_exception_text);

        // With no network the shared connection-error handler is shown and no request is made.
        if (!ConnectionUtil.isNetworkAvailable(context)) {
            ConnectionErrorHandler.showConnectionError(context);
        } else {
            // The progress dialog cannot be dismissed by touch; each response path, the error
            // listener and the outer catch dismiss it themselves.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Loading...");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();

            try {
                final String strPathFinish="/tktpassengerforcancel";
                // The form body carries the trimmed ticket number and token; a null ticket number
                // or token makes trim throw here, which the outer catch turns into an alert.
                final String requestBody ="tktno="+ticketNo.trim()+"&&token="+Token.trim();

                RequestQueue requestQueue = Volley.newRequestQueue(this);
                String URL = this.getResources().getString(R.string.service_path) + strPathFinish;
                Request<String> postRequest = new StringRequest(Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                try {
                                    // The reply is wrapped in an XML declaration and a string
                                    // element; removing that exact prefix and the closing tag
                                    // leaves the bare payload.
                                    String strRepInitial = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
                                    String strRepFinal = strRepInitial.replace("</string>", "");
                                    Log.d("Cancel_Ticket_Seat_API", "Response cancelTicketDetail > " + strRepFinal);
                                    // Short codes are compared on the untrimmed payload: "0"
                                    // server exception, "1" unauthorized token, "N" no seat left
                                    // to cancel.
                                    if (strRepFinal.equalsIgnoreCase("0")) {
                                        showAlertThenDashboard("Sorry", strErrorException + ".");
                                    } else if (strRepFinal.equalsIgnoreCase("1")) { // Unauthorized
                                        showAlertThenDashboard("Sorry", "Unauthorized Token..");
                                    } else if (strRepFinal.equalsIgnoreCase("N")) { // No seat for cancellation
                                        showAlertThenDashboard("Please Check", "No seat is available for cancellation...");
                                    } else {
                                        // A payload that is not valid JSON throws here and falls
                                        // to the Throwable catch; an empty array "[]" gives the
                                        // "No Record found" alert.
                                        JSONArray jsonArray = new JSONArray(strRepFinal);
                                        if (jsonArray.length() < 1) {
                                            showAlertThenDashboard("Sorry", "No Record found.\n");
                                        } else {
                                            //Parsing json data
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // Each entry is parsed in its own try, so one bad
                                                // entry shows an alert while the loop goes on with
                                                // the rest.
                                                try {
                                                    // Entry index i goes to row i+1, so the first entry
                                                    // fills row 1; entries beyond the sixth reach
                                                    // showPassengerSeat but match no row and are
                                                    // dropped.
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    // getInt and getString throw JSONException when a
                                                    // key is missing or cannot be converted, so every
                                                    // one of these keys must be present in every entry.
                                                    int seatNo = jsonObject.getInt("SEAT NO");
                                                    String strPassengerName = jsonObject.getString("NAME OF PASSENEGER");
                                                    String strPassengerGender = jsonObject.getString("GENDER");
                                                    String strPassengerAge = jsonObject.getString("AGE");
                                                    String strSeatType = jsonObject.getString("CATEGORY");
                                                    String strFare = jsonObject.getString("Fare");
                                                    String strResCharges = jsonObject.getString("Reservation Charges");

                                                    //Show ticket details to TextViews on screen.
                                                    showPassengerSeat(i + 1, String.valueOf(seatNo), strPassengerName.trim(), strPassengerGender.trim(), strPassengerAge.trim());

                                                } catch (JSONException je1) {
                                                    je1.printStackTrace();
                                                    Log.d("Cancel_Ticket_API", "JSONException > " + je1);
                                                    // The alert sends the user to the dashboard once
                                                    // dismissed, even though later entries may still
                                                    // fill rows.
                                                    showAlertThenDashboard("Sorry", "" + app_Exception_text);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable tx) {
                                    // Catches anything thrown by the parsing above, including a
                                    // malformed array, and logs the raw reply before alerting.
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showAlertThenDashboard("Sorry", strErrorException + "....");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VOLLEY", error.toString());
                                progress.dismiss();
                                String message = null;
                                // NoConnectionError is a subclass of NetworkError in Volley, so it
                                // must be tested before the NetworkError branch to get the timeout
                                // text; unknown error types get the generic message.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    message = "Connection timeout.";
                                } else if (error instanceof AuthFailureError) {
                                    message = "Autorization Failure.";
                                } else if (error instanceof ServerError) {
                                    message = "Server Error";
                                } else if (error instanceof NetworkError) {
                                    message = "Network Error.";
                                } else {
                                    message = "Something went wrong.";
                                }
                                // The message joins the server-exception resource text with the
                                // error-type text chosen above.
                                showAlertThenDashboard("Sorry", "" + strErrorException + " " + message + " !");
                            }
                        }) {
                    // StringRequest sends no body of its own, so getBody is overridden to send the
                    // prepared form string as UTF-8 bytes.
                    @Override
                    public byte[] getBody() {
                        byte[] body = null;
                        try {
                            String REQUEST_BODY = requestBody;
                            Log.d("Cancel_Ticket_Seat_API", "RequestBody of cancelTicketDetail> tktno=" + ticketNo);
                            body = REQUEST_BODY == null ? null : REQUEST_BODY.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            // This path shows the same dashboard alert as other failures, marked
                            // with a trailing "#".
                            showAlertThenDashboard("Sorry", "" + app_Exception_text + "#");
                            body = null;
                        }
                        return body;
                    }
                };
                // Timeout code
                int socketTimeout = 50000;//50 seconds
                // Volley's retry policy gives the first attempt 50 000 ms and allows one retry;
                // with multiplier 1.0 the timeout grows by itself, so the retry waits 100 000 ms.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,1,1.0f);
                postRequest.setRetryPolicy(policy);
                // Adding the request to the queue
                requestQueue.add(postRequest);
            } catch (Throwable throwable) {
                // Catches anything thrown while building or queueing the request, such as trim on
                // a null ticket number or token.
                progress.dismiss();
                throwable.printStackTrace();
                showAlertThenDashboard("Sorry", "" + strErrorException + " !!");
            }
        }
    }

    /**
     * Sends the user id, ticket number, comma-separated seats and token through Retrofit. A reply
     * of "0", "1" or "N", a short reply, a malformed reply or a transport failure leads to an
     * alert; otherwise the reply's fields open the confirmation screen.
     */
    public void submitCancellation(final String UserID, final String ticketNo, final String SelectedSeats, final String Token) {
        final String strErrorException = this.getResources().getString(R.string.server_exception_text);
        final String strSessionTimeout = this.getResources().getString(R.string.session_timeout_common);
        final String app_Exception_text = this.getResources().getString(R.string.app_exception_text);

        if (!ConnectionUtil.isNetworkAvailable(context)) {
            ConnectionErrorHandler.showConnectionError(context);
        } else {
            // Non-cancelable so the user cannot act again while the cancellation is in flight;
            // both callbacks dismiss it first.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Waiting...");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();

            Log.d("Cancel_Ticket_Seat_API", "RequestBody of cancelTicketInsertR  UserID >" + UserID + " ticketNo >" + ticketNo + " SelectedSeats >" + SelectedSeats);
            // The service interface is built from the shared Retrofit instance; each argument is
            // prefixed with "" so a null value is sent as the text "null".
            CancelTicketApi cancelTicketApi = RetrofitClient.getRetrofit().create(CancelTicketApi.class);
            Call<String> call = cancelTicketApi.cancelTicket("" + UserID, "" + ticketNo, "" + SelectedSeats, "" + Token);
            // enqueue runs the call off the main thread; on Android, Retrofit delivers these
            // callbacks on the main thread, so dialogs and activity starts below are allowed.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final retrofit2.Response<String> response) {
                    progress.dismiss();
                    Log.d("Cancel_Ticket_Seat_API", "Response in cancelTicketInsertR > " + response);
                    // response.body() is null on a non-2xx reply, which is shown as a failure.
                    if (!response.isSuccessful()) {
                        showAlertThenDashboard("Sorry", "" + strErrorException + "!");
                        return;
                    }
                    // Removes the same XML declaration and string wrapper as the passenger
                    // request, leaving the bare payload.
                    String strRepInitial = response.body().replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
                    String strRepFinal = strRepInitial.replace("</string>", "");
                    Log.d("Cancel_Ticket_Seat_API", "(strRepFinal)Response in Cancel_Ticket_Seat_API > " + strRepFinal);
                    // Unlike the passenger request, codes here are compared after trimming: "0"
                    // means the ticket cannot be cancelled this way, "1" a session timeout, "N" a
                    // server exception.
                    if (strRepFinal.trim().equalsIgnoreCase("0")) {
                        showAlertThenDashboard("Please Check", "Sorry for the inconvenience. \nIf You did not pay fare at the booking time (Online) and got a message (Fare will be collected by conductor in the bus) than you cann't cancel this ticket.\notherwise something went wrong with your ticket. try again or contact to ANTS Helpdesk.");
                    } else if (strRepFinal.trim().equalsIgnoreCase("1")) { // Unauthorized
                        showAlertThenDashboard("Sorry", strSessionTimeout + "..");
                    } else if (strRepFinal.trim().equalsIgnoreCase("N")) {
                        showAlertThenDashboard("Sorry", strErrorException + "...");
                    } else {
                        try {
                            // Any other payload of four characters or fewer is treated as an error
                            // code and never parsed as fields.
                            if (strRepFinal.trim().length() <= 4) {
                                Log.d("Cancel_Ticket_Seat_API", "Exception in cancelTicketInsert > " + strRepFinal);
                                showAlertThenDashboard("Sorry", "" + app_Exception_text + "$");
                            } else {
                                // 0 - ticket no.
                                // 1 - CancelRefNo
                                // 2 - CancelDateTime
                                // 3 - Total Refund Amount
                                String strResponse[] = strRepFinal.trim().split(",");
                                // The payload is split on every comma, so "A,B,C,D" gives ticket
                                // number A, cancel reference B, cancel date-time C and refund
                                // amount D; extra commas yield more parts and only the first four
                                // are read.
                                Intent refundedConfIntent = new Intent(CancelTicketSeatsActivity.this, CancelTicketConfirmationActivity.class);
                                refundedConfIntent.putExtra("STRING_ticketNumber", strResponse[0]);
                                refundedConfIntent.putExtra("STRING_CancelRefNo", strResponse[1]);
                                refundedConfIntent.putExtra("STRING_CancelDateTime", strResponse[2]);
                                refundedConfIntent.putExtra("STRING_RefundAmount", strResponse[3]);
                                // The confirmation screen also receives the seat list exactly as
                                // sent to the server.
                                refundedConfIntent.putExtra("STRING_CancelSeats", SelectedSeats);
                                startActivity(refundedConfIntent);
                            }
                        } catch (Exception ex) {
                            // A payload with fewer than four comma-separated parts throws an index
                            // exception on the lookups above and ends here.
                            showAlertThenDashboard("Sorry", "" + strErrorException + "....");
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Called on transport failures such as no connection or a timeout, with no
                    // reply to inspect.
                    progress.dismiss();
                    Log.d("Cancel_Ticket_Seat_API", "onFailure in Cancel_Ticket_Seat_API > " + t);
                    showAlertThenDashboard("Sorry", "" + strErrorException + "!");
                }
            });
        }
    }

    /**
     * Looks up the six passenger rows and their checkboxes, hides every row and unchecks every
     * box, and makes tapping a row toggle its checkbox. It must run before the passenger reply
     * arrives, because showPassengerSeat only reveals rows that this method bound and hid.
     */
    public void bindGuestViews() {

        guestLayout1 = (LinearLayout) findViewById(R.id.llGuest1);
        guestLayout2 = (LinearLayout) findViewById(R.id.llGuest2);
        guestLayout3 = (LinearLayout) findViewById(R.id.llGuest3);
        guestLayout4 = (LinearLayout) findViewById(R.id.llGuest4);
        guestLayout5 = (LinearLayout) findViewById(R.id.llGuest5);
        guestLayout6 = (LinearLayout) findViewById(R.id.llGuest6);

        // All rows start hidden so only rows filled from the reply are shown; unfilled rows cannot
        // be selected.
        guestLayout1.setVisibility(View.GONE);
        guestLayout2.setVisibility(View.GONE);
        guestLayout3.setVisibility(View.GONE);
        guestLayout4.setVisibility(View.GONE);
        guestLayout5.setVisibility(View.GONE);
        guestLayout6.setVisibility(View.GONE);

        seatCheckBox1 = (CheckBox) findViewById(R.id.checkBox1);
        seatCheckBox2 = (CheckBox) findViewById(R.id.checkBox2);
        seatCheckBox3 = (CheckBox) findViewById(R.id.checkBox3);
        seatCheckBox4 = (CheckBox) findViewById(R.id.checkBox4);
        seatCheckBox5 = (CheckBox) findViewById(R.id.checkBox5);
        seatCheckBox6 = (CheckBox) findViewById(R.id.checkBox6);

        // Boxes start unchecked so no seat is selected until the user picks one.
        seatCheckBox1.setChecked(false);
        seatCheckBox2.setChecked(false);
        seatCheckBox3.setChecked(false);
        seatCheckBox4.setChecked(false);
        seatCheckBox5.setChecked(false);
        seatCheckBox6.setChecked(false);

        // Tapping anywhere in a row flips its checkbox, so the whole row acts as the selection
        // target.
        guestLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seatCheckBox1.setChecked(seatCheckBox1.isChecked() ? false : true);
            }
        });
        guestLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seatCheckBox2.setChecked(seatCheckBox2.isChecked() ? false : true);
            }
        });

        guestLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seatCheckBox3.setChecked(seatCheckBox3.isChecked() ? false : true);
            }
        });

        guestLayout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seatCheckBox4.setChecked(seatCheckBox4.isChecked() ? false : true);
            }
        });

        guestLayout5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seatCheckBox5.setChecked(seatCheckBox5.isChecked() ? false : true);
            }
        });

        guestLayout6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                seatCheckBox6.setChecked(seatCheckBox6.isChecked() ? false : true);
            }
        });

    }

    /**
     * Shows a titled message whose only button opens the dashboard and closes this screen; every
     * server and parsing failure in this activity ends here.
     */
    public void showAlertThenDashboard(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        // Both the builder and the chained call disable cancelling, so back or an outside tap
        // cannot close the alert and Ok is the only way forward.
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Intent myIntent = new Intent(CancelTicketSeatsActivity.this,
                                        DashboardSideMenuActivity.class);
                                startActivity(myIntent);
                                // Finishing stops the user from returning to this half-loaded
                                // screen with back.
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Alert to show messages
    public void showLoginExpiredAlert(String title, String message) {
        // Same non-cancelable one-button alert as showAlertThenDashboard, but Ok opens
        // GuestMobileNoGetActivity; onCreate uses it when no user is logged in.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Intent myIntent = new Intent(CancelTicketSeatsActivity.this,
                                        GuestMobileNoGetActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills slot guest_number, from 1 to 6, with the seat number, the name and a gender/age line,
     * binds that slot's text views and makes its row visible. Any other number changes nothing.
     */
    public void showPassengerSeat(Integer guest_number, String seatNumber, String passengerName, String passengerGender, String passengerAge) {
        // showing passenger detail on screen
        if (guest_number == 1) {
            guestName1 = (TextView) findViewById(R.id.textViewGuest1Name);
            guestGenderAge1 = (TextView) findViewById(R.id.textViewGuest1GenderAge);
            seatNo1 = (TextView) findViewById(R.id.textViewSeatNo1);
            guestLayout1.setVisibility(View.VISIBLE);
            guestName1.setText(passengerName);
            // A gender "Male" and age "34" display as "Male, 34 years".
            guestGenderAge1.setText(passengerGender + ", " + passengerAge + " years");
            seatNo1.setText(seatNumber);
        } else if (guest_number == 2) {
            guestName2 = (TextView) findViewById(R.id.textViewGuest2Name);
            guestGenderAge2 = (TextView) findViewById(R.id.textViewGuest2GenderAge);
            seatNo2 = (TextView) findViewById(R.id.textViewSeatNo2);
            guestLayout2.setVisibility(View.VISIBLE);
            guestName2.setText(passengerName);
            guestGenderAge2.setText(passengerGender + ", " + passengerAge + " years");
            seatNo2.setText(seatNumber);
        } else if (guest_number == 3) {
            guestName3 = (TextView) findViewById(R.id.textViewGuest3Name);
            guestGenderAge3 = (TextView) findViewById(R.id.textViewGuest3GenderAge);
            seatNo3 = (TextView) findViewById(R.id.textViewSeatNo3);
            guestLayout3.setVisibility(View.VISIBLE);
            guestName3.setText(passengerName);
            guestGenderAge3.setText(passengerGender + ", " + passengerAge + " years");
            seatNo3.setText(seatNumber);
        } else if (guest_number == 4) {
            guestName4 = (TextView) findViewById(R.id.textViewGuest4Name);
            guestGenderAge4 = (TextView) findViewById(R.id.textViewGuest4GenderAge);
            seatNo4 = (TextView) findViewById(R.id.textViewSeatNo4);
            guestLayout4.setVisibility(View.VISIBLE);
            guestName4.setText(passengerName);
            guestGenderAge4.setText(passengerGender + ", " + passengerAge + " years");
            seatNo4.setText(seatNumber);
        } else if (guest_number == 5) {
            guestName5 = (TextView) findViewById(R.id.textViewGuest5Name);
            guestGenderAge5 = (TextView) findViewById(R.id.textViewGuest5GenderAge);
            seatNo5 = (TextView) findViewById(R.id.textViewSeatNo5);
            guestLayout5.setVisibility(View.VISIBLE);
            guestName5.setText(passengerName);
            guestGenderAge5.setText(passengerGender + ", " + passengerAge + " years");
            seatNo5.setText(seatNumber);
        } else if (guest_number == 6) {
            guestName6 = (TextView) findViewById(R.id.textViewGuest6Name);
            guestGenderAge6 = (TextView) findViewById(R.id.textViewGuest6GenderAge);
            seatNo6 = (TextView) findViewById(R.id.textViewSeatNo6);
            guestLayout6.setVisibility(View.VISIBLE);
            guestName6.setText(passengerName);
            guestGenderAge6.setText(passengerGender + ", " + passengerAge + " years");
            seatNo6.setText(seatNumber);
        }

    }

    /**
     * Handles drawer menu taps. Without network it only shows a connectivity notice; otherwise it
     * starts the chosen screen, passes six items to sessionManager.authenticate with a target
     * class, or opens the logout or exit confirmation, then closes the drawer.
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId(); // Handle navigation view item clicks here.

        // Returns early while offline, so the drawer stays open and no screen is started.
        if(!ConnectionUtil.isNetworkAvailable(context)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.checkConnectivity_text);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        if (id == R.id.nav_dashboard) {
            // The dashboard item clears stored booking preferences before opening the dashboard.
            ConnectionUtil.clearBookingPreferences(getApplicationContext());
            Intent mainDashboardIntent = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(mainDashboardIntent);
        } else if (id == R.id.nav_refund) {
            // These items are not started directly; each target class is handed to the session
            // helper created in onCreate.
            sessionManager.authenticate(RefundTicketActivity.class);
        } else if (id == R.id.nav_cancellation) {
            sessionManager.authenticate(CancelTicketActivity.class);
        } else if (id == R.id.nav_history) {
            sessionManager.authenticate(HistoryActivity.class);
        } else if (id == R.id.nav_grievance) {
            sessionManager.authenticate(ComplaintActivity.class);
        } else if (id == R.id.nav_grievance_list) {
            sessionManager.authenticate(ComplaintStatusActivity.class);
        } else if (id == R.id.nav_TrackBus) {
            sessionManager.authenticate(TrackBusActivity.class);
        } else if (id == R.id.nav_contact) {
            Intent myIntent = new Intent(this, ContactUsActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_Logout) {
            this.confirmLogout();
        } else if (id == R.id.nav_quit) {
            this.confirmExit();

        }

        // Runs for every handled item, including logout and exit, whose dialogs stay visible after
        // the drawer closes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the toolbar, then branches on the stored user id: with no logged-in user it only
     * shows the login-expired alert; otherwise it builds the drawer, shows the ticket details,
     * requests the passengers and wires the cancel button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ticket_seats);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle("Ticket Cancellation");


        String strUserId = SessionHelper.getUserId(this);
        // A stored user id of "0" is treated as not logged in; in that branch sessionManager stays
        // null and no views or listeners are set up.
        if (strUserId.equalsIgnoreCase("0")) {
            showLoginExpiredAlert("Login Expire !", "Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact Helpline.");
        } else {
            // session class instance
            sessionManager = new SessionHelper(this);
            final String userId = strUserId;
            // The booking token is read from the "SharedPreferencesStation" preferences and is
            // null when never saved; it is used for both the passenger request and the
            // cancellation.
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);
            final String Token = sharedPref.getString("bookingToken", null);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout); // drawable layout found here
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            View headerView = navigationView.getHeaderView(0);
            final TextView textViewDashUserId = (TextView) headerView.findViewById(R.id.textViewDashUserId);
            // The drawer header shows the logged-in user id.
            textViewDashUserId.setText(userId);

            navigationView.setNavigationItemSelectedListener(this);

            String ticketNumber = null;
            String journeyDate = null;
            String busType = null;
            String departure = null;
            String arrival = null;
            String sourceDestination = null;
            String bookingDate = null;

            Bundle extras = getIntent().getExtras();
            // Without extras every detail stays null, so the text views are empty and the null
            // ticket number makes the passenger request fail into an alert.
            if (extras == null) {
                ticketNumber = null;
                journeyDate = null;
                busType = null;
                departure = null;
                arrival = null;
                sourceDestination = null;
                bookingDate = null;
            } else {
                ticketNumber = extras.getString("STRING_ticketNumber");
                journeyDate = extras.getString("STRING_journeyDate");
                busType = extras.getString("STRING_busType");
                departure = extras.getString("STRING_departure");
                arrival = extras.getString("STRING_arrival");
                sourceDestination = extras.getString("STRING_sourceDestination");
                bookingDate = extras.getString("STRING_bookingDate");
            }

            // Binding must precede loadPassengerSeats so rows start hidden and unchecked before
            // the reply fills them.
            bindGuestViews(); // mapping seat view

            ticketNumberText = (TextView) findViewById(R.id.TextViewTicketNumber);
            journeyDateText = (TextView) findViewById(R.id.TextViewJourneyDate);
            busTypeText = (TextView) findViewById(R.id.TextViewBusType);
            departureText = (TextView) findViewById(R.id.TextViewDeparture);
            arrivalText = (TextView) findViewById(R.id.TextViewArrival);
            sourceDestinationText = (TextView) findViewById(R.id.TextViewSourceDestination);
            bookingDateText = (TextView) findViewById(R.id.TextViewBookingDate);

            ticketNumberText.setText(ticketNumber);
            journeyDateText.setText(journeyDate);
            busTypeText.setText(busType);
            departureText.setText(departure);
            arrivalText.setText(arrival);
            sourceDestinationText.setText(sourceDestination);
            bookingDateText.setText(bookingDate);

            // Starts the asynchronous passenger request; rows appear when the reply arrives, after
            // onCreate returns.
            loadPassengerSeats(ticketNumber, Token);

            // Copied into a final local because the anonymous click listener can only capture
            // final or effectively final variables.
            final String finalTicketNumber = ticketNumber;
            cancelButton = (Button) findViewById(R.id.btnCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked seats are appended in row order, each followed by a comma, so rows 1
                    // and 3 with seats 12 and 15 give "12,15,"; confirmCancelSeats removes the
                    // trailing comma.
                    String SelectedSeats = "";
                    if (seatCheckBox1.isChecked()) {
                        SelectedSeats += (seatNo1.getText().toString().trim()) + ",";
                    }
                    if (seatCheckBox2.isChecked()) {
                        SelectedSeats += (seatNo2.getText().toString().trim()) + ",";
                    }
                    if (seatCheckBox3.isChecked()) {
                        SelectedSeats += (seatNo3.getText().toString().trim()) + ",";
                    }
                    if (seatCheckBox4.isChecked()) {
                        SelectedSeats += (seatNo4.getText().toString().trim()) + ",";
                    }
                    if (seatCheckBox5.isChecked()) {
                        SelectedSeats += (seatNo5.getText().toString().trim()) + ",";
                    }
                    if (seatCheckBox6.isChecked()) {
                        SelectedSeats += (seatNo6.getText().toString().trim()) + ",";
                    }
                    // When no box is checked the string stays empty, so the user is asked to
                    // select seats and no dialog or request follows.
                    if (SelectedSeats.trim().length() < 1) {
                        Toast.makeText(getApplicationContext(), " Please Select seat(s) for cancellation ", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmCancelSeats(SelectedSeats, userId, finalTicketNumber, Token);
                    }
                }
            });
        }
    }

    /**
     * Adds the cancellation-policy and home actions to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancel_ticket, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // The policy action opens the policy page in the WebView dialog.
        if (id == R.id.action_cancellationPolicy) {
            showCancellationPolicy();
            return true;
        } else if(id == R.id.action_home){
            // Opens the dashboard without clearing booking preferences and without finishing this
            // screen, unlike the drawer's dashboard item.
            Intent mainDashboardIntent = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(mainDashboardIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
