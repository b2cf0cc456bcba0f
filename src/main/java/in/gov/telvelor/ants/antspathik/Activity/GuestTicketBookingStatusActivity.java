/*
 * Shows the outcome of a paid ticket booking and then asks the server to send the ticket by email
 * and SMS. onCreate reads journey details from the "SharedPreferencesStation" preferences and a
 * payment bundle from the launching intent, and fills the summary views. Station codes are turned
 * into names through the local SQLite database, which is opened in onCreate and closed in
 * onDestroy. onCreate then picks one of two POST calls by the session's user type; each shows a
 * blocking progress dialog and later writes its result into descriptionView. Drawer items pass
 * through onNavigationItemSelected into navigateTo, and most destinations are opened through
 * session.authenticate.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.annotation.SuppressLint;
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

/**
 * Implements the drawer listener so each menu tap comes back into onNavigationItemSelected on this
 * activity.
 */
public class GuestTicketBookingStatusActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener {

    /**
     * Handle on the local "utcDatabase", read only by getStationName; it stays null until onCreate
     * opens it, which is why onDestroy checks it before closing.
     */
    SQLiteDatabase db;
    /**
     * The activity kept as a final Context so that anonymous listeners and the network checks can
     * use it without writing the outer this.
     */
    final Context context = this;

    /**
     * descriptionView is bound late in onCreate, after the summary is filled, and every
     * confirmation result, success or failure, is written into it.
     */
    TextView userIdView,ticketStatusView, ticketNumberView, busTypeView, totalSeatsView, stationsView, dateTimeView, payedAmountView, descriptionView;
    Button goHomeButton;
    /**
     * Created in onCreate before the drawer is wired, so navigateTo can rely on it for every gated
     * destination.
     */
    SessionHelper session;

    /**
     * Maps drawer codes to screens: 1 opens the dashboard directly, 7 opens the contact screen,
     * and 2 to 6 and 8 hand the target class to session.authenticate. Any other number does
     * nothing. The codes do not follow menu order; for example, 8 is the grievance status list and
     * 6 is bus tracking, which must stay in step with the mapping in onNavigationItemSelected.
     */
    public void navigateTo(int number){
        if(number == 1){ ///dashboard
            // Runs before the dashboard intent is started, so the stored booking values are
            // cleared before the next screen can read them.
            ConnectionUtil.clearBookingPreferences(getApplicationContext());
            Intent dashboard = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(dashboard);
        }else if(number == 2){ ///Cancellation
            session.authenticate(CancelTicketActivity.class);
        }else if (number == 3){ ///Refund
            session.authenticate(RefundTicketActivity.class);
        }else if (number == 4){ ///history
            session.authenticate(HistoryActivity.class);
        }else if(number == 5){ ///Grievance
            session.authenticate(ComplaintActivity.class);
        }else if(number == 8){ ///Grievance Status
            session.authenticate(ComplaintStatusActivity.class);
        }else if(number == 6){ ///Track Bus
            session.authenticate(TrackBusActivity.class);
        }else if (number == 7){ ///contact
            Intent contact = new Intent(this, ContactUsActivity.class);
            startActivity(contact);
            // The contact route finishes this activity; the dashboard route leaves it on the back
            // stack.
            finish();
        }
    }

