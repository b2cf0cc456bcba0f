/*
 * Runs the payment step of a guest booking. onCreate checks the stored user id, reads the journey
 * from the SharedPreferencesStation preferences and the ticket extras, then wires the payment
 * button to startSbiPayment. startSbiPayment posts the ticket number, amount, user id and booking
 * token to the SBIPGClick service with Volley, and opens SBIActivity when the stripped reply is
 * "T". Drawer items and the back key go through confirmNavigation, which asks the user to confirm
 * cancelling the booking before leaving; logout and exit have their own prompts. The local
 * database opened in onCreate serves station-name lookups and is closed in onDestroy.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GuestPGSelectActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener {

    TextView userIdText;
    Button paymentButton;
    /**
     * Set only in onCreate's logged-in branch, so it stays null when the login-expired dialog is
     * shown instead.
     */
    SessionHelper sessionManager;
    /**
     * Alias of the activity, so the anonymous listeners below can pass a Context without
     * qualifying this.
     */
    final Context context = this;
    /**
     * Opened in onCreate only for a logged-in user; onDestroy closes it when it is non-null.
     */
    SQLiteDatabase database;

    /**
     * Shows a non-cancellable Yes/No prompt and acts only on Yes; navigateTo is a code chosen by
     * onNavigationItemSelected or onBackPressed. For example, the grievance-list item passes 8, so
     * Yes leads to sessionManager.authenticate(ComplaintStatusActivity.class). An unknown code
     * makes Yes do nothing.
     */
    public void confirmNavigation(final int navigateTo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestPGSelectActivity.this);
        builder.setCancelable(false);
        builder.setMessage("Do you want cancel this booking process ?");
        builder.setPositiveButton(" Yes ", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = null;
                switch (navigateTo) {
                    // Only this code clears the stored booking preferences before the dashboard
                    // opens and this activity finishes.
                    case 1:
                        ConnectionUtil.clearBookingPreferences(getApplicationContext());
                        intent = new Intent(GuestPGSelectActivity.this, DashboardSideMenuActivity.class);
                        GuestPGSelectActivity.this.startActivity(intent);
                        GuestPGSelectActivity.this.finish();
                        break;
                    // Codes 2 to 6 and 8 hand the target activity to SessionHelper.authenticate
                    // and do not finish this activity here.
                    case 2:
                        sessionManager.authenticate(CancelTicketActivity.class);
                        break;
                    case 3:
                        sessionManager.authenticate(RefundTicketActivity.class);
                        break;
                    case 4:
                        sessionManager.authenticate(HistoryActivity.class);
                        break;
                    case 5:
                        sessionManager.authenticate(ComplaintActivity.class);
                        break;
                    case 6:
                        sessionManager.authenticate(TrackBusActivity.class);
                        break;
                    // Contact us is opened directly, without authenticate, and this activity
                    // finishes.
                    case 7:
                        intent = new Intent(GuestPGSelectActivity.this, ContactUsActivity.class);
                        GuestPGSelectActivity.this.startActivity(intent);
                        GuestPGSelectActivity.this.finish();
                        break;
                    case 8:
                        sessionManager.authenticate(ComplaintStatusActivity.class);
                        break;
                }
            }
        });
        builder.setNegativeButton(" No ", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks before logging out; on Yes, SessionHelper.logout runs first and this activity then
     * finishes.
     */
    public void confirmLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(GuestPGSelectActivity.this);
        builder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SessionHelper.logout(context);
                        GuestPGSelectActivity.this.finish();
                    }
                }
        );
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * On Yes the activity finishes and its task is sent to the background, so the app leaves the
     * screen rather than returning to an earlier activity.
     */
    public void confirmExit()
    {
        AlertDialog.Builder alertBuilderObject = new AlertDialog.Builder(GuestPGSelectActivity.this);
        alertBuilderObject.setMessage(R.string.exit_confirm_text);
        alertBuilderObject.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                GuestPGSelectActivity.this.finish();
                GuestPGSelectActivity.this.moveTaskToBack(true);
            }
        });
        alertBuilderObject.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogObject = alertBuilderObject.create();
        alertDialogObject.show();
    }
    /**
     * Looks up the display name for a station code in the mBusStations table of the local
     * database. Returns null when no row matches, or when the query or read throws, since the
     * exception is caught and ignored.
     */
    public String getStationName(String stationCode){
        String stationNameText = null;
        try {
            // The code is bound as a query argument instead of being joined into the SQL text.
            Cursor cursor = database.rawQuery("select STATIONNAME from  mBusStations where STATIONCODE = ?", new String[]{stationCode});

            if(cursor.moveToFirst()) {
                stationNameText = cursor.getString(cursor.getColumnIndex("STATIONNAME"));
            }
            cursor.close();
        }
        catch (Exception e){

        }
        return stationNameText;
    }


    /**
     * Cancellable dialog with a title and message, used for every failure path of startSbiPayment.
     */
    public void showMessageDialog(final String titleField, final String errorDescription)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestPGSelectActivity.this);
        builder.setTitle(titleField);
        builder.setCancelable(true);
        builder.setMessage(errorDescription)
                .setCancelable(true)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    // Left empty because an AlertDialog button click already dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-cancellable, so the only way out is Ok, which opens GuestMobileNoGetActivity and
     * finishes this activity.
     */
    public void showLoginExpired(final String titleField, final String errorDescription){
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestPGSelectActivity.this);
        builder.setTitle(titleField);
        builder.setCancelable(false);
        builder.setMessage(errorDescription)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mobileNoIntent = new Intent(GuestPGSelectActivity.this, GuestMobileNoGetActivity.class);
                        GuestPGSelectActivity.this.startActivity(mobileNoIntent);
                        GuestPGSelectActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Sends the payment-start request and reacts to its reply. Offline, it only shows the
     * connection error. Otherwise a blocking progress dialog is shown until a reply, a Volley
     * error or a thrown exception, and each of those paths dismisses it before showing a message
     * or starting SBIActivity.
     */
    public void startSbiPayment(final String strTicketNumber, final  String strPayableAmount, final String strEmail, final String strBookingToken){

        // Resource strings are read here, on the calling thread, and captured as finals for the
        // Volley callbacks below.
        final String generalErrorMessage = getResources().getString(R.string.server_exception_text);
        final String sessionTimeout = getResources().getString(R.string.session_timeout_common);
        final String appException = getResources().getString(R.string.app_exception_text);
        final String commonErrorMessage = getResources().getString(R.string.common_exception);
        if(!ConnectionUtil.isNetworkAvailable(context)){
            ConnectionErrorHandler.showConnectionError(context);
        }
        else{
            // Not cancellable, so the user cannot touch the screen until one of the dismiss calls
            // runs.
            final  ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Loading...");
            progress.setCancelable(false);
            progress.show();
            try{
                // trim() throws when any argument is null, for instance when the ticket number
                // extra was missing, and the catch at the end then shows the general error with "
                // !!".
                final String paramData =
                        "strTicketNo="+strTicketNumber.trim()+
                        "&&payableAmount="+strPayableAmount.trim()+
                        "&&userEmailId="+strEmail.trim()+
                        "&&token="+strBookingToken.trim();

                RequestQueue requestQueue = Volley.newRequestQueue(this);
                // The endpoint is the service_path string resource followed by "/SBIPGClick".
                String completeRequestUrltext = getResources().getString(R.string.service_path) +"/"+"SBIPGClick";
                Request<String> stringRequest = new StringRequest(Request.Method.POST, completeRequestUrltext,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                try {
                                    // The reply arrives wrapped in an XML string element; removing
                                    // the exact header (including its \r\n) and the closing tag
                                    // leaves the bare code. For example, a body ending in
                                    // ">T</string>" becomes "T". If the header differs in any way
                                    // it stays in the text and the reply falls to the generic
                                    // error branch.
                                    String result = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">","").replace("</string>","");
                                    Log.d("Response is: ", result);
                                    // Only "1" (session timeout) and "T" (proceed) are recognised,
                                    // case-insensitively; every other reply shows
                                    // commonErrorMessage.
                                    if (result.equalsIgnoreCase("1")) {
                                        showMessageDialog("Sorry", "Session Timeout"+sessionTimeout);
                                    } else if (result.equalsIgnoreCase("T")) {
                                        // Passes the same ticket number and amount that were
                                        // posted; this activity is not finished, so it remains
                                        // behind SBIActivity.
                                        Intent sbiIntent = new Intent(GuestPGSelectActivity.this, SBIActivity.class);
                                        sbiIntent.putExtra("STRING_ticketNumber",strTicketNumber);
                                        sbiIntent.putExtra("STRING_totalPayable",strPayableAmount);
                                        GuestPGSelectActivity.this.startActivity(sbiIntent);
                                    } else {
                                        showMessageDialog("Sorry", commonErrorMessage);
                                    }
                                }
                                catch (Throwable tx) {
                                    // Any exception while handling the reply is logged together
                                    // with the raw body and shown as the general error.
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showMessageDialog("Sorry", generalErrorMessage+"....");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Maps the Volley error type to a short suffix for the general error; a
                        // type not listed leaves the suffix empty, producing "... !".
                        Log.e("VOLLEY", error.toString());
                        progress.dismiss();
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
                        showMessageDialog("Sorry", generalErrorMessage + " " + message + " !");
                    }
                })
                {
                    // Sends paramData as the raw POST body encoded as UTF-8; getBodyContentType is
                    // not overridden, so Volley's default form-encoded content type is used.
                    @Override
                    public byte[] getBody() {
                        try {

                            return paramData == null ? null : paramData.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", paramData, "utf-8");
                            showMessageDialog("Sorry",appException);
                            return null;
                        }

                    }

                    /** Passing some request headers* */
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        // The header value is Base64 of the credentialService string resource
                        // bytes; NO_WRAP keeps it on one line, since a header value cannot contain
                        // a line break.
                        headers.put("Authorization", "Basic "+Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                        return headers;
                    }
                };

                // The timeout is set to 50 000 ms, well above Volley's default, with no retry, so
                // the SBIPGClick request is never posted a second time.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Queued asynchronously; the listeners above run later on the main thread, after
                // this method has returned.
                requestQueue.add(stringRequest);

            }
            catch (Throwable e) {
                // Reached when building the request throws, such as the null trim above; the
                // progress dialog is dismissed first so the screen is not left blocked.
                progress.dismiss();
                e.printStackTrace();
                showMessageDialog("Sorry", generalErrorMessage + " !!");
            }
        }
    }

    /**
     * Every drawer choice needs network access. Offline, only a connectivity dialog is shown and
     * the drawer stays open. Otherwise navigation items go through confirmNavigation, and every
     * path returns true so the item is treated as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (!ConnectionUtil.isNetworkAvailable(context))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.checkConnectivity_text);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        }
        else {
            if (id == R.id.nav_dashboard) {
                confirmNavigation(1);
            } else if (id == R.id.nav_cancellation) {
                confirmNavigation(2);
            } else if (id == R.id.nav_refund) {
                confirmNavigation(3);
            } else if (id == R.id.nav_history) {
                confirmNavigation(4);
            }
            else if (id == R.id.nav_grievance) {
                confirmNavigation(5);
            }
            else if (id == R.id.nav_TrackBus) {
                confirmNavigation(6);
            }
            else if (id == R.id.nav_grievance_list) {
                // Menu items map to codes by hand, not in order: the grievance list uses 8 and
                // contact uses 7, matching the switch in confirmNavigation.
                confirmNavigation(8);
            }
            else if (id == R.id.nav_contact) {
                confirmNavigation(7);
            }
            else if (id == R.id.nav_Logout) {
                // Logout closes the drawer itself and returns early; the other branches, and ids
                // not listed, fall through to the shared close below.
                confirmLogout();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            else if (id == R.id.nav_quit) {
                confirmExit();
            }
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
    }

    /**
     * The first back press closes an open drawer; with the drawer closed, back asks to cancel the
     * booking and, on Yes, goes to the dashboard instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            confirmNavigation(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs for every instance; database is null when onCreate took the login-expired branch or
        // returned early before opening it.
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    /**
     * A stored user id of "0" stops setup after the login-expired dialog, so the drawer, database
     * and button are never set up. Otherwise it loads the booking preferences, returns to the
     * dashboard when the from-station code is "0", then sets up the drawer, the header user id and
     * the payment button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_pgselect);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String user_id = SessionHelper.getUserId(this);
        // getUserId must return non-null here, because equalsIgnoreCase is called on it.
        if(user_id.equalsIgnoreCase("0")){
            showLoginExpired("Login Expire !","Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact Helpline.");
        }
        else {
            // Opened before the station lookups below, which read from it.
            database = openOrCreateDatabase("utcDatabase", MODE_PRIVATE, null);
            sessionManager = new SessionHelper(this);
            String fromStationCodeText,toStationCodeText,journeyDateText,busServiceCodeText,busSelectedSeatText,busDepartureTimeText,busSelectedSeatReplaceText;
            String busTypeIndicatorText;
            final String tickToken;

            // All booking values come from one application-wide preferences file, the same one
            // that confirmNavigation(1) clears through ConnectionUtil.
            SharedPreferences locSharePref = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE);
            fromStationCodeText = locSharePref.getString("fromStationCode", null);
            toStationCodeText = locSharePref.getString("toStationCode", null);
            journeyDateText = locSharePref.getString("journeyDate", null);
            busServiceCodeText = locSharePref.getString("busServiceCode", null);
            busDepartureTimeText = locSharePref.getString("busDepartureTime", null);
            busTypeIndicatorText = locSharePref.getString("busType", null);
            busSelectedSeatText = locSharePref.getString("busSelectedSeat", null);
            busSelectedSeatReplaceText= locSharePref.getString("busSelectedSeat", null);
            // Final so the click listener below can capture it and send it as the token field.
            tickToken = locSharePref.getString("bookingToken", null);

            // This throws if the preference was never written, because the value is null. When the
            // code is "0", the dashboard is started and this activity ends.
            if (fromStationCodeText.equalsIgnoreCase("0")) {
                Intent backDash = new Intent(this, DashboardSideMenuActivity.class);
                startActivity(backDash);
                finish();
                return;
            }
            // Each lookup returns null when the code is missing from mBusStations.
            String fromStationNameText = getStationName(fromStationCodeText);
            String toStationNameText = getStationName(toStationCodeText);

            setTitle("Payment");

            // The toggle links the toolbar's drawer icon to the drawer and must be synced after it
            // is added as a listener to show the right state.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            final String userId = SessionHelper.getUserId(this);
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            userIdText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewDashUserId);
            userIdText.setText(userId);
            navigationView.setNavigationItemSelectedListener(this);
            Bundle bd = getIntent().getExtras();

            // Get data via the key
            final String ticketNumber = bd == null ? null : bd.getString("STRING_ticketNumber");
            // Read under STRING_totalPayableAmount, while SBIActivity later receives it under
            // STRING_totalPayable.
            final String totalAmount = bd == null ? null : bd.getString("STRING_totalPayableAmount");
            paymentButton = (Button) findViewById(R.id.btnSBI);

            // Capture button clicks
            paymentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The session user id is passed as the strEmail argument, so it is sent as the
                    // userEmailId field.
                    startSbiPayment(ticketNumber,totalAmount,userId,tickToken);
                }
            });


        }
    }
}
