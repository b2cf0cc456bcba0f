/*
 * Shows one booked ticket. onCreate fills the header fields from the launching Intent's extras.
 * loadTicketDetails then posts the ticket number and a stored booking token to the ticketView
 * service and hands each returned passenger row to showPassenger, which reveals one of six
 * prepared passenger panels. Every request outcome other than a successful parse ends in
 * showMessageDialog, whose only button opens the dashboard. hideGuestLayouts must run before any
 * showPassenger call, because it assigns the six layout fields that showPassenger makes visible.
 * The navigation drawer sends each menu pick through SessionHelper, a plain Intent, or the logout
 * or exit dialog, and it only does so while the network is available.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the ticket screen and also acts as the navigation drawer's item listener,
 * set in onCreate.
 */
public class TicketViewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in onCreate; onNavigationItemSelected uses it to open the screens that go through
     * authenticate.
     */
    SessionHelper sessionHelper;
    /**
     * Lets the anonymous listeners below reach the activity, since inside them "this" is the
     * listener object.
     */
    final Context context = this;
    /**
     * The per-passenger TextViews are assigned lazily by showPassenger, so they stay null until
     * that panel is filled.
     */
    TextView guest1Name, guest1GenderAge, seatNo1, bookingStatus1;
    TextView guest2Name, guest2GenderAge, seatNo2, bookingStatus2;
    TextView guest3Name, guest3GenderAge, seatNo3, bookingStatus3;
    TextView guest4Name, guest4GenderAge, seatNo4, bookingStatus4;
    TextView guest5Name, guest5GenderAge, seatNo5, bookingStatus5;
    TextView guest6Name, guest6GenderAge, seatNo6, bookingStatus6;
    /**
     * Header TextViews bound in onCreate; sourceDestination is filled later from the service
     * response rather than from the extras.
     */
    TextView ticketNumber, journeyDate, busType, departure, arrival,sourceDestination, bookingDate;

    /**
     * Assigned only in hideGuestLayouts, which is why that method has to run before showPassenger
     * touches them.
     */
    LinearLayout guest1Layout, guest2Layout, guest3Layout, guest4Layout, guest5Layout, guest6Layout;

    /**
     * Asks for confirmation before ending the session; "No" just dismisses the dialog and leaves
     * the user on the ticket screen.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        alertDialogBuilder.setPositiveButton("Yes! Logout Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The session is cleared first, then this activity finishes, so nothing on
                        // this screen survives the logout.
                        SessionHelper.logout(context);
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * Confirms quitting; on "Yes" the activity finishes and its task is sent to the background
     * instead of being destroyed outright.
     */
    public void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.exit_confirm_text);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                        moveTaskToBack(true);

                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Fetches passenger rows for one ticket and fills the panels. The call is asynchronous: it
     * returns right after queueing, and the listeners later dismiss the progress dialog on every
     * path.
     */
    public void loadTicketDetails(final String ticketNumber, final String token) {
        // Messages are resolved up front so the listeners can append different suffixes, for
        // example "." for code 0, ".." for code 1, "...." for unparsable bodies and " !!" for
        // setup failures, which tells the paths apart on screen.
        final String serverErrorText = getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutText = getResources().getString(R.string.session_timeout_common);
        final String appErrorText = getResources().getString(R.string.app_exception_text);
        final String commonErrorText = getResources().getString(R.string.common_exception);
        // When offline, no dialog or request is created and only the shared connection error is
        // shown.
        if (ConnectionUtil.isNetworkAvailable(context)) {
            // The dialog is not cancelable, so the user waits until a listener or the outer catch
            // dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                // Builds the body from the trimmed ticket number and token joined with "&&token=".
                // A null ticket number or token throws here, and the outer catch reports it.
                final String requestBody = "tcktno=" + ticketNumber.trim() + "&&token=" + token.trim();
                // A new queue is created on each call rather than being shared across the
                // activity.
                RequestQueue queue = Volley.newRequestQueue(this);
                // Endpoint is the configured service_path resource with "/ticketView" appended.
                String url = getResources().getString(R.string.service_path) + "/ticketView";
                Request<String> request = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Dismissed first so that any message dialog raised below is not
                                // hidden behind the spinner.
                                progressDialog.dismiss();
                                try {
                                    // Strips the exact XML wrapper, including its \r\n, around the
                                    // payload. If the prefix differs in any way, the remaining
                                    // text fails JSON parsing and falls into the Throwable handler
                                    // below.
                                    String body = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
                                    body = body.replace("</string>", "");
                                    Log.d("Response is: ", body);
                                    // Single-token replies are status codes: "0" means a
                                    // server-side failure, "1" an expired session and "N" no
                                    // ticket data. Anything else is treated as a JSON array of
                                    // passenger rows.
                                    if (body.equalsIgnoreCase("0")) {
                                        showMessageDialog("Sorry", serverErrorText + ".");
                                    } else if (body.equalsIgnoreCase("1")) {
                                        showMessageDialog("Sorry", sessionTimeoutText + "..");
                                    } else if (body.equalsIgnoreCase("N")) {
                                        showMessageDialog("Please Check", "Ticket detail is not available" + "\n" + commonErrorText);
                                    } else {
                                        // The array can still be empty, as in "[]", which gets its
                                        // own "No Record found." message.
                                        JSONArray array = new JSONArray(body);
                                        if (array.length() < 1) {
                                            showMessageDialog("Sorry", "No Record found." + "\n" + commonErrorText);
                                        } else {
                                            // Row i fills panel i+1, so at most six rows appear;
                                            // showPassenger ignores rows past the sixth.
                                            for (int i = 0; i < array.length(); i++) {
                                                try {
                                                    JSONObject object = array.getJSONObject(i);
                                                    int seatNo = object.getInt("SEATNO");
                                                    String name = object.getString("PASSENGERNAME");
                                                    String gender = object.getString("GENDER");
                                                    String age = object.getString("AGE");
                                                    String source = object.getString("SOURCE");
                                                    String destination = object.getString("DESTINATION");
                                                    String status = object.getString("STATUS");
                                                    // A missing status, whether empty or the literal
                                                    // text "null", is shown as FAILED. For example, a
                                                    // row with SEATNO 12 and STATUS "null" becomes
                                                    // showPassenger(1, "12", ..., "FAILED") and appears
                                                    // in red.
                                                    if (TextUtils.isEmpty(status) || status.equalsIgnoreCase("null")) {
                                                        status = "FAILED";
                                                    }
                                                    // Every row overwrites this single TextView, so the
                                                    // last row's source and destination are what stay on
                                                    // screen.
                                                    sourceDestination.setText(source + " - " + destination);
                                                    // Name, gender, age and status are trimmed so padded
                                                    // service values do not shift the layout.
                                                    showPassenger(i + 1, String.valueOf(seatNo), name.trim(), gender.trim(), age.trim(), status.trim());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    showMessageDialog("Sorry", commonErrorText);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    // Any failure in parsing, including a JSONArray constructor
                                    // error, lands here with the raw, unstripped response logged.
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showMessageDialog("Sorry", serverErrorText + "....");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VOLLEY", error.toString());
                                progressDialog.dismiss();
                                // Maps the Volley error type to a short suffix. NoConnectionError
                                // is tested before NetworkError because it is a subclass of it, so
                                // both offline and timeout errors read as "Connection timeout.".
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
                                    message = "Something went wrong.";
                                }
                                // For example, a ServerError produces the server exception text
                                // followed by " Server Error !".
                                showMessageDialog("Sorry", serverErrorText + " " + message + " !");
                            }
                        }) {
                    // Volley sends these bytes as the POST body. The encoding failure branch is
                    // only reached if the platform lacks UTF-8.
                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            showMessageDialog("Sorry", appErrorText);
                            return null;
                        }
                    }

                    // Sends HTTP Basic credentials taken from the credentialService string
                    // resource with each request.
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        String creds = getResources().getString(R.string.credentialService);
                        // NO_WRAP keeps the Base64 output on one line; a line break inside the
                        // header value would corrupt the request.
                        String auth = "Basic "
                                + Base64.encodeToString(creds.getBytes(),
                                Base64.NO_WRAP);
                        params.put("Authorization", auth);
                        return params;
                    }

                };
                // Uses a 50-second initial timeout with Volley's default retry count and backoff
                // multiplier, so a slow service can keep the spinner up for well over 50 seconds
                // before the error listener runs.
                request.setRetryPolicy(new DefaultRetryPolicy(50000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            } catch (Throwable t) {
                // Catches failures while building or queueing the request, such as a null ticket
                // number or token, and the spinner is dismissed so it does not stay up forever.
                progressDialog.dismiss();
                t.printStackTrace();
                showMessageDialog("Sorry", serverErrorText + " !!");
            }
        } else {
            // The offline path delegates to the shared connection error handler instead of
            // showMessageDialog.
            ConnectionErrorHandler.showConnectionError(context);
        }
    }

    /**
     * Binds all six passenger panels and hides them, so only panels that showPassenger later fills
     * become visible.
     */
    public void hideGuestLayouts() {
        guest1Layout = (LinearLayout) findViewById(R.id.llGuest1);
        guest2Layout = (LinearLayout) findViewById(R.id.llGuest2);
        guest3Layout = (LinearLayout) findViewById(R.id.llGuest3);
        guest4Layout = (LinearLayout) findViewById(R.id.llGuest4);
        guest5Layout = (LinearLayout) findViewById(R.id.llGuest5);
        guest6Layout = (LinearLayout) findViewById(R.id.llGuest6);
        guest1Layout.setVisibility(View.GONE);
        guest2Layout.setVisibility(View.GONE);
        guest3Layout.setVisibility(View.GONE);
        guest4Layout.setVisibility(View.GONE);
        guest5Layout.setVisibility(View.GONE);
        guest6Layout.setVisibility(View.GONE);
    }
    /**
     * Shared error dialog for the ticket request paths. It cannot be cancelled, and its only
     * button starts the dashboard, so every error here leads the user away from this screen.
     */
    public void showMessageDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        // The builder sets cancelable twice, first here and again in the chain below, with the
        // same value.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Starts the dashboard on top of this activity; this activity is not
                        // finished here.
                        Intent i = new Intent(TicketViewActivity.this,
                                DashboardSideMenuActivity.class);
                        startActivity(i);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * panelIndex is the 1-based panel index, while seatNumber is the seat shown to the user.
     * Values outside 1..6 are ignored. A status equal to CONFIRMED, in any case, is shown in dark
     * green and anything else in red. The TextViews are looked up on each call, so only the
     * layouts need to be prepared beforehand.
     */
    public void showPassenger(Integer panelIndex, String seatNumber, String name, String gender, String age, String status) {
        // Each branch repeats the same steps for its panel: bind its four TextViews, make its
        // layout visible, then set the text and the status colour.
        if (panelIndex == 1) {
            guest1Name = (TextView) findViewById(R.id.textViewGuest1Name);
            guest1GenderAge = (TextView) findViewById(R.id.textViewGuest1GenderAge);
            seatNo1 = (TextView) findViewById(R.id.textViewSeatNo1);
            bookingStatus1 = (TextView) findViewById(R.id.textViewBookingStatus1);
            // Uses the layout field assigned in hideGuestLayouts; if that method has not run, this
            // field is null.
            guest1Layout.setVisibility(View.VISIBLE);
            guest1Name.setText(name);
            // Gender and age are joined into one line, for example "M" and "34" become "M, 34
            // Years".
            guest1GenderAge.setText(gender + ", " + age + " Years");
            seatNo1.setText(seatNumber);
            bookingStatus1.setText(status);
            if (status.equalsIgnoreCase("CONFIRMED")) {
                // #006600 is dark green, used only for the CONFIRMED status; every other status
                // text gets Color.RED.
                bookingStatus1.setTextColor(Color.parseColor("#006600"));
            } else {
                bookingStatus1.setTextColor(Color.RED);

            }
        } else if (panelIndex == 2) {
            guest2Name = (TextView) findViewById(R.id.textViewGuest2Name);
            guest2GenderAge = (TextView) findViewById(R.id.textViewGuest2GenderAge);
            seatNo2 = (TextView) findViewById(R.id.textViewSeatNo2);
            bookingStatus2 = (TextView) findViewById(R.id.textViewBookingStatus2);
            guest2Layout.setVisibility(View.VISIBLE);
            guest2Name.setText(name);
            guest2GenderAge.setText(gender + ", " + age + " Years");
            seatNo2.setText(seatNumber);
            bookingStatus2.setText(status);
            if (status.equalsIgnoreCase("CONFIRMED")) {
                bookingStatus2.setTextColor(Color.parseColor("#006600"));
            } else {
                bookingStatus2.setTextColor(Color.RED);
            }
        } else if (panelIndex == 3) {
            guest3Name = (TextView) findViewById(R.id.textViewGuest3Name);
            guest3GenderAge = (TextView) findViewById(R.id.textViewGuest3GenderAge);
            seatNo3 = (TextView) findViewById(R.id.textViewSeatNo3);
            bookingStatus3 = (TextView) findViewById(R.id.textViewBookingStatus3);
            guest3Layout.setVisibility(View.VISIBLE);
            guest3Name.setText(name);
            guest3GenderAge.setText(gender + ", " + age + " Years");
            seatNo3.setText(seatNumber);
            bookingStatus3.setText(status);
            if (status.equalsIgnoreCase("CONFIRMED")) {
                bookingStatus3.setTextColor(Color.parseColor("#006600"));
            } else {
                bookingStatus3.setTextColor(Color.RED);
            }
        } else if (panelIndex == 4) {
            guest4Name = (TextView) findViewById(R.id.textViewGuest4Name);
            guest4GenderAge = (TextView) findViewById(R.id.textViewGuest4GenderAge);
            seatNo4 = (TextView) findViewById(R.id.textViewSeatNo4);
            bookingStatus4 = (TextView) findViewById(R.id.textViewBookingStatus4);
            guest4Layout.setVisibility(View.VISIBLE);
            guest4Name.setText(name);
            guest4GenderAge.setText(gender + ", " + age + " Years");
            seatNo4.setText(seatNumber);
            bookingStatus4.setText(status);
            if (status.equalsIgnoreCase("CONFIRMED")) {
                bookingStatus4.setTextColor(Color.parseColor("#006600"));
            } else {
                bookingStatus4.setTextColor(Color.RED);
            }
        } else if (panelIndex == 5) {
            guest5Name = (TextView) findViewById(R.id.textViewGuest5Name);
            guest5GenderAge = (TextView) findViewById(R.id.textViewGuest5GenderAge);
            seatNo5 = (TextView) findViewById(R.id.textViewSeatNo5);
            bookingStatus5 = (TextView) findViewById(R.id.textViewBookingStatus5);
            guest5Layout.setVisibility(View.VISIBLE);
            guest5Name.setText(name);
            guest5GenderAge.setText(gender + ", " + age + " Years");
            seatNo5.setText(seatNumber);
            bookingStatus5.setText(status);
            if (status.equalsIgnoreCase("CONFIRMED")) {
                bookingStatus5.setTextColor(Color.parseColor("#006600"));
            } else {
                bookingStatus5.setTextColor(Color.RED);
            }
        } else if (panelIndex == 6) {
            guest6Name = (TextView) findViewById(R.id.textViewGuest6Name);
            guest6GenderAge = (TextView) findViewById(R.id.textViewGuest6GenderAge);
            seatNo6 = (TextView) findViewById(R.id.textViewSeatNo6);
            bookingStatus6 = (TextView) findViewById(R.id.textViewBookingStatus6);
            guest6Layout.setVisibility(View.VISIBLE);
            guest6Name.setText(name);
            guest6GenderAge.setText(gender + ", " + age + " Years");
            seatNo6.setText(seatNumber);
            bookingStatus6.setText(status);
            if (status.equalsIgnoreCase("CONFIRMED")) {
                bookingStatus6.setTextColor(Color.parseColor("#006600"));
            } else {
                bookingStatus6.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Handles drawer menu picks. Online, it routes the pick and then closes the drawer; offline,
     * it only shows a connectivity dialog and leaves the drawer open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (ConnectionUtil.isNetworkAvailable(context)) {
            if (id == R.id.nav_dashboard) {
                // Booking preferences are cleared before going to the dashboard, so no partially
                // built booking is carried over.
                ConnectionUtil.clearBookingPreferences(getApplicationContext());
                intent = new Intent(this, DashboardSideMenuActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_refund) {
                // Every screen except the dashboard and the contact screen is opened by passing
                // its class to sessionHelper.authenticate rather than by a direct Intent.
                sessionHelper.authenticate(RefundTicketActivity.class);
            } else if (id == R.id.nav_cancellation) {
                sessionHelper.authenticate(CancelTicketActivity.class);
            } else if (id == R.id.nav_history) {
                sessionHelper.authenticate(HistoryActivity.class);
            } else if (id == R.id.nav_grievance) {
                sessionHelper.authenticate(ComplaintActivity.class);
            } else if (id == R.id.nav_grievance_list) {
                sessionHelper.authenticate(ComplaintStatusActivity.class);
            } else if (id == R.id.nav_TrackBus) {
                sessionHelper.authenticate(TrackBusActivity.class);
            } else if (id == R.id.nav_contact) {
                intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
            } else if (id == R.id.nav_Logout) {
                this.showLogoutDialog();
            } else if (id == R.id.nav_quit) {
                this.showExitDialog();
            }
        } else {
            // No menu action runs while offline, not even logout or quit.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.checkConnectivity_text);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Returns early, so the drawer-closing code below is skipped on this path.
            return true;
        }
        // Reached after any online pick, including ids that match no branch, so the drawer always
        // closes in that case.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer, and only a second press performs the normal back
     * navigation.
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
     * The suppression covers the older single-argument Html.fromHtml used below API 24.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must be created before any drawer item can be picked, because onNavigationItemSelected
        // dereferences it.
        this.sessionHelper = new SessionHelper(this);
        // The booking token is read from the "SharedPreferencesStation" preferences and is null
        // when it was never stored; a null token makes the request setup fail and show a dialog.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE);
        String userId = SessionHelper.getUserId(this);
        String bookingToken = preferences.getString("bookingToken", null);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // API 24 and above need the flag overload of fromHtml; older versions only have the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setTitle(Html.fromHtml("Booking History", Html.FROM_HTML_MODE_COMPACT));
        } else {
            setTitle(Html.fromHtml("Booking History"));
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The first header view holds the user id label shown at the top of the drawer.
        View hView = navigationView.getHeaderView(0);
        TextView nav_user = (TextView) hView.findViewById(R.id.textViewDashUserId);
        nav_user.setText(userId);
        navigationView.setNavigationItemSelectedListener(this);
        // Must run before loadTicketDetails below, so the panel fields exist when the response
        // arrives and showPassenger runs.
        hideGuestLayouts();
        String ticketNo = null, jourDate = null, busTyp = null, dept = null, arr = null, bookDate = null;
        // All header values come from "STRING_"-prefixed extras. Without extras, every value stays
        // null, the TextViews show empty text and the ticket request fails at setup.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ticketNo = extras.getString("STRING_ticketNumber");
            jourDate = extras.getString("STRING_journeyDate");
            busTyp = extras.getString("STRING_busType");
            dept = extras.getString("STRING_departure");
            arr = extras.getString("STRING_arrival");
            bookDate = extras.getString("STRING_bookingDate");
        }
        ticketNumber = (TextView) findViewById(R.id.TextViewTicketNumber);
        journeyDate = (TextView) findViewById(R.id.TextViewJourneyDate);
        busType = (TextView) findViewById(R.id.TextViewBusType);
        departure = (TextView) findViewById(R.id.TextViewDeparture);
        arrival = (TextView) findViewById(R.id.TextViewArrival);
        sourceDestination = (TextView) findViewById(R.id.TextViewSourceDestination);
        bookingDate = (TextView) findViewById(R.id.TextViewBookingDate);
        // These header fields show exactly what the launching screen passed, unchanged; only the
        // route line and the passenger panels come from the service.
        ticketNumber.setText(ticketNo);
        journeyDate.setText(jourDate);
        busType.setText(busTyp);
        departure.setText(dept);
        arrival.setText(arr);
        bookingDate.setText(bookDate);
        // Started last, after every view the callbacks need has been bound.
        loadTicketDetails(ticketNo, bookingToken);
        Button btnGoToHome = (Button) findViewById(R.id.btnGoToHome);
        btnGoToHome.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Like the dashboard menu item, the home button clears the booking
                        // preferences before opening the dashboard, but it does not finish this
                        // activity.
                        ConnectionUtil.clearBookingPreferences(getApplicationContext());
                        Intent i = new Intent(TicketViewActivity.this,
                                DashboardSideMenuActivity.class);
                        startActivity(i);
                    }

                });
    }

}
