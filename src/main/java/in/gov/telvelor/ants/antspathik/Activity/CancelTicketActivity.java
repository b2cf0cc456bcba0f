/*
 * Lists the signed-in user's tickets that can still be cancelled and lets the user pick one to
 * cancel. onCreate checks the stored user id, wires the drawer and the list, then passes that id
 * and a token from shared preferences to loadCancelTickets. That method posts a Volley request,
 * strips an XML wrapper from the reply, and maps the status texts "0", "1" and "N" to dialogs or
 * the empty view. Any other reply is parsed as a JSON array into BookingInfo rows for
 * CancelTicketAdapter, and a tapped row's displayed text is forwarded to
 * CancelTicketSeatsActivity. Most failures end in showDialogThenDashboard, and the drawer and
 * options menu route to other screens, confirmation dialogs or a policy popup.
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
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import in.gov.telvelor.ants.antspathik.adapter.CancelTicketAdapter;
import in.gov.telvelor.ants.antspathik.model.BookingInfo;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelTicketActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Keeps this activity as a Context so the anonymous listeners and helpers below can use it
     * without qualifying this.
     */
    final Context context = this;
    /**
     * onCreate looks up this and the three layouts only after the login check passes. The early
     * return for an expired login leaves them null, but it also skips loadCancelTickets, the only
     * code that touches them.
     */
    ListView ticketListView;

    LinearLayout topLayout;
    LinearLayout noRecordLayout;
    LinearLayout secondHeadingLayout;

    /**
     * Created in onCreate before the navigation listener is registered. onNavigationItemSelected
     * uses it to open the screens that go through authenticate.
     */
    SessionHelper navigator;

    /**
     * Builds the page address from the mobApp_path resource and opens it inside the popup dialog
     * below, not in a separate browser. Only the options menu calls it.
     */
    public void showCancellationPolicy() {
        String cancellationPolicyURL = getResources().getString(R.string.mobApp_path)+ "/cancellationpolicy.aspx";

        CancellationPolicyPopup cancellationPolicyPopup = new CancellationPolicyPopup();
        cancellationPolicyPopup.showPage(CancelTicketActivity.this, cancellationPolicyURL);
    }//ShowCancellationPolicy

    /**
     * Yes calls SessionHelper.logout and then finishes this screen; No only closes the dialog, so
     * the session is left unchanged.
     */
    public void showLogoutDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CancelTicketActivity.this);
        alertDialogBuilder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        alertDialogBuilder.setPositiveButton("Yes! Logout Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The logout helper runs before finish so it still has a live context
                        // while this activity is going away.
                        SessionHelper.logout(context);

                        CancelTicketActivity.this.finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Asks before leaving the app. Yes finishes this activity and then calls moveTaskToBack(true),
     * which sends the whole task to the background instead of returning to an earlier screen.
     */
    public void showExitDialog() {
        AlertDialog.Builder alertD = new AlertDialog.Builder(CancelTicketActivity.this);
        alertD.setMessage(R.string.exit_confirm_text);
        alertD.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CancelTicketActivity.this.finish();
                moveTaskToBack(true);
            }
        });

        alertD.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertD.create();
        alert.show();
    }//showExitDialog


    /**
     * Fetches the cancellable tickets and fills the list, or shows a dialog. Both arguments are
     * trimmed before sending, so a null usercode or token throws inside the try below. That lands
     * in the outer Throwable catch, which closes the spinner and shows the server error dialog.
     */
    public void loadCancelTickets(String usercode,String token){

        // These texts are read once into finals so the anonymous response, error and body
        // callbacks can build their messages from them.
        final String server_exception_text = getResources().getString(R.string.server_exception_text);
        final String session_timeout_common = getResources().getString(R.string.session_timeout_common);
        final String appExceptionText = getResources().getString(R.string.app_exception_text);


        // When this check fails, no progress dialog is created and no request is queued;
        // ConnectionErrorHandler shows the message instead.
        if(ConnectionUtil.isNetworkAvailable(context)) {

            // The spinner cannot be dismissed by the user. It stays until the response listener,
            // the error listener or the outer catch closes it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {



                final String requestBody = "usercode=" + usercode.trim() + "&&token=" + token.trim();

                // POSTs to service_path plus "/tktforcancel". Volley delivers the reply to one of
                // the two listeners below on the main thread, so they can touch views directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, (getResources().getString(R.string.service_path)+ "/tktforcancel"),

                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing first means every branch below, including parse failures,
                        // leaves the spinner closed.
                        progressDialog.dismiss();

                        String responseResultString = "";
                        try {

                            // The reply arrives wrapped in an XML string element. These
                            // replacements remove the declaration with the opening tag, and then
                            // any bare string tags, leaving only the payload. For example,
                            // "<string>N</string>" becomes "N".
                            responseResultString = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                    "<string xmlns=\"http://tempuri.org/\">", "");
                            responseResultString = responseResultString.replace("<string>", "");
                            responseResultString = responseResultString.replace("</string>", "");


                            // Cut xml tag from String  then retrieve string value;
                            Log.d("Cancel_Ticket_API", "Response in cancelTicketList > " + responseResultString);

                            // Status texts are compared after trimming and ignoring case. "0"
                            // means a server exception, "1" means the session timed out, and "N"
                            // means no tickets. Any other text is treated as a JSON array, and the
                            // trailing dots on each message differ per branch.
                            if(responseResultString.trim().equalsIgnoreCase("0")){
                                showDialogThenDashboard("Sorry", server_exception_text+".");
                             }
                            else if(responseResultString.trim().equalsIgnoreCase("1")){
                                showDialogThenDashboard("Sorry", session_timeout_common+"..");
                            }
                            else if(responseResultString.trim().equalsIgnoreCase("N")){
                                // The list is left without an adapter here, and the second heading
                                // is hidden so only the no-record view shows.
                                noRecordLayout.setVisibility(View.VISIBLE);
                                secondHeadingLayout.setVisibility(View.GONE);

                            }else {

                                /**
                                 * get array of tickets
                                 * */
                                JSONArray ticketsArray = new JSONArray(responseResultString);


                                // An empty array such as "[]" shows the no-record view and a toast
                                // but, unlike the "N" branch, leaves the second heading visible. A
                                // payload that is not a JSON array throws in the constructor above
                                // and reaches the Throwable catch at the end.
                                if (ticketsArray.length() < 1) {

                                    noRecordLayout.setVisibility(View.VISIBLE);
                                    Toast.makeText(context, "No Data", Toast.LENGTH_SHORT).show();

                                } else {

                                    // Each array element becomes one BookingInfo. getString throws
                                    // JSONException when a key is missing, and the catch below
                                    // handles that per element.
                                    List<BookingInfo> cancelTicketList = new ArrayList<BookingInfo>();
                                    for (int i = 0; i < ticketsArray.length(); i++) {
                                        String ticketNoObj = "";
                                        String journeyDateObj = "";
                                        String departureTimeObj = "";
                                        String arrivalTimeObj = "";
                                        String sourceObj = "";
                                        String destinationObj = "";
                                        String bookingdateTimeObj = "";
                                        String tripdateObj = "";
                                        String serviceCodeObj = "";
                                        String bussServiceTypeNameObj = "";


                                        // A JSONException here affects one element only: it shows
                                        // an error dialog, that element is not added, and the loop
                                        // moves on. Several bad elements therefore open several
                                        // dialogs.
                                        try{

                                            //Check if  json Data available then make json view visible
                                            topLayout.setVisibility(View.VISIBLE);

                                            JSONObject object = ticketsArray.getJSONObject(i);

                                            ticketNoObj = object.getString("TICKETNO");
                                            journeyDateObj = object.getString("JOURNEYDATE");
                                            departureTimeObj = object.getString("DEPARTURETIME");
                                            arrivalTimeObj = object.getString("ARRIVALTIME");
                                            sourceObj = object.getString("SOURCE");
                                            destinationObj = object.getString("DESTINATION");
                                            bookingdateTimeObj = object.getString("BOOKINGDATETIME");
                                            tripdateObj = object.getString("TRIPDATE");
                                            serviceCodeObj = object.getString("SERVICECODE");
                                            bussServiceTypeNameObj = object.getString("BUSSERVICETYPENAME");


                                            // The first ten characters are taken as yyyy-MM-dd and
                                            // rewritten as dd-MM-yyyy. A shorter value, or one
                                            // that does not parse, throws an exception other than
                                            // JSONException. That skips the per-element catch,
                                            // reaches the outer Throwable handler and abandons the
                                            // whole list.
                                            String bookingDate = bookingdateTimeObj.trim().substring(0, 10);

                                            SimpleDateFormat sdf_api = new SimpleDateFormat("yyyy-MM-dd");
                                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                                            bookingDate = format.format(sdf_api.parse(bookingDate));

                                            // Stays empty when the time part cannot be read
                                            String bookingTime = "";
                                            try {

                                                // The time is the text after the first "T". For
                                                // example, "14:05:00" is shown as "2:05 PM", with
                                                // the AM/PM text taken from the default locale.
                                                // parse(String) ignores anything after the seconds.
                                                // With no "T", the array index throws, the catch
                                                // swallows it, and the time stays empty.
                                                String bookingTimeRaw = bookingdateTimeObj.split("T")[1];
                                                SimpleDateFormat sdfInput = new SimpleDateFormat("HH:mm:ss");
                                                SimpleDateFormat sdfOutput = new SimpleDateFormat("h:mm a");
                                                bookingTime = sdfOutput.format(sdfInput.parse(bookingTimeRaw));

                                            } catch (Exception e) {

                                            }

                                            // The shown booking value is the date, a space and the
                                            // time. When the time could not be read, the value
                                            // ends with a trailing space.
                                            cancelTicketList.add(new BookingInfo(ticketNoObj, journeyDateObj, departureTimeObj, arrivalTimeObj,
                                                    sourceObj, destinationObj, (bookingDate + " " + bookingTime), tripdateObj, serviceCodeObj,
                                                    bussServiceTypeNameObj));


                                        }   //try
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            showDialogThenDashboard("Sorry", appExceptionText);
                                        }//catch

                                    }//for

                                    // The adapter is set even when every element failed, so the
                                    // list then shows no rows.
                                    CancelTicketAdapter adapter = new CancelTicketAdapter(cancelTicketList, getApplicationContext());

                                    // Binds the Adapter to the ListView
                                    ticketListView.setAdapter(adapter);

                                    // The array was non-empty to get here, so this list is empty
                                    // only if every element failed its JSON reads. In that case
                                    // the toast and the dashboard come on top of the error dialogs
                                    // already shown.
                                    if (cancelTicketList.isEmpty()) {

                                        Toast.makeText(getApplicationContext(), "No ticket available for cancellation.", Toast.LENGTH_LONG).show();

                                        // This activity is not finished, so it stays on the back
                                        // stack beneath the dashboard.
                                        Intent i = new Intent(CancelTicketActivity.this, DashboardSideMenuActivity.class);
                                        startActivity(i);
                                    }


                                }//else

                            }//else

                        }
                        catch (Throwable t) {
                            // This catch covers a non-array payload, a date or substring failure,
                            // and any other throw in the parsing path. It logs the raw response
                            // before any stripping and shows the server error text with four dots.
                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                            showDialogThenDashboard("Sorry", server_exception_text+"....");
                        }




                    }//onResponse
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each Volley failure type gets its own suffix after the server error
                        // text, and timeout and no-connection share one. NoConnectionError is a
                        // subclass of NetworkError in Volley, so it must be tested before
                        // NetworkError to get its own branch.
                        Log.e("VOLLEY", error.toString());

                        progressDialog.dismiss();

                        if (error instanceof TimeoutError) {
                            showDialogThenDashboard("Sorry", server_exception_text+"Connection timeout. !");
                        } else if (error instanceof NoConnectionError) {
                            showDialogThenDashboard("Sorry", server_exception_text+"Connection timeout. !");
                        } else if (error instanceof AuthFailureError) {
                            showDialogThenDashboard("Sorry", server_exception_text+"Autorization Failure. !");
                        } else if (error instanceof ServerError) {
                            showDialogThenDashboard("Sorry", server_exception_text+"Server Error !");

                        } else if (error instanceof NetworkError) {
                            showDialogThenDashboard("Sorry", server_exception_text+"Network Error. !");

                        } else {
                            showDialogThenDashboard("Sorry", server_exception_text+"Error !");
                        }
                    }//onErrorResponse
                }) {

                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf(
                                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                                    requestBody, "utf-8");
                            showDialogThenDashboard("Sorry", appExceptionText);
                            return null;
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();

                        String creds = getResources().getString(R.string.credentialService);
                        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                        headers.put("Authorization", auth);

                        return headers;
                    }

                };//  StringRequest

                // Allows 50000 ms and one retry. Volley adds timeout times the multiplier on each
                // retry, so with 1.0 the retry waits 100000 ms, and the user may wait about 150
                // seconds before the timeout dialog.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                // Adding the string request to the queue
                RequestQueue requestQueue = Volley.newRequestQueue(this);

                requestQueue.add(stringRequest);

            }//try

            catch (Throwable t) {
                // Reached only by failures before or while queuing, such as a null argument at the
                // trim calls. Network and parse errors go to the listeners instead.
                progressDialog.dismiss();
                t.printStackTrace();
                showDialogThenDashboard("Sorry", server_exception_text+" !!");
            }//catch

        }//if connectivity
        else {
            ConnectionErrorHandler.showConnectionError(this);


        }



    }//loadCancelTickets


    /**
     * Shows a dialog that cannot be cancelled, with a single Ok button that opens the dashboard.
     * This activity is not finished, so Back can return to it.
     */
    public void showDialogThenDashboard(String title,String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(CancelTicketActivity.this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent intent = new Intent(CancelTicketActivity.this,DashboardSideMenuActivity.class);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }//showDialogThenDashboard

    /*
    * Show Dialog When Login Session Has Expired or TimeOut
    * */
    public void showLoginExpiredDialog(String title,String message) {

        // Unlike showDialogThenDashboard, Ok here opens GuestMobileNoGetActivity and finishes this
        // activity, so Back does not return to an unusable screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(CancelTicketActivity.this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent intent = new Intent(CancelTicketActivity.this,GuestMobileNoGetActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }//showLoginExpiredDialog



    /**
     * Checks connectivity before acting on any item. Offline, it shows a notice and returns
     * without closing the drawer. Online, it opens the chosen screen, goes through
     * navigator.authenticate for the screens that use it (including this one), or shows the logout
     * or exit confirmation; ids that match nothing just close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if(!ConnectionUtil.isNetworkAvailable(context)){

            AlertDialog.Builder alertD = new AlertDialog.Builder(CancelTicketActivity.this);
            alertD.setMessage(R.string.checkConnectivity_text);
            alertD.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertD.create();
            alert.show();
            return true;

        } else {

            Intent i;
            if (id == R.id.nav_dashboard) {
                // Only the dashboard entry clears the booking preferences, and it does so before
                // starting the dashboard.
                ConnectionUtil.clearBookingPreferences(getApplicationContext());
                i = new Intent(this, DashboardSideMenuActivity.class);
                startActivity(i);


            } else if (id == R.id.nav_refund) {
                navigator.authenticate(RefundTicketActivity.class);

            } else if (id == R.id.nav_cancellation) {
                navigator.authenticate(CancelTicketActivity.class);

            } else if (id == R.id.nav_history) {
                navigator.authenticate(HistoryActivity.class);

            } else if (id == R.id.nav_grievance) {
                navigator.authenticate(ComplaintActivity.class);

            } else if (id == R.id.nav_grievance_list) {
                navigator.authenticate(ComplaintStatusActivity.class);

            } else if (id == R.id.nav_TrackBus) {
                navigator.authenticate(TrackBusActivity.class);

            } else if (id == R.id.nav_contact) {
                i = new Intent(this, ContactUsActivity.class);
                startActivity(i);

            } else if (id == R.id.nav_Logout) {

                showLogoutDialog();

            } else if (id == R.id.nav_quit) {


                showExitDialog();

            }



        }//else


        // Reached only on the online path, since the offline branch returns early with the drawer
        // still open.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }// onNavigationItemSelected


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer shut does it do the default back
        // action.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: the login check comes first, then view lookup and listener wiring, and
     * loadCancelTickets comes last so the layouts it changes already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_ticket);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Ticket Cancellation");

        // A stored user id of "0" is treated as an expired login. The dialog is shown and onCreate
        // returns before any view lookup or network request.
        String user_id = SessionHelper.getUserId(this);
        /*
        * WHEN LOGIN HAS EXPIRED
        * */
        if (user_id.equalsIgnoreCase("0")){

            showLoginExpiredDialog("Login Expire !","Sorry for inconvenience. you required to login again. " +
                    "If you face this problem again and again than feel free to contact Helpline.");
            return;
        }//if user not found

        topLayout = (LinearLayout) findViewById(R.id.LLtop);

        // This must be assigned before setNavigationItemSelectedListener, because drawer clicks
        // call authenticate on it.
        navigator = new SessionHelper(CancelTicketActivity.this);
        // The token defaults to null when "bookingToken" is absent. loadCancelTickets then throws
        // at trim and shows the server error dialog instead of sending a request.
        String token = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE).getString("bookingToken", null);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The user id is written into the text view of the first navigation header.
        View hView =  navigationView.getHeaderView(0);
        TextView nav_user = (TextView)hView.findViewById(R.id.textViewDashUserId);
        nav_user.setText(user_id);



        navigationView.setNavigationItemSelectedListener(this);

        noRecordLayout = (LinearLayout) findViewById(R.id.llNoRecord);
        secondHeadingLayout = (LinearLayout) findViewById(R.id.ll_secondHeading);

        // The no-record view stays hidden until the server reply says there are no tickets.
        noRecordLayout.setVisibility(View.GONE);

        ticketListView = (ListView) findViewById(R.id.listViewCancelTicket);
        // Reads the values from the tapped row's text views, not from the list data, so the extras
        // carry exactly what the adapter displayed, trimmed. Renaming a key changes what the
        // started screen receives.
        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                TextView TextViewticketNumber = (TextView) view.findViewById(R.id.TextViewTicketNumber);
                TextView TextViewjourneyDate = (TextView) view.findViewById(R.id.TextViewJourneyDate);
                TextView TextViewBusType = (TextView) view.findViewById(R.id.TextViewBusType);
                TextView TextViewDeparture = (TextView) view.findViewById(R.id.TextViewDeparture);
                TextView TextViewArrival = (TextView) view.findViewById(R.id.TextViewArrival);
                TextView TextViewSourceDestination = (TextView) view.findViewById(R.id.TextViewSourceDestination);
                TextView TextViewBookingDate = (TextView) view.findViewById(R.id.TextViewBookingDate);

                Intent i = new Intent(CancelTicketActivity.this, CancelTicketSeatsActivity.class);
                i.putExtra("STRING_ticketNumber", TextViewticketNumber.getText().toString().trim());
                i.putExtra("STRING_journeyDate", TextViewjourneyDate.getText().toString().trim());
                i.putExtra("STRING_busType", TextViewBusType.getText().toString().trim());
                i.putExtra("STRING_departure", TextViewDeparture.getText().toString().trim());
                i.putExtra("STRING_arrival", TextViewArrival.getText().toString().trim());
                i.putExtra("STRING_sourceDestination", TextViewSourceDestination.getText().toString().trim());
                i.putExtra("STRING_bookingDate", TextViewBookingDate.getText().toString().trim());

                startActivity(i);
            }
        });




        /**
         * call load cancels tickets
         * */
        loadCancelTickets(user_id,token);

    }//onCreate

    /**
     * Inflates the cancel_ticket menu, which provides the policy and home actions handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancel_ticket, menu);
        return true;
    }

    /**
     * The policy action opens the popup and home opens the dashboard without finishing this
     * screen. Other ids fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_cancellationPolicy) {
            showCancellationPolicy();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            Intent intent = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected

    /**
     * An inner (non-static) class, so it can reach this activity's resources and application
     * context when answering the page's authentication challenge.
     */
    public class CancellationPolicyPopup {


        /**
         * Shows targetUrl in a dialog without a title, using a WebView and a close button. The
         * given activity is only used to build the dialog.
         */
        public void showPage(final Activity activity, String targetUrl) {
            // custom dialog
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_popup_common);


            final WebView webView = (WebView) dialog.findViewById(R.id.webviewTC);

            Button closePopUp = (Button) dialog.findViewById(R.id.btnClose);


            // if button is clicked, close the custom dialog
            closePopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            try {
                webView.getSettings().setJavaScriptEnabled(true);
                // Setting a WebViewClient keeps navigation inside this view. Its override answers
                // any HTTP authentication request with the user name and password resources.
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onReceivedHttpAuthRequest(WebView view,  HttpAuthHandler handler, String host, String realm) {
                        // Answer the page's basic auth challenge with the app's credentials
                        handler.proceed(getResources().getString(R.string.credentialUserName), getResources().getString(R.string.credentialPassword));
                    }
                });

                webView.loadUrl(targetUrl);
            }
            catch(Exception ex){
                // A setup failure only shows a toast; the dialog is still shown below, with
                // whatever the WebView managed to load.
                Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();

            }
            dialog.show();
        }
    }//class CancellationPolicyPopup


}//class CancelTicketActivity