    /**
     * Asks for confirmation first; Yes calls SessionHelper.logout and then finishes this screen,
     * while No only dismisses the dialog and keeps the session.
     */
    public  void  showLogoutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionHelper.logout(context);
                GuestTicketBookingStatusActivity.this.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_confirm_text);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing and then moving the task to the back puts the whole app behind other
                // apps instead of just revealing the previous screen.
                GuestTicketBookingStatusActivity.this.finish();
                GuestTicketBookingStatusActivity.this.moveTaskToBack(true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns the display name for a station code from mBusStations, or null when no row matches
     * or when any exception occurs, such as a missing table. A null result concatenates as the
     * text "null" in the stations line built in onCreate.
     */
    public String getStationName(String stationCode) {

        String stationName =null;


        try {

            ///look up the station name for the given code in the local database
            Cursor cursor = db.rawQuery("select STATIONNAME from  mBusStations where STATIONCODE = ?", new String[]{stationCode});
            // If the same code appears in several rows, only the first row returned is used.
            if (cursor.moveToFirst()) {

                stationName = cursor.getString(cursor.getColumnIndex("STATIONNAME"));

            }
            cursor.close();


        } catch (Exception ex) {

            stationName = null;

        }

        return stationName;
    }
    /**
     * A dialog that cannot be dismissed by tapping outside it; its only button starts the
     * dashboard. onCreate uses it when the booking summary cannot be read.
     */
    public void showDialogThenDashboard(String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GuestTicketBookingStatusActivity.this, DashboardSideMenuActivity.class);
                        GuestTicketBookingStatusActivity.this.startActivity(intent);
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * A non-cancelable dialog whose Ok button only closes it. onCreate uses it when the user type
     * is neither "G" nor "R".
     */
    public void showMessageDialog(String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Posts the ticket details to confirmTicketByEmailSMS. With no network it shows the connection
     * error and returns before any dialog appears. Otherwise the result arrives asynchronously on
     * either the response or the error listener, and each of them dismisses the progress dialog
     * and sets descriptionView. Every argument is trimmed, so a null one throws inside the try;
     * the outer catch then dismisses the dialog and shows the resend text.
     */
    public void confirmTicketByEmailSms(final String ticketNo, final String serviceCode, final String serviceType, final String userId,  final String token) {
        final String server_failure = getResources().getString(R.string.server_exception_text);
        final String connection_timeout = getResources().getString(R.string.session_timeout_common);
        final String app_error = getResources().getString(R.string.app_exception_text);
        final String common_error = getResources().getString(R.string.common_exception);

        if (!ConnectionUtil.isNetworkAvailable(context)) {
            ConnectionErrorHandler.showConnectionError(context);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(GuestTicketBookingStatusActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        try {

            // Fields are joined with "&&" and val_SMSEMAIL is always 1; for example, ticket "T1 "
            // and service "S9" give "ticketNo=T1&&servicecode=S9&&..." after trimming.
            final String requestBody ="ticketNo="+ticketNo.trim() + "&&servicecode="+serviceCode.trim() +
                    "&&servicetype="+serviceType.trim()+ "&&userId="+userId.trim() + "&&val_SMSEMAIL=1"+
                    "&&token="+token.trim();

            RequestQueue requestQueue = Volley.newRequestQueue(GuestTicketBookingStatusActivity.this);
            String url = getResources().getString(R.string.service_path);

            // The endpoint name is appended to the base URL held in the service_path string
            // resource.
            url = url + "/confirmTicketByEmailSMS";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    String message="";

                    try {
                        // Strips the XML envelope the service wraps around its text result, so a
                        // wrapped Y becomes plain "Y". Only an exact match of that prefix,
                        // including its CRLF, is removed; any other envelope leaves text that
                        // cannot equal "Y", which shows the resend message.
                        response = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">","");
                        response = response.replace("</string>","");

                        Log.d("Guest_Tic_Book_Status_Act_API", "Response in sendticket_EmailSMS > "+response);
                        // "Y" or "y" means the ticket was sent; any other text, including an empty
                        // body, shows the resend message.
                        if (response.equalsIgnoreCase("Y")){
                            message = "Your ticket has been successfully booked and sent to given Email Id and Mobile Number.";
                            descriptionView.setText(message);
                        }else{
                            message = "Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it.";
                            descriptionView.setText(message);
                        }
                    } catch (Throwable tx) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        message = "Your ticket confirmation didn't send on given mobile number and Email Id due to a problem. Don't worry, You can resend it.";
                        descriptionView.setText(message);
                    }

                   }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("VOLLEY", volleyError.toString());
                    progressDialog.dismiss();

                    String message = "";
                    // Picks a short reason to add to the failure text. NoConnectionError is a
                    // subclass of NetworkError in Volley, so it must be tested first to get its
                    // own branch; it shares the timeout wording.
                    if (volleyError instanceof TimeoutError) {
                        message = "Connection timeout.";

                    } else if (volleyError instanceof NoConnectionError) {
                        message = "Connection timeout.";

                    } else if (volleyError instanceof AuthFailureError) {
                        message = "Autorization Failure.";

                    } else if (volleyError instanceof ServerError) {
                        message = "Server Error";

                    } else if (volleyError instanceof NetworkError) {
                        message = "Network Error.";

                    } else {
                        message=" Something went wrong.";
                    }

                    // The reason is appended with no space between them, for example "...You can
                    // resend it.Server Error".
                    message = "Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it." + message;

                    descriptionView.setText(message);
                }
            })  {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf(
                                "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody, "utf-8");
                        descriptionView.setText("Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it.");
                        return null;
                    }
                }

                // Basic authorization header for the service
                @Override
                public Map<String, String> getHeaders() {
                    // The credentialService resource string is Base64-encoded with NO_WRAP so the
                    // Basic header value contains no line break.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    String auth = "Basic "+Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            Volley.newRequestQueue(GuestTicketBookingStatusActivity.this);
            // Adding the request starts it on Volley's worker threads; the listeners run later on
            // the main thread, after the current onCreate pass has finished.
            requestQueue.add(stringRequest);
        }
        catch (Throwable tx) {
            progressDialog.dismiss();

            tx.printStackTrace();
            descriptionView.setText("Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it.");

        }
    }
    /**
     * Follows the same steps and sends the same body as confirmTicketByEmailSms, but posts to
     * confirmTicketByEmailSMS_RegUser; onCreate picks it for user type "R". Its success and
     * failure texts differ slightly in wording.
     */
    public void confirmTicketByEmailSmsRegUser(final String ticketNo, final String serviceCode, final String serviceType, final String userId,  final String token) {
        final String server_failure = getResources().getString(R.string.server_exception_text);
        final String connection_timeout = getResources().getString(R.string.session_timeout_common);
        final String app_error = getResources().getString(R.string.app_exception_text);
        final String common_error = getResources().getString(R.string.common_exception);

        if (!ConnectionUtil.isNetworkAvailable(context)) {
            ConnectionErrorHandler.showConnectionError(context);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(GuestTicketBookingStatusActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        try {

            // Same "&&"-joined form as the guest call, with val_SMSEMAIL fixed at 1, so a null
            // argument also fails into the outer catch.
            final String requestBody ="ticketNo="+ticketNo.trim() + "&&servicecode="+serviceCode.trim() +
                    "&&servicetype="+serviceType.trim()+ "&&userId="+userId.trim() + "&&val_SMSEMAIL=1"+
                    "&&token="+token.trim();

            RequestQueue requestQueue = Volley.newRequestQueue(GuestTicketBookingStatusActivity.this);
            String url = getResources().getString(R.string.service_path);

            url = url + "/confirmTicketByEmailSMS_RegUser";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    String message="";

                    try {
                        // The same envelope removal as the guest call; a result that is not
                        // exactly "Y" ignoring case counts as not sent.
                        response = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">","");
                        response = response.replace("</string>","");

                        Log.d("Response is: ", response);
                        if (response.equalsIgnoreCase("Y")){
                            message = "Your ticket has been successfully Booked and sent to given Email Id and Mobile Number.";
                            descriptionView.setText(message);
                        }else{
                            message = "Your ticket confirmation didn't send on your given mobile number and Email Id due to a problem. Don't worry, You can resend it.";
                            descriptionView.setText(message);
                        }
                    } catch (Throwable tx) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        message = "Your ticket confirmation didn't send on given mobile number and Email Id due to a problem. Don't worry, You can resend it.";
                        descriptionView.setText(message);
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("VOLLEY", volleyError.toString());
                    progressDialog.dismiss();

                    String message = "";
                    // Same reason mapping as the guest call, with NoConnectionError tested ahead
                    // of its parent NetworkError.
                    if (volleyError instanceof TimeoutError) {
                        message = "Connection timeout.";

                    } else if (volleyError instanceof NoConnectionError) {
                        message = "Connection timeout.";

                    } else if (volleyError instanceof AuthFailureError) {
                        message = "Autorization Failure.";

                    } else if (volleyError instanceof ServerError) {
                        message = "Server Error";

                    } else if (volleyError instanceof NetworkError) {
                        message = "Network Error.";

                    } else {
                        message=" Something went wrong.";
                    }

                    message = "Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it." + message;

                    descriptionView.setText(message);
                }
            })  {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf(
                                "Unsupported Encoding while trying to get the bytes of %s using %s",requestBody, "utf-8");
                        descriptionView.setText("Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it.");
                        return null;
                    }
                }

                // Basic authorization header for the service
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Each request builds the Basic header again from the credentialService
                    // resource.
                    String auth = "Basic "+Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }
            };
            Volley.newRequestQueue(GuestTicketBookingStatusActivity.this);
            // Enqueues the request; descriptionView is updated only when a listener fires.
            requestQueue.add(stringRequest);
        }
        catch (Throwable tx) {
            progressDialog.dismiss();

            tx.printStackTrace();
            descriptionView.setText("Your ticket confirmation didn't send on your registered mobile number and Email Id due to a problem. Don't worry, You can resend it.");

        }
    }
    /**
     * With no network, every item, including logout and quit, only shows a connectivity alert, and
     * the drawer stays open. Otherwise the menu ids become navigateTo codes; logout closes the
     * drawer and returns early, and the rest fall through to the shared close. It returns true in
     * every case, so the tapped item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (!ConnectionUtil.isNetworkAvailable(context)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.checkConnectivity_text);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return  true;

        }

        if (id == R.id.nav_dashboard) {
            navigateTo(1);
        }else if(id == R.id.nav_cancellation){
            navigateTo(2);
        }else if (id == R.id.nav_refund){
            navigateTo(3);
        }else if (id == R.id.nav_history){
            navigateTo(4);
        }else if(id == R.id.nav_grievance){
            navigateTo(5);
        }else if(id == R.id.nav_grievance_list){
            navigateTo(8);
        }else if(id == R.id.nav_TrackBus){
            navigateTo(6);
        }else if (id == R.id.nav_contact){
            navigateTo(7);
        }else if (id == R.id.nav_Logout){
            showLogoutDialog();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }else if(id == R.id.nav_quit){
            showExitDialog();
        }


        // Closes the drawer for every item except logout, which closed it itself before returning.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db is null if onCreate stopped before opening it, hence the check before closing.
        if (db != null) {
            db.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_ticket_booking_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionHelper(GuestTicketBookingStatusActivity.this);

        //local database
        db = openOrCreateDatabase("utcDatabase", Context.MODE_PRIVATE, null);

        /// get the values from previous activity
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);
        String fromStationCode,toStationCode,journeyDate, busDepartureTime, busSelectedSeat, busType, busJourneyType;
        // Each key falls back to null when it is missing; fromStationCode is dereferenced right
        // after, so it must be present.
        fromStationCode = sp.getString("fromStationCode", null);
        toStationCode = sp.getString("toStationCode", null);
        journeyDate = sp.getString("journeyDate", null);
        final String serviceCode = sp.getString("busServiceCode", null);
        busJourneyType = sp.getString("busJourneyType", null);
        busDepartureTime = sp.getString("busDepartureTime", null);
        busType = sp.getString("busType", null);
        busSelectedSeat = sp.getString("busSelectedSeat", null);
        String billAmount = sp.getString("busSelectedSeat", null);
        final String bookingToken = sp.getString("bookingToken", null);

        // A from-station code of "0" starts the dashboard, but onCreate neither returns nor
        // finishes here, so the rest of the setup still runs.
        if(fromStationCode.equalsIgnoreCase("0")){
            Intent intent2 = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(intent2);
        }

        // Drawer **********************************************************
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header view 0 holds the text view that shows the logged-in user id.
        View headerLayout = navigationView.getHeaderView(0);
        userIdView = headerLayout.findViewById(R.id.textViewDashUserId);
        userIdView.setText(SessionHelper.getUserId(this));

        navigationView.setNavigationItemSelectedListener(this);



        ticketStatusView = findViewById(R.id.tvTicketStatus);
        ticketNumberView = findViewById(R.id.tvTicketNumber);
        busTypeView = findViewById(R.id.tvBusType);
        totalSeatsView = findViewById(R.id.tvtotalSeats);
        stationsView = findViewById(R.id.tvStations);
        dateTimeView = findViewById(R.id.tvDateTime);
        payedAmountView = findViewById(R.id.tvPayedAmount);

        setTitle("Booking Status");

        /// get the values from previous activity
        Bundle bundle = getIntent().getExtras();
        String bookedTicketNumber = null, status = null, ticketNumber;
        Bundle paytmResponse = null;


        // With no extras, the payment bundle stays null; reading it below then throws, and the
        // catch shows the "Sorry" dialog.
        if(bundle == null){
            // no extras: ticket number and payment response stay null
        }else{
            paytmResponse = bundle.getBundle("BUNBLE_paytmResponce");

            // The ticket number shown and sent to the server comes from this extra, not from the
            // payment bundle.
            bookedTicketNumber = bundle.getString("STRING_Responce");
        }


        try{
            /// start of reading data
            status = paytmResponse.getString("STATUS");
            ticketNumber = paytmResponse.getString("ORDERID");
            billAmount = paytmResponse.getString("TXNAMOUNT");

            String responseCode = paytmResponse.getString("RESPCODE");
            // Only a numeric RESPCODE equal to 1 sets CONFIRMED; "01" also parses to 1. A
            // non-numeric code throws into the catch, and any other number leaves the status view
            // as the layout defined it.
            if(Integer.valueOf(responseCode)== 1){

                ticketStatusView.setText("CONFIRMED");

            }


            ticketNumberView.setText( bookedTicketNumber);
            busTypeView.setText(busType);
            // The seat count is the number of comma-separated items; "12,13,14" gives 3 and shows
            // "3 (12,13,14) ". A null seat list throws into the catch.
            String[] arrayString = busSelectedSeat.split(",");
            int totalSeatCount = arrayString.length;
            totalSeatsView.setText(totalSeatCount + " (" +busSelectedSeat + ") " );
            String _fromStationName, _toStationName;
             _fromStationName = getStationName(fromStationCode);
             _toStationName = getStationName(toStationCode);
            stationsView.setText(_fromStationName + " - " + _toStationName);
            dateTimeView.setText(journeyDate + "  " + busDepartureTime);
            // The amount shown is TXNAMOUNT from the payment bundle, which replaces the value read
            // earlier from preferences.
            payedAmountView.setText("₹ " + billAmount);


        }catch (Exception e){
            // Any failure while filling the summary shows the exception text in a dialog that
            // leads to the dashboard; the home button setup and the confirmation request below
            // still run.
            showDialogThenDashboard("Sorry", "Something went wrong. Please contact help desk with error: " + e.toString());
        }


        //assign the button
        goHomeButton = findViewById(R.id.btnGoToHome);
        // The home button starts the dashboard without finishing this screen.
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(GuestTicketBookingStatusActivity.this, DashboardSideMenuActivity.class);
                startActivity(intent3);

            }
        });

        descriptionView = findViewById(R.id.tvDiscription);

        String userType = SessionHelper.getUserType(this);

        // "G" and "R" are matched ignoring case and choose the guest or the RegUser endpoint; any
        // other type shows the login dialog, and no confirmation is sent.
        if (userType.equalsIgnoreCase("G")){
            confirmTicketByEmailSms(bookedTicketNumber,serviceCode, busJourneyType, SessionHelper.getUserId(GuestTicketBookingStatusActivity.this), bookingToken);
        }else if(userType.equalsIgnoreCase("R")){
            confirmTicketByEmailSmsRegUser(bookedTicketNumber,serviceCode, busJourneyType,SessionHelper.getUserId(GuestTicketBookingStatusActivity.this), bookingToken);
        }else {
            showMessageDialog("Login Problem !","Your ticket has been booked successfully but you required to login again. If you face this problem again and again than feel free to contact Example Helpline.");
        }
    }
}
