/*
 * Shows the bus services between two stations for one journey date, and lets the user step the
 * date, pick a service or leave through the drawer. Its inputs are stations, bus type, date,
 * booking token and booking-advance limit, all read from the "SharedPreferencesStation"
 * preferences. onCreate checks the session, opens the local SQLite database, wires the views and
 * calls loadBusList. loadBusList posts to the SeatAvailability service through Volley and turns
 * the JSON reply into BusService rows, marking each open or closed with isServiceOpen. Station
 * codes become names through getStationName. The date arrows rewrite "journeyDate" in the
 * preferences before reloading, and a chosen service is written there before seat_target starts.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.adapter.BusListAdapter;
import in.gov.telvelor.ants.antspathik.model.BusService;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for choosing a service; drawer item taps arrive through onNavigationItemSelected.
 */
public class GuestBusAvailableListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    ListView busListView;
    TextView totalServicesText, openServicesText, closedServicesText, userIdText, journeyDateText;
    /**
     * Opened in onCreate only after the session check passes, read by getStationName, and closed
     * in onDestroy.
     */
    SQLiteDatabase database;
    ImageButton nextDateButton, previousDateButton;
    SessionHelper sessionManager;
    LinearLayout noRecordLayout;
    /**
     * The "busType" preference as it was at creation; stored as "busTypePre" when a service is
     * chosen and used as the fallback in onBackPressed.
     */
    String busType;

    final Context context = this;
    /**
     * Parsed from the "bookingAdvanceDays" preference; the next-date arrow hides once the date
     * passes today plus (this value minus 2).
     */
    int bookingAdvanceDays = 0;

    /**
     * Asks before leaving the booking flow; option codes 1 to 8 match the drawer entries mapped in
     * onNavigationItemSelected. Yes starts the target screen and then finishes this activity.
     * Options 1 and 7 start activities directly, the rest go through sessionManager.authenticate
     * with the target class, and only option 1 clears the booking preferences.
     */
    public void confirmAndNavigate(final int option) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable, so only Yes or No can close the dialog.
        builder.setCancelable(false);
        builder.setMessage("Do you want cancel this booking process ?");
        builder.setPositiveButton(" Yes ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (option) {
                    case 1:
                        ConnectionUtil.clearBookingPreferences(getApplicationContext());
                        intent = new Intent(GuestBusAvailableListActivity.this, DashboardSideMenuActivity.class);
                        startActivity(intent);
                        break;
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
                    case 7:
                        intent = new Intent(GuestBusAvailableListActivity.this, ContactUsActivity.class);
                        startActivity(intent);
                        break;
                    case 8:
                        sessionManager.authenticate(ComplaintStatusActivity.class);
                        break;
                    default:
                        // An unknown option returns here and skips finish, so this activity stays
                        // open.
                        return;
                }
                // Reached by each listed option once the next screen has been requested.
                finish();
            }
        });
        builder.setNegativeButton(" No ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure, you want to logout?" + "\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logs out with the activity context, then this screen closes.
                SessionHelper.logout(context);
                finish();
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
     * Used for server status replies and failures in loadBusList and in the list click handler. Ok
     * clears the booking preferences and opens the dashboard. It does not call finish, so this
     * activity stays beneath the dashboard.
     */
    public void showNoteDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Note");
        alertDialog.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ConnectionUtil.clearBookingPreferences(getApplicationContext());
                        Intent intent = new Intent(GuestBusAvailableListActivity.this, DashboardSideMenuActivity.class);
                        startActivity(intent);
                        dialog.cancel();

                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_confirm_text);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // After finish, moveTaskToBack(true) sends the whole task to the background, not
                // just this screen.
                moveTaskToBack(true);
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
     * Fetches services asynchronously; the arguments are trimmed while the request is built, so a
     * null argument throws inside the outer try and ends in its catch. The UI changes happen later
     * in the Volley listeners, on the main thread.
     */
    public void loadBusList(final String busTypeCode, final String fromStationCode, final String toStationCode, final String journeyDate, final String token) {

        String serverException = getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutText = getResources().getString(R.string.session_timeout_common);
        String appException = getResources().getString(R.string.app_exception_text);
        String commonException = getResources().getString(R.string.common_exception);

        // When offline, it returns before the progress dialog, so the list and the no-record panel
        // keep their earlier state.
        if (!ConnectionUtil.isNetworkAvailable(this.context)) {
            ConnectionErrorHandler.showConnectionError(this.context);
            return;
        }

        // Hides a no-record panel left by an earlier date before the new result arrives.
        noRecordLayout.setVisibility(View.GONE);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable; it is dismissed in the response listener, the error listener or the
        // outer catch.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // POST parameters
            final String requestBody = "busTypeCode=" + busTypeCode.trim() + "&&fromStationCode=" + fromStationCode.trim() + "&&ToStationCode=" + toStationCode.trim() + "&&Jdate=" + journeyDate.trim() +
                    "&&token=" + token.trim();

            // A new request queue is created on each call.
            RequestQueue queue = Volley.newRequestQueue(this);
            // The endpoint is the service_path resource with "/SeatAvailability" appended.
            String url = getResources().getString(R.string.service_path);
            url += "/SeatAvailability";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();
                    try {

                        // The reply is a payload wrapped in an XML declaration and a string
                        // element. Removing that exact prefix and the closing tag leaves the bare
                        // payload. If the prefix differs, it stays in place, the JSON parse below
                        // fails and the Throwable catch shows the note.
                        String res = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "");
                        res = res.replace("</string>", "");

                        Log.d("Guest_Bus_Avi_List_API", "Response in busList > " + res);

                        // Status replies: "0" means the session timed out and "2" means invalid
                        // input, compared ignoring case. Anything else is parsed as a JSON array.
                        if (res.equalsIgnoreCase("0")) {

                            showNoteDialog("Session Timeout\n" + sessionTimeoutText + ".");

                        } else if (res.equalsIgnoreCase("2")) {

                            showNoteDialog("Note\nYou have entered Invalid Data Please Check it.");
                        } else {

                            JSONArray jsonArray = new JSONArray(res);

                            // An empty array only shows the no-record panel; the counters and the
                            // list keep whatever the previous load put there.
                            if (jsonArray.length() < 1) {

                                noRecordLayout.setVisibility(View.VISIBLE);
                            } else {

                                int openServicesNo = 0, closedServicesNo = 0, totalServicesNo = 0;

                                SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);

                                // The date comes from the preferences rather than the journeyDate
                                // argument; the arrow handlers commit the new date before calling
                                // loadBusList, so both agree.
                                String selectedJourneyDate = sharedpreferences.getString("journeyDate", null).trim();
                                String departureTimeWithDate;

                                List<BusService> busServiceList = new ArrayList<>();
                                try {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Builds "dd-MM-yyyy" plus a space plus DEPARTURETIME, the
                                        // shape isServiceOpen parses, so DEPARTURETIME must be a
                                        // 12-hour "hh:mm a" time.
                                        departureTimeWithDate = selectedJourneyDate + " " + jsonObject.getString("DEPARTURETIME");

                                        // "Y" while the service still departs more than an hour from now
                                        String departureFlag = "N";
                                        // Each row counts as open or closed, and total increments
                                        // once per row, so total equals open plus closed.
                                        if (isServiceOpen(departureTimeWithDate)) {
                                            departureFlag = "Y";
                                            openServicesNo++;
                                        } else {
                                            closedServicesNo++;
                                        }
                                        totalServicesNo++;

                                        // TOTSEATS may arrive as decimal text; the double is
                                        // truncated by the cast, so "32.0" and "32.9" both give
                                        // 32.
                                        int seats = (int) Double.parseDouble(jsonObject.getString("TOTSEATS"));
                                        String seatAvail = String.valueOf(seats);

                                        // Two database lookups per row; an unknown code yields
                                        // null, which string concatenation shows as "null".
                                        String route = getStationName(fromStationCode) + " TO " + getStationName(toStationCode);
                                        BusService busService = new BusService(jsonObject.getString("SERVICECODE"), jsonObject.getString("BUSSERVICETYPENAME"),
                                                route, jsonObject.getString("DEPARTURETIME"), jsonObject.getString("ARRIVALTIME"), seatAvail, jsonObject.getString("TOTFARE"), jsonObject.getString("TOTDISTANCE"),
                                                jsonObject.getString("SERVICERORJ"), departureFlag);

                                        busServiceList.add(busService);
                                    }
                                } catch (Exception ex) {
                                    // One failing row (missing key, bad number) drops the whole
                                    // result: no-record is shown and the counters and adapter stay
                                    // unchanged.
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                    return;
                                }

                                // Counters are written only after every row parsed.
                                totalServicesText.setText(String.valueOf(totalServicesNo));
                                openServicesText.setText(String.valueOf(openServicesNo));
                                closedServicesText.setText(String.valueOf(closedServicesNo));

                                // Replaces any earlier adapter, so the list shows only this date's
                                // services.
                                BusListAdapter adapter = new BusListAdapter(busServiceList, getApplicationContext());
                                busListView.setAdapter(adapter);

                                if (busServiceList.isEmpty()) {
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        // Catches parse failures of the whole reply, such as a non-array payload,
                        // and shows a note whose Ok leads to the dashboard.
                        noRecordLayout.setVisibility(View.VISIBLE);
                        showNoteDialog("No bus service available for your selected parameters Or something went wrong. Please try again. If you face this problem again and again than feel free to contact Transit Helpline.");
                        return;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    progressDialog.dismiss();
                    if ((error instanceof TimeoutError)) {

                    } else if (error instanceof NoConnectionError) {

                    } else if (error instanceof AuthFailureError) {

                    } else if (error instanceof ServerError) {

                    } else if (error instanceof NetworkError) {

                    }
                    // The type checks above take no action, so every Volley error ends the same
                    // way: logged, progress dismissed, no-record shown.
                    noRecordLayout.setVisibility(View.VISIBLE);
                }
            }) {
                // Sends the prebuilt parameter string as UTF-8 bytes; Volley's default body
                // content type for the request is form-urlencoded.
                @Override
                public byte[] getBody() {
                    try {
                        Log.d("Guest_Bus_Avi_List_API", "RequestBody in busList > " + requestBody);
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        noRecordLayout.setVisibility(View.VISIBLE);
                        return null;
                    }
                }

                // Adds a Basic Authorization header from the credentialService resource. NO_WRAP
                // keeps the Base64 text free of line breaks, which a header value cannot hold.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    String cred = getResources().getString(R.string.credentialService);
                    // The resource string is turned into bytes with the platform default charset
                    // before encoding.
                    String auth = "Basic "
                            + Base64.encodeToString(cred.getBytes(),
                            Base64.NO_WRAP);
                    params.put("Authorization", auth);
                    return params;
                }
            };
            // Allows one retry, waiting 50 seconds at first. With multiplier 1.0, Volley adds
            // 50000 times 1.0 to the timeout, so the retry waits 100 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            // Add the request to the RequestQueue.
            queue.add(stringRequest);

        } catch (Throwable e1) {
            // Reached when building or queuing the request throws, for example on a null argument;
            // the progress dialog would otherwise stay up.
            progressDialog.dismiss();
            e1.printStackTrace();
            noRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when the departure is more than one hour after the current time, which is what
     * marks a service open. The input must match "dd-MM-yyyy hh:mm a"
     * with a 12-hour clock and AM/PM marker. Example: if it is now 13:00, a departure of 02:30 PM
     * gives 14:00 before 14:30, so true; 01:45 PM gives false.
     */
    public boolean isServiceOpen(String departureTimeWithDate) {

        boolean flag = false;
        try {

            // The AM/PM marker is matched using the device's default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

            Calendar departureCalendar = Calendar.getInstance();

            // If parsing fails, departureCalendar keeps the current time, which is never more than
            // an hour ahead, so an unparsable time counts as closed rather than throwing.
            try {
                departureCalendar.setTime(simpleDateFormat.parse(departureTimeWithDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar calHour = Calendar.getInstance();
            // Adds one hour to the current time; this is the cutoff that a departure must come
            // strictly after.
            calHour.add(Calendar.HOUR, 1);

            Date oneHourLater = calHour.getTime();

            // Strictly before, so a departure exactly one hour away is closed. For example, at
            // 13:00 a departure of 02:00 PM equals the cutoff and gives false.
            if (oneHourLater.before(departureCalendar.getTime())) {
                flag = true;
            }

        } catch (Exception ex) {
            // -
        }
        // Any exception other than the handled ParseException leaves the result false, meaning
        // closed.
        return flag;
    }

    /**
     * Looks up a station's name by code in the mBusStations table of the local database. It
     * returns null when no row matches or the query throws.
     */
    public String getStationName(String inputStationCode) {

        String stationName = null;

        try {

            // The code is bound as a parameter, so it is never pasted into the SQL text.
            String query = "select STATIONNAME from  mBusStations where STATIONCODE = ?";

            Cursor cursor = database.rawQuery(query, new String[]{inputStationCode});

            // Only the first matching row is used if a code appears more than once.
            if (cursor.moveToFirst()) {

                stationName = cursor.getString(cursor.getColumnIndex("STATIONNAME"));

            }
            cursor.close();

        } catch (Exception ex) {
            // -
        }
        return stationName;
    }

    /**
     * Shown by onCreate when the stored user id is "0"; the rest of onCreate is skipped in that
     * case. Ok opens GuestMobileNoGetActivity and finishes this activity.
     */
    public void showSessionExpiredDialog(String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(GuestBusAvailableListActivity.this, GuestMobileNoGetActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Runs only when online: each drawer entry goes through a confirmation dialog, or to logout or
     * exit. Offline, it shows a connectivity alert and leaves the drawer open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (ConnectionUtil.isNetworkAvailable(this.context)) {
            if (id == R.id.nav_dashboard) {
                confirmAndNavigate(1);
            } else if (id == R.id.nav_cancellation) {
                confirmAndNavigate(2);
            } else if (id == R.id.nav_refund) {
                confirmAndNavigate(3);
            } else if (id == R.id.nav_history) {
                confirmAndNavigate(4);
            } else if (id == R.id.nav_grievance) {
                confirmAndNavigate(5);
            } else if (id == R.id.nav_grievance_list) {
                // Option codes do not follow menu order: the grievance list is 8, TrackBus is 6
                // and contact is 7.
                confirmAndNavigate(8);
            } else if (id == R.id.nav_TrackBus) {
                confirmAndNavigate(6);
            } else if (id == R.id.nav_contact) {
                confirmAndNavigate(7);
            } else if (id == R.id.nav_Logout) {
                // Logout closes the drawer and returns here, skipping the shared close at the end.
                showLogoutDialog();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            } else if (id == R.id.nav_quit) {
                showExitDialog();
            }
        } else {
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

            // Returns true without closing the drawer, so the user stays on the menu after the
            // alert.
            return true;
        }

        // Shared drawer close for every online entry except logout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer; otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);

        // Choosing a service overwrote "busType" with that service's type name and saved the old
        // value as "busTypePre". This puts the old value back, falling back to the field when
        // "busTypePre" is absent.
        String previousBusType = sharedpreferences.getString("busTypePre", busType);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("busType", previousBusType);
        // commit writes synchronously, so the next screen reads the restored value. It also runs
        // when back only closed the drawer.
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database stays null when onCreate stopped at the session-expired dialog or the
        // station check.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Setup order: session check, database, toolbar, preferences, station check, then listeners,
     * title, arrow visibility and the first load. An exception anywhere stops the rest, including
     * the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_bus_available_list);

        try {
            // A user id of "0" counts as an expired session; the dialog is shown and no views or
            // database are set up.
            String userId = SessionHelper.getUserId(this);
            if (userId.equalsIgnoreCase("0")) {
                showSessionExpiredDialog("Login Expire !", "Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact Helpline.");
            } else {

                database = openOrCreateDatabase("utcDatabase", MODE_PRIVATE, null);

                Toolbar toolbar = findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                // Bound early so the catch at the end of onCreate can show it.
                noRecordLayout = findViewById(R.id.llNoRecord);
                noRecordLayout.setVisibility(View.GONE);

                sessionManager = new SessionHelper(GuestBusAvailableListActivity.this);

                SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);

                // Each value defaults to null when its key is missing; later calls on these values
                // then throw into the outer catch.
                final String fromStationCode = sharedpreferences.getString("fromStationCode", null);
                final String toStationCode = sharedpreferences.getString("toStationCode", null);
                // Captured as final for the arrow and list listeners, so reloads keep the type
                // read at creation even after the preference is changed.
                final String busTypeName = sharedpreferences.getString("busType", null);
                busType = sharedpreferences.getString("busType", null);
                final String journeyDate = sharedpreferences.getString("journeyDate", null);
                final String token = sharedpreferences.getString("bookingToken", null);
                // A missing or non-numeric value throws here, ending setup in the outer catch with
                // the no-record panel shown.
                bookingAdvanceDays = Integer.parseInt(sharedpreferences.getString("bookingAdvanceDays", null));

                // A from-station code of "0" means no route was chosen, so the dashboard opens and
                // this activity ends.
                if (fromStationCode.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(GuestBusAvailableListActivity.this, DashboardSideMenuActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }

                FloatingActionButton fab = findViewById(R.id.fab);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the note dialog's Ok, this path also finishes this activity.
                        ConnectionUtil.clearBookingPreferences(getApplicationContext());
                        Intent intent = new Intent(GuestBusAvailableListActivity.this, DashboardSideMenuActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                // syncState makes the toolbar icon match the drawer's current open or closed
                // state.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();

                NavigationView navigationView = findViewById(R.id.nav_view);

                // Header view 0 holds the user id label.
                View headerView = navigationView.getHeaderView(0);
                userIdText = headerView.findViewById(R.id.textViewDashUserId);
                userIdText.setText(SessionHelper.getUserId(GuestBusAvailableListActivity.this));

                navigationView.setNavigationItemSelectedListener(GuestBusAvailableListActivity.this);

                // Listview works here
                busListView = findViewById(R.id.listViewBus);
                // Reads the tapped row's on-screen texts rather than the adapter's data, so the
                // values stored are exactly what the row shows.
                busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            ListView listView = findViewById(R.id.listViewBus);

                            // Visible positions run from the first visible one to first plus child
                            // count minus 1; for example, first 5 with 4 children covers 5 to 8.
                            int visibleFirstPosition = listView.getFirstVisiblePosition();
                            int visibleLastPosition = visibleFirstPosition + listView.getChildCount() - 1;

                            int size = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                            for (int i = 0; i < size; i++) {
                                listView.getChildAt(position);
                            }

                            // Returns silently when no child exists at the position's offset from
                            // the first visible row, such as a negative offset.
                            if (position >= 0 && position <= listView.getChildCount() && listView.getChildAt(position - visibleFirstPosition) == null) {
                                return;
                            }

                            View itemView = null;
                            // A visible row is reused; otherwise a fresh row view is built from
                            // the adapter with no view to recycle.
                            if (position >= visibleFirstPosition && position <= visibleLastPosition) {
                                itemView = listView.getChildAt(position - visibleFirstPosition);
                            } else {
                                itemView = listView.getAdapter().getView(position, null, listView);
                            }

                            TextView serviceIdText = itemView.findViewById(R.id.TextViewBusServiceCode);
                            TextView departureTimeText = itemView.findViewById(R.id.TextViewDeparture);
                            TextView busTypeText = itemView.findViewById(R.id.TextViewBusType);
                            TextView busJourneyTypeText = itemView.findViewById(R.id.TextViewJourneyType);
                            TextView fareText = itemView.findViewById(R.id.TextViewFare);
                            TextView closeFlagText = itemView.findViewById(R.id.TextViewButton);

                            String OpenClosed = closeFlagText.getText().toString().trim();

                            // The open or closed state is taken from the row's button label,
                            // compared ignoring case.
                            if (OpenClosed.equalsIgnoreCase("CLOSED")) {

                                Toast.makeText(getApplicationContext(), "This service is closed.\nPlease try another service.", Toast.LENGTH_LONG).show();
                            } else {

                                // Stores the chosen service in the booking preferences for the
                                // next screen.
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("busServiceCode", serviceIdText.getText().toString().trim());
                                editor.putString("busDepartureTime", departureTimeText.getText().toString().trim());
                                editor.putString("busType", busTypeText.getText().toString().trim());
                                editor.putString("busJourneyType", busJourneyTypeText.getText().toString().trim());
                                editor.putString("busSeatFare", fareText.getText().toString().trim());
                                // Keeps the bus type from before this overwrite so onBackPressed
                                // can restore it.
                                editor.putString("busTypePre", busType);

                                // Committed before startActivity so seat_target sees the values.
                                editor.commit();

                                Intent intent = new Intent(GuestBusAvailableListActivity.this, seat_target.class);
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            // Any failure, such as a missing row view, ends in a note dialog whose
                            // Ok goes to the dashboard.
                            String exceptionMessage = getResources().getString(R.string.exception_common_text);
                            Log.d("Exc", "Exception >> " + ex);
                            showNoteDialog(exceptionMessage);
                        }
                    }
                });

                journeyDateText = findViewById(R.id.textViewJourneyDate);
                // An unknown station code shows as "null" in the title.
                setTitle(this.getStationName(fromStationCode) + " - " + this.getStationName(toStationCode));
                journeyDateText.setText(journeyDate);

                totalServicesText = findViewById(R.id.textViewTotalService);
                openServicesText = findViewById(R.id.textViewOpenService);
                closedServicesText = findViewById(R.id.textViewClosedService);

                nextDateButton = findViewById(R.id.imageButtonNextDate);
                // Moves the date forward by one day and reloads.
                nextDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reads the stored date, not the captured journeyDate, so repeated taps
                        // keep advancing.
                        String selectedJourneyDate = sharedpreferences.getString("journeyDate", null).trim();

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                        // If parsing fails, the calendar keeps the current time, so the new date
                        // becomes tomorrow.
                        Calendar nextCalendarDate = Calendar.getInstance();
                        try {
                            nextCalendarDate.setTime(simpleDateFormat.parse(selectedJourneyDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Calendar.add carries over month and year ends, so the day after the last
                        // of a month is the first of the next.
                        nextCalendarDate.add(Calendar.DATE, 1);

                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String nextDate = outputFormat.format(nextCalendarDate.getTime()).trim();

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("journeyDate", nextDate);

                        editor.commit();

                        // Moving forward always makes the previous arrow visible again.
                        journeyDateText.setText(nextDate);
                        previousDateButton.setVisibility(View.VISIBLE);
                        // Reloads before the limit check below, so the last allowed date still
                        // loads before the arrow hides.
                        loadBusList(busTypeName, fromStationCode, toStationCode, nextDate, token);

                        Calendar dateLimitCalendar = Calendar.getInstance();
                        // The limit is today plus (bookingAdvanceDays - 2), at the current time of
                        // day. With 30 days the limit falls on today+28 at, say, 10:00. Stepping
                        // to today+29 at midnight is past it, so the arrow hides; today+29 is the
                        // last date reachable.
                        dateLimitCalendar.add(Calendar.DATE, bookingAdvanceDays - 2);

                        if (dateLimitCalendar.getTime().before(nextCalendarDate.getTime())) {
                            nextDateButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // Assigned after the next-arrow listener that references it; that listener only
                // runs on a click, by which time the field is set.
                previousDateButton = findViewById(R.id.imageButtonPreviousDate);

                // Hide the previous/next date buttons at the edges of the bookable range (booking advance days)
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Calendar journeyCalendar = Calendar.getInstance();
                try {
                    // If the stored date fails to parse, the catch below skips both checks and
                    // leaves both arrows visible.
                    journeyCalendar.setTime(simpleDateFormat.parse(journeyDate));

                    // Previous is hidden when now is later than midnight of the journey date, that
                    // is for a journey today, as stepping back does.
                    Date now = Calendar.getInstance().getTime();
                    if (now.after(journeyCalendar.getTime())) {
                        previousDateButton.setVisibility(View.INVISIBLE);
                    }

                    // Same limit as the next-arrow handler, so a journey date already at the end
                    // of the range opens with next hidden.
                    Calendar dateLimitCalendar = Calendar.getInstance();
                    dateLimitCalendar.add(Calendar.DATE, bookingAdvanceDays - 2);

                    if (dateLimitCalendar.getTime().before(journeyCalendar.getTime())) {
                        nextDateButton.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    //-
                }

                // Moves the date back one day and reloads.
                previousDateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String selectedJourneyDate = sharedpreferences.getString("journeyDate", null).trim();

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                        Calendar previousCalendarDate = Calendar.getInstance();
                        try {
                            previousCalendarDate.setTime(simpleDateFormat.parse(selectedJourneyDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Steps back one day; on a parse failure the calendar starts from now, so
                        // the result is yesterday.
                        previousCalendarDate.add(Calendar.DATE, -1);

                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String previousDate = outputFormat.format(previousCalendarDate.getTime()).trim();
                        Date now = Calendar.getInstance().getTime();
                        // Hides the arrow when the new date's midnight has already passed, which
                        // is the case for today or earlier. For example, from tomorrow it steps to
                        // today, hides the arrow and still loads today's services.
                        if (now.after(previousCalendarDate.getTime())) {
                            previousDateButton.setVisibility(View.INVISIBLE);
                        }

                        // Saved before the reload so loadBusList reads this date when building
                        // departure times.
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("journeyDate", previousDate);
                        editor.commit();

                        journeyDateText.setText(previousDate);
                        // Stepping back re-shows the next arrow without checking the limit.
                        nextDateButton.setVisibility(View.VISIBLE);

                        loadBusList(busTypeName, fromStationCode, toStationCode, previousDate, token);
                    }
                });

                // First load uses the date read at creation; later loads come from the arrows.
                loadBusList(busTypeName, fromStationCode, toStationCode, journeyDate, token);
            }
        } catch (Exception ex) {
            // Any setup exception leaves the no-record panel visible and skips the remaining
            // steps.
            noRecordLayout.setVisibility(View.VISIBLE);
        }
    }
}
