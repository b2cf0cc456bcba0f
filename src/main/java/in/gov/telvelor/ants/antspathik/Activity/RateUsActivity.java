/*
 * Shows one bus ticket's details and lets the signed-in user rate three aspects of it (online
 * booking, bus conductor, bus), then posts the ratings to a web service. onCreate gathers the user
 * id, a stored booking token, the device id and the ticket extras, and captures them in the submit
 * button's listener. That listener validates the three ratings and their feedback text and then
 * calls submitFeedback. submitFeedback sends one Volley POST, reads a one-character status from
 * the XML-wrapped reply and shows either the thanks dialog or an error alert. Every result
 * dialog's Ok button, the drawer's rating item and the toolbar back action all call
 * sessionHelper.authenticate with RateUsTicketsActivity.class.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.hsalf.smilerating.SmileRating;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as its own navigation-drawer listener, so drawer clicks arrive at
 * onNavigationItemSelected below.
 */
public class RateUsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Each rating widget is paired with the EditText declared on the next line; the pair is wired
     * in onCreate and read only when Submit is clicked.
     */
    SmileRating ratingConductor,ratingBus,ratingBooking;
    EditText editTextBooking,editTextConductor,editTextBus;
    private Button btnSubmit;
    SessionHelper sessionHelper;
    /**
     * Same object as this, kept in a field so anonymous listeners and the network check can reach
     * the activity as a Context.
     */
    final Context context = this;



    /**
     * Returns Settings.Secure.ANDROID_ID only while READ_PHONE_STATE is granted and null
     * otherwise; onCreate passes the result to submitFeedback as the imei field.
     */
    private String getAndroidDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return android_id;

        }
        return null;

    }


    /**
     * On Yes, clears the session through SessionHelper.logout and then finishes this activity; No
     * only closes the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        alertBuilder.setPositiveButton("Yes! Logout Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionHelper.logout(context);
                        finish();
                    }
                });
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

    }




    /**
     * On Yes, finishes this activity and moves its whole task to the background; No only closes
     * the dialog.
     */
    public void showExitDialog() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(R.string.exit_confirm_text);
        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                moveTaskToBack(true);
            }
        });
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();

    }


    /**
     * Used for every server outcome except success. The only button is Ok, and it calls
     * sessionHelper.authenticate with RateUsTicketsActivity.class.
     */
    public void showAlert(String title,String msg){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RateUsActivity.this);

        alertBuilder.setTitle(title);
        // The dialog is not cancelable, so Back or an outside tap cannot close it; Ok is the only
        // way out.
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(msg).setCancelable(false)
                .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        sessionHelper.authenticate(RateUsTicketsActivity.class);
                    }
                });

        AlertDialog alert = alertBuilder.create();

        alert.show();
    }


    /**
     * Every argument is a string, and the three rates are already checked by the submit listener.
     * Order: read the message texts, check the network, show the progress dialog, build the body,
     * queue one POST. Exactly one Volley callback then handles the outcome.
     */
    public void submitFeedback(final String userId,final String ticketNumber,final String bookingRate,final String conductorRate,final String busRate,
                               final String bookingFeedback,final String conductorFeedback,final String busFeedback,final String imei,final String token)
    {
        // Read here so the callbacks can use them. The suffix tells the paths apart: "." for reply
        // 0, ".." for reply 1, "...." for a parse failure, " !!" for a failure while building, and
        // " <message> !" for a Volley error.
        final String serverErrorText = getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutText = getResources().getString(R.string.session_timeout_common);
        final String appErrorText = getResources().getString(R.string.app_exception_text);
        final String commonErrorText = getResources().getString(R.string.common_exception);

        // Returns before the progress dialog is created, so on this path there is nothing to
        // dismiss.
        if (!ConnectionUtil.isNetworkAvailable(this.context)) {
            ConnectionErrorHandler.showConnectionError(this.context);
            return;
        }
        // The progress dialog is not cancelable, so the success listener, the error listener and
        // the outer catch each dismiss it themselves.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {

            // The body is a form-style string joined with "&&" rather than "&", and the server
            // reads it in that form; the typed feedback is URL-encoded. Every field except imei is
            // trimmed, so a null userId, ticket number or token throws here and lands in the outer
            // catch, which shows
            // serverErrorText plus " !!". A null imei is sent as the literal text "null".
            final	String data = "userId=" + userId.trim() + "&&tktNo=" + ticketNumber.trim()+
                    "&&bookingRate=" + bookingRate.trim()+"&&conductorRate=" + conductorRate.trim()+"&&busRate=" + busRate.trim()+
                    "&&bookingFeedback=" + URLEncoder.encode(bookingFeedback.trim(), "utf-8")+"&&conductorFeedback=" + URLEncoder.encode(conductorFeedback.trim(), "utf-8")
                    +"&&busFeedback=" + URLEncoder.encode(busFeedback.trim(), "utf-8")
                    +"&&IMEI=" + imei +"&&token=" + token.trim();

            // A new request queue is created on every submission.
            RequestQueue reqQueue = Volley.newRequestQueue(RateUsActivity.this);
            // The endpoint is the service_path string resource followed by "/setFeedback".
            String feedbackUrl = getResources().getString(R.string.service_path) + "/setFeedback";  //path of webservice
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    feedbackUrl, new Response.Listener<String>() {

                @Override
                @SuppressLint("LongLogTag")
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try { //parsing of xml webservice response
                        // Removes the XML declaration and the opening string element, including
                        // the exact "\r\n" between them, plus the closing tag. Example: a wrapped
                        // "Y" becomes "Y". If the wrapper arrives in any other form, the text
                        // stays in place and the reply reaches the final else branch.
                        String res = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
                        res = res.replace("</string>", "");
                        Log.d("Response in saveRateingDetail > ", res);
                        // Replies are compared after trimming and without regard to case. "0"
                        // means a server error, "1" means the session has timed out, "Y" means the
                        // rating was saved, and anything else gets the common error text.
                        if (res.trim().equalsIgnoreCase("0")) {
                            showAlert("Sorry", serverErrorText + ".");
                        } else if (res.trim().equalsIgnoreCase("1")) {
                            showAlert("Sorry", sessionTimeoutText + "..");
                        } else if (res.trim().equalsIgnoreCase("Y")) {  //rating saved successfully
                            showThanksDialog();
                        } else {
                            showAlert("Sorry", commonErrorText);
                        }

                    } catch (Throwable e1) {
                        // Catches any Throwable raised while handling the reply and reports it
                        // with the four-dot server error text.
                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                        showAlert("Sorry", serverErrorText + "....");
                    }
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The order of the checks matters: in Volley, NoConnectionError is a
                            // subclass of NetworkError, so it must be tested first. TimeoutError
                            // and NoConnectionError both produce "Connection timeout.". Error
                            // types not listed leave message empty.
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = "";
                            if (error instanceof TimeoutError ) {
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

                            // The toast shows the short message and the alert shows it again.
                            // Example: a timeout gives serverErrorText + " Connection timeout. !".
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            showAlert("Sorry", serverErrorText + " "+ message+" !");
                        }
                    }) {

                // Charset used to turn the body string into bytes.
                private static final String PROTOCOL_CHARSET = "utf-8";

                @Override
                public byte[] getBody()  {
                    try {

                        return data == null ? null : data.getBytes(PROTOCOL_CHARSET);
                    } catch (UnsupportedEncodingException uee) {
                        // If the charset is unsupported, the failure is logged, an alert is shown
                        // and a null body is returned.
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", data, PROTOCOL_CHARSET);
                        showAlert("Sorry",appErrorText);
                        return null;
                    }
                }


                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap <String, String>();
                    String creds = getResources().getString(R.string.credentialService);
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    map.put("Authorization", auth);
                    return map;
                }

            };

            // Timeout in milliseconds. DefaultRetryPolicy allows one retry, and its timeout grows
            // by current × multiplier: 50000 + 50000 × 1.0 = 100000 ms for the second attempt.
            int socketTimeout = 50000;//50 seconds
            strReq.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,1, 1.0f));

            // Adding request to request queue
            reqQueue.add(strReq);

        } catch (Throwable e) {
            // Reached when anything fails while building or queuing the request, for example the
            // body's string conversions.
            progressDialog.dismiss();
            e.printStackTrace();
            showAlert("Sorry",serverErrorText + " !!");

        }
    }

    /**
     * Shown only for the "Y" reply. Like showAlert, it cannot be cancelled, and Ok makes the same
     * authenticate call.
     */
    public void showThanksDialog(){

        AlertDialog. Builder alertBuilder = new AlertDialog.Builder(RateUsActivity.this);
        alertBuilder.setTitle("Thanks");
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage("Rating has been done.").setCancelable(false)
                .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        sessionHelper.authenticate(RateUsTicketsActivity.class);
                    }
                });

        AlertDialog alert = alertBuilder.create();

        alert.show();


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

       if (id == R.id.nav_rating) {
            sessionHelper.authenticate(RateUsTicketsActivity.class);

        }  else if (id == R.id.nav_logout) {
            showLogoutDialog();

        } else if (id == R.id.nav_quit) {
            showExitDialog();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below. sessionHelper must exist before
        // any listener that uses it can fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionHelper = new SessionHelper(this);

        // The token is read once here, so it may be null, and a null token
        // makes submitFeedback fail in the trim shown above.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);

        // Read once; the value is shown in the drawer header and captured by the submit listener.
        String userId = SessionHelper.getUserId(this);

        // Read from the "SharedPreferencesStation" file under key "bookingToken".
        String token = sharedPreferences.getString("bookingToken", null);
        //Code For add Navigation Bar

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // On API 24 and above, the flag-taking overload of Html.fromHtml is used, and on older
        // versions the single-argument one. The input is plain text, so both give the same title.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setTitle(Html.fromHtml("Rate Us", Html.FROM_HTML_MODE_COMPACT));
        } else {
            setTitle(Html.fromHtml("Rate Us"));
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Index 0 is the first header view of the navigation drawer, which holds the user id
        // TextView.
        View hView =  navigationView.getHeaderView(0);

        TextView textViewUserId = (TextView)hView.findViewById(R.id.textViewDashUserId);
        //code to set the cardview user name
        textViewUserId.setText(userId);

        navigationView.setNavigationItemSelectedListener(this);

        //For check the Phone IMEI no. Code started
        int permissionCheckPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // The permission request is asynchronous and its result is not handled here. On a first
        // launch, getAndroidDeviceId below still sees the permission as denied and returns null.
        if (permissionCheckPhoneState != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; this activity does not override onRequestPermissionsResult, so the
            // answer is not acted on here.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
        }
        TelephonyManager TelephonyMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        //For IMEI no
        final String imei = getAndroidDeviceId();
        // The device id is read once and captured as a final value. A permission granted later
        // does not change it until onCreate runs again.
        Log.d("Rate_US_Act","IMEIno >"+imei);


        String ticketNumber = null;
        String journeyDate = null;
        String busType = null;
        String departure = null;
        String arrival = null;
        String sourceDestination = null;
        String bookingDate = null;

        Bundle extras = getIntent().getExtras();
        // With no extras, the ticket fields stay null. Example: the journey date view then shows
        // "null null", because both null values are joined as text.
        if (extras == null) {
            ticketNumber = null;
            journeyDate = null;
            busType = null;
            departure = null;
            sourceDestination = null;
        } else {

            // Each field is read by its own "STRING_" key; a key that is missing gives null.
            ticketNumber= extras.getString("STRING_ticketNumber");
            journeyDate= extras.getString("STRING_journeyDate");
            busType= extras.getString("STRING_busType");
            departure= extras.getString("STRING_departure");
            arrival= extras.getString("STRING_arrival");
            sourceDestination= extras.getString("STRING_sourceDestination");
            bookingDate= extras.getString("STRING_bookingDate");

        }
        TextView textViewTicketNumber = (TextView)findViewById(R.id.TextViewTicketNumber);
        TextView textViewJourneyDate  = (TextView)findViewById(R.id.TextViewJourneyDate);
        TextView textViewBusType  = (TextView)findViewById(R.id.TextViewBusType);
        TextView textViewSource  = (TextView)findViewById(R.id.TextViewSourceDestination);

        // setText(null) leaves the TextView empty.
        textViewTicketNumber.setText(ticketNumber);
        textViewJourneyDate.setText(journeyDate +" "+departure);
        textViewBusType.setText(busType);
        textViewSource.setText(sourceDestination);


        btnSubmit = (Button) findViewById(R.id.btn_Submit);

        ratingBooking = (SmileRating) findViewById(R.id.ratingBooking);
        editTextBooking = (EditText) findViewById(R.id.editTextRatingBooking);
        // Any change of selection clears the booking feedback box. BAD and TERRIBLE show the box
        // and GOOD, OKAY and GREAT hide it, so old text never carries over to a new rating. The
        // reselected flag is ignored.
        ratingBooking.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {

            @Override
            public void onSmileySelected(int smiley, boolean reselected) {

                switch (smiley) {

                    case SmileRating.BAD :
                        editTextBooking.setText("");
                        editTextBooking.setVisibility(View.VISIBLE);
                        break;

                    case SmileRating.GOOD :
                        editTextBooking.setText("");
                        editTextBooking.setVisibility(View.GONE);
                        break;

                    case SmileRating.GREAT :
                        editTextBooking.setText("");
                        editTextBooking.setVisibility(View.GONE);
                        break;

                    case SmileRating.OKAY :
                        editTextBooking.setText("");
                        editTextBooking.setVisibility(View.GONE);
                        break;

                    case SmileRating.TERRIBLE :
                        editTextBooking.setText("");
                        editTextBooking.setVisibility(View.VISIBLE);
                        break;

                }


            }
        });

        // Same show-or-hide logic as the booking widget, applied to the conductor feedback box.
        ratingConductor = (SmileRating) findViewById(R.id.ratingConductor);
        editTextConductor = (EditText) findViewById(R.id.editTextRatingConductor);
        ratingConductor.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {

            @Override
            public void onSmileySelected(int smiley, boolean reselected) {

                switch (smiley) {

                    case SmileRating.BAD :
                        editTextConductor.setText("");
                        editTextConductor.setVisibility(View.VISIBLE);
                        break;

                    case SmileRating.GOOD :
                        editTextConductor.setText("");
                        editTextConductor.setVisibility(View.GONE);
                        break;

                    case SmileRating.GREAT :
                        editTextConductor.setText("");
                        editTextConductor.setVisibility(View.GONE);
                        break;

                    case SmileRating.OKAY :
                        editTextConductor.setText("");
                        editTextConductor.setVisibility(View.GONE);
                        break;

                    case SmileRating.TERRIBLE :
                        editTextConductor.setText("");
                        editTextConductor.setVisibility(View.VISIBLE);
                        break;

                }


            }
        });


        // Same show-or-hide logic as the booking widget, applied to the bus feedback box.
        ratingBus = (SmileRating) findViewById(R.id.ratingBus);
        editTextBus = (EditText) findViewById(R.id.editTextRatingBus);
        ratingBus.setOnSmileySelectionListener(new SmileRating.OnSmileySelectionListener() {

            @Override
            public void onSmileySelected(int smiley, boolean reselected) {

                switch (smiley) {

                    case SmileRating.BAD :
                        editTextBus.setText("");
                        editTextBus.setVisibility(View.VISIBLE);
                        break;

                    case SmileRating.GOOD :
                        editTextBus.setText("");
                        editTextBus.setVisibility(View.GONE);
                        break;

                    case SmileRating.GREAT :
                        editTextBus.setText("");
                        editTextBus.setVisibility(View.GONE);
                        break;

                    case SmileRating.OKAY :
                        editTextBus.setText("");
                        editTextBus.setVisibility(View.GONE);
                        break;

                    case SmileRating.TERRIBLE :
                        editTextBus.setText("");
                        editTextBus.setVisibility(View.VISIBLE);
                        break;

                }


            }
        });




        // ticketNumber is assigned more than once above, so it is not effectively final. This copy
        // is what the anonymous listener can capture.
        final String finalTicketNumber = ticketNumber;
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The feedback strings start as a single space. Any rating of 3 or more keeps that
                // space, and submitFeedback trims it to an empty value.
                String bookingRate="";
                String conductorRate="";
                String busRate="";
                String bookingFeedback=" ";
                String conductorFeedback=" ";
                String busFeedback=" ";

                // A rating of 0 means nothing is selected, and submission stops. Ratings 1 and 2
                // need at least 10 characters of trimmed feedback. Example: a 2 with "bus late" (8
                // characters) shows a toast and stops. The checks run booking, then conductor,
                // then bus, and the first failure ends the click.
                int bookingRating = ratingBooking.getRating();

                if (bookingRating == 0) {
                    Toast.makeText(getApplicationContext(),"Please give rate for " + "Online Booking", Toast.LENGTH_SHORT).show();
                    return;
                } else if (bookingRating < 3){

                    if (editTextBooking.getText().toString().trim().length() < 10) {
                        Toast.makeText(getApplicationContext(), "Please enter your feedback for "+"Online Booking", Toast.LENGTH_SHORT).show();
                        return;
                    }else {

                        bookingFeedback = editTextBooking.getText().toString().trim();
                    }

                }

                // Same rule as the booking check: 0 stops, and below 3 needs at least 10 trimmed
                // characters of conductor feedback.
                int conductorRating = ratingConductor.getRating();

                if (conductorRating == 0) {
                    Toast.makeText(getApplicationContext(),"Please give rate for " + "Bus Conductor", Toast.LENGTH_SHORT).show();
                    return;
                } else if (conductorRating < 3){

                    if (editTextConductor.getText().toString().trim().length() < 10) {
                        Toast.makeText(getApplicationContext(), "Please enter your feedback for "+"Bus Conductor", Toast.LENGTH_SHORT).show();
                        return;
                    }else {

                        conductorFeedback = editTextConductor.getText().toString().trim();
                    }

                }

                // Same rule as the booking check, applied to the bus rating and its feedback box.
                int busRating = ratingBus.getRating();

                if (busRating == 0) {
                    Toast.makeText(getApplicationContext(),"Please give rate for " + "Bus", Toast.LENGTH_SHORT).show();
                    return;
                }else if (busRating < 3){

                    if (editTextBus.getText().toString().trim().length() < 10) {
                        Toast.makeText(getApplicationContext(), "Please enter your feedback for "+"Bus", Toast.LENGTH_SHORT).show();
                        return;
                    }else {

                        busFeedback = editTextBus.getText().toString().trim();
                    }

                }



                // Ratings are sent as decimal text, for example 4 becomes "4".
                bookingRate = String.valueOf(bookingRating);
                conductorRate =  String.valueOf(conductorRating);
                busRate = String.valueOf(busRating);

                // userId, token and imei are the values captured once in onCreate, not re-read at
                // click time.
                submitFeedback(userId,finalTicketNumber,bookingRate,conductorRate,busRate,bookingFeedback,conductorFeedback,busFeedback,imei,token);

            }
        });


    }

    /**
     * Inflates the rate_us menu, which includes the action_back item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rate_us, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back item makes the same authenticate call as the drawer's rating item;
        // every other item goes to the superclass.
        if (id == R.id.action_back) {
            sessionHelper.authenticate(RateUsTicketsActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
