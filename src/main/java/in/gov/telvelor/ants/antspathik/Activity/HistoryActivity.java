/*
 * Shows a signed-in user's bus ticket booking history and lets them view a ticket, resend it by
 * SMS or email, or open a download link. onCreate checks the stored user id, sets up the drawer
 * and list, and calls fetchBookingHistory. That method posts to the ticketBookingHistory service
 * with Volley and fills the list from the JSON reply. Tapping a row copies its text into an Intent
 * and hands it, with the booking token, to ActionDialogHelper. Its buttons pick one of four send
 * methods by the session's user type and by SMS or email. Each service call checks connectivity
 * first, shows a blocking progress dialog and sends a Basic Authorization header built from a
 * string resource.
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
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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

import com.google.android.material.navigation.NavigationView;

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
import in.gov.telvelor.ants.antspathik.adapter.HistoryTicketAdapter;
import in.gov.telvelor.ants.antspathik.model.BookingHistoryItem;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener, so taps in the navigation menu arrive in
 * onNavigationItemSelected; the view and helper fields below are filled in onCreate and then read
 * by the request callbacks and dialogs.
 */
public class HistoryActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds this activity once onCreate gets past the user-id check; the connectivity checks and
     * SessionHelper calls read it, so on the expired-login path it stays null.
     */
    Context activityContext;
    ListView historyListView;
    /**
     * Built over this activity in onCreate; only the navigation handler uses it, to open protected
     * screens through authenticate.
     */
    SessionHelper sessionManager;
    /**
     * noRecordLayout starts hidden and is shown when the server answers N or an empty array;
     * contentLayout is made visible once any JSON element of the history is processed.
     */
    LinearLayout noRecordLayout,contentLayout;
    /**
     * Opened from the Logout drawer entry. Yes clears the session through SessionHelper.logout and
     * then finishes this activity; No only closes the dialog.
     */
    public void showLogoutConfirmDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        alert.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SessionHelper.logout(activityContext);
                finish();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // An AlertDialog is cancelable by default, so Back or a tap outside also closes it without
        // logging out.
        alert.create().show();
    }

    /**
     * Opened from the Quit drawer entry. Yes finishes this activity and then moves the whole task
     * to the back, so the user lands outside the app instead of on the previous activity in this
     * task.
     */
    public void showExitConfirmDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.exit_confirm_text);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                moveTaskToBack(true);
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * A non-static inner class, so its listeners can call startActivity, showErrorDialog and the
     * four send methods of the enclosing HistoryActivity; the activity argument is used only to
     * build the Dialog. show reads the extras that the list's click listener put into the Intent.
     */
    public class ActionDialogHelper{
        public void show(final Activity activity, final Intent ticketIntent, final String token){
            // These extra keys must match the ones put in onItemClick. ticketNumber and
            // serviceCode are final because the button listeners below capture them.
            final String ticketNumber = ticketIntent.getStringExtra("STRING_ticketNumber");
            String journeyDate = ticketIntent.getStringExtra("STRING_journeyDate");
            String departure = ticketIntent.getStringExtra("STRING_departure");
            final String serviceCode = ticketIntent.getStringExtra("STRING_serviceCode");
            String ticketStatus = ticketIntent.getStringExtra("STRING_ticketStatus");

            // FEATURE_NO_TITLE has to be requested before setContentView; requesting a window
            // feature after content is added throws.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_history_action_dialog);

            Button btnView = (Button)dialog.findViewById(R.id.btnDialogView);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the same Intent built in onItemClick, aimed at TicketViewActivity
                    // with all the row's extras, and then closes this dialog.
                    startActivity(ticketIntent);
                    dialog.dismiss();
                }
            });

            final Button btnResendSMS = (Button)dialog.findViewById(R.id.btnDialogResendSms);
            btnResendSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts empty, so a ticket number with neither letter sends an empty
                    // servicetype field to the server.
                    String ticketType = "";
                    // ticket type taken from the ticket number; "J" wins over "R"
                    ticketType = ticketNumber.contains("R")?"R":ticketType;
                    ticketType = ticketNumber.contains("J")?"J":ticketType;

                    // The session's user type picks the endpoint: G goes to the guest SMS method,
                    // R to the registered-user one; both receive the same five values.
                    String userType = SessionHelper.getUserType(activityContext);
                    if(userType.equalsIgnoreCase("G")){ //Guest User
                        String userId = SessionHelper.getUserId(activityContext);
                        sendTicketSmsGuest(ticketNumber,serviceCode,ticketType,userId,token);
                    }else if(userType.equalsIgnoreCase("R")) { //Registered Users
                        String userId = SessionHelper.getUserId(activityContext);
                        sendTicketSmsRegUser(ticketNumber,serviceCode,ticketType,userId,token);
                    }else{
                        // Any other user type ends here. The error dialog's Ok opens the
                        // dashboard, and the return skips the dismiss below, so the action dialog
                        // stays open behind it.
                        showErrorDialog("Login Problem !","Your ticket has been booked successfully but you required to login again." +
                                " If you face this problem again and again than feel free to contact UTC Helpline.");
                        return;
                    }
                    // Closes the dialog as soon as the request is queued, before any reply; the
                    // outcome arrives later as a toast from the send method.
                    dialog.dismiss();
                }
            });

            Button btnResendEmail = (Button)dialog.findViewById(R.id.btnDialogResendEmail);
            btnResendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ticketType = "";
                    // ticket type taken from the ticket number; "J" wins over "R"
                    ticketType = ticketNumber.contains("R")?"R":ticketType;
                    ticketType = ticketNumber.contains("J")?"J":ticketType;

                    // Same routing as Resend SMS, but to the email methods, which differ from the
                    // SMS ones only in sending val_SMSEMAIL=3 instead of 2 and in their toast
                    // text.
                    String userType = SessionHelper.getUserType(activityContext);
                    if(userType.equalsIgnoreCase("G")){ //Guest User
                        String userId = SessionHelper.getUserId(activityContext);
                        sendTicketEmailGuest(ticketNumber,serviceCode,ticketType,userId,token);
                    }else if(userType.equalsIgnoreCase("R")) { //Registered Users
                        String userId = SessionHelper.getUserId(activityContext);
                        sendTicketEmailRegUser(ticketNumber,serviceCode,ticketType,userId,token);
                    }else{
                        // As in the SMS branch, an unknown user type leaves the action dialog open
                        // and shows the error dialog over it.
                        showErrorDialog("Login Problem !","Your ticket has been booked successfully but you required to login again." +
                                " If you face this problem again and again than feel free to contact UTC Helpline.");
                        return;
                    }
                    dialog.dismiss();
                }
            });

            Button btnDownload = (Button)dialog.findViewById(R.id.btnDownload);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Base64 on one line, URL-encoded for the query string.
                        String encodedTicketNo = Base64.encodeToString(ticketNumber.getBytes(),Base64.NO_WRAP);
                        // getBytes uses the platform's default charset. Base64 output can hold +,
                        // / and =, which carry meaning in a query string, so Uri.encode turns them
                        // into percent escapes before they are appended after tn=.
                        String url = "https://bus-tickets.example/tkt.aspx?tn="+Uri.encode(encodedTicketNo);
                        Log.d("BasicBase64TicketNo"," > "+encodedTicketNo);
                        Log.d("BasicBase64TicketNo"," > "+ticketNumber);
                        // ACTION_VIEW hands the URL to whichever installed app handles it. If no
                        // app does, startActivity throws, and the catch below shows the exception
                        // text in the error dialog.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }catch (Exception e){
                        String exceptionMessage = getResources().getString(R.string.exception_common_text);
                        Log.d("BasicBase64TicketNo","Exception > "+e);
                        // The dialog shows the raw exception text, and its Ok opens the dashboard.
                        showErrorDialog("Sorry",e.toString());
                    }
                }
            });

            // Any status other than CONFIRMED, compared ignoring case, hides all three delivery
            // buttons and leaves only View and Close. onItemClick always puts this extra, so it is
            // not null on that path.
            if(!ticketStatus.equalsIgnoreCase("CONFIRMED")){
                btnResendSMS.setVisibility(View.GONE);
                btnResendEmail.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);
            }

            // Joins the row's date and departure time with one space, the shape
            // isMoreThanAnHourAway parses as dd-MM-yyyy hh:mm a.
            String dateTime = journeyDate+" "+departure;
            boolean moreThanAnHourAway = isMoreThanAnHourAway(dateTime);

            // Resend SMS stays visible only while isMoreThanAnHourAway returns true, that is, while
            // departure is more than an hour away.
            if(!moreThanAnHourAway){
                btnResendSMS.setVisibility(View.GONE);
            }

            // Close only dismisses; nothing else on the screen changes.
            Button btnClose = (Button)dialog.findViewById(R.id.btnDialogClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is cancelable by default, so Back also closes it.
            dialog.show();
        }
    }

    /**
     * Builds a fresh helper for each row tap. onItemClick calls this with the row's Intent and the
     * booking token read once in onCreate.
     */
    public void showTicketActionDialog(Intent intent, String token){
        new ActionDialogHelper().show(this, intent, token);
    }

    /**
     * Returns true only when departure is strictly later than now plus one hour. Example: now
     * 09:10 gives a limit of 10:10, so a departure at 10:30 gives true, one at 10:00 gives false,
     * and one at exactly 10:10 also gives false because before is strict.
     */
    public boolean isMoreThanAnHourAway(String ticketDateTime){
        boolean moreThanAnHourAway = false;
        try{
            // Uses the default locale. hh is the 1 to 12 hour and a the AM/PM marker, so 10:30 PM
            // parses as 22:30; marker text that the locale does not know fails to parse.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            Calendar ticket_date_time = Calendar.getInstance();
            try {
                ticket_date_time.setTime(sdf.parse(ticketDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar current_date_time = Calendar.getInstance();
            // The one-hour margin: a ticket departing within the next hour gives false.
            current_date_time.add(Calendar.HOUR,1);
            if(current_date_time.getTime().before(ticket_date_time.getTime())){
                moreThanAnHourAway = true;
            }else{moreThanAnHourAway = false;}
            return moreThanAnHourAway;
        }catch (Exception e){}

        return moreThanAnHourAway;
    }

    /**
     * Posts the user id and token to the history endpoint and, on reply, shows an error dialog for
     * 0 or 1, the no-record layout for N or an empty array, or fills the list from a JSON array.
     * onCreate calls it once.
     */
    public void fetchBookingHistory(final String userId, final String token){
        // The resource texts are read up front into final locals so the anonymous callbacks below
        // can use them.
        final String SERVER_EXCEPTION = getResources().getString(R.string.server_exception_text);

        final String SESSION_TIMEOUT_COMMON = getResources().getString(R.string.session_timeout_common);
        final String APP_EXCEPTION = getResources().getString(R.string.app_exception_text);
        final String COMMON_EXCEPTION = getResources().getString(R.string.common_exception);

        // Connectivity is checked before the progress dialog appears, so an offline start leaves
        // no spinner, and both the list and the no-record layout stay empty.
        if(!ConnectionUtil.isNetworkAvailable(activityContext)){
            ConnectionErrorHandler.showConnectionError(activityContext);
            return;
        }
        // Not cancelable, so the screen is blocked until a callback or the catch at the end
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try{
            // Request body is form-style text with fields joined by "&&". The server token comes
            // from the "bookingToken" preference; when that was never set it is sent as "null",
            // which the server answers as a timed-out session.
            final String requestBody = "usercode="+userId.trim()+ "&&token=" + ("" + token).trim();
            // Each call builds its own request queue; the request runs off the main thread, and
            // Volley delivers both callbacks on the main thread, so they update views directly.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The base address comes from the service_path string resource, with the endpoint name
            // appended.
            String URL = getResources().getString(R.string.service_path) + "/ticketBookingHistory";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed first, so the spinner closes on every outcome, including
                            // exceptions thrown below.
                            progressDialog.dismiss();
                            try {
                                // The server wraps its value in an XML string element. Both
                                // replaces remove the exact prolog, with its CR LF, the opening
                                // tag and the closing tag; for example, the wrapped value N
                                // becomes just N. If the wrapping differs even slightly, the
                                // leftover text fails JSON parsing and ends in the outer catch.
                                String responseStr = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                        "<string xmlns=\"http://tempuri.org/\">","");
                                responseStr = responseStr.replace("</string>","");

                                Log.d("Response is: ",responseStr);
                                // Codes compared ignoring case: 0 shows the server-exception text,
                                // 1 the session-timeout text, N the no-record layout; anything
                                // else is taken as a JSON array.
                                if(responseStr.equalsIgnoreCase("0")){
                                    showErrorDialog("Sorry", SERVER_EXCEPTION+".");
                                }else if(responseStr.equalsIgnoreCase("1")){
                                    showErrorDialog("Sorry",SESSION_TIMEOUT_COMMON);
                                }else if(responseStr.equalsIgnoreCase("N")){
                                    //Show No Records Found Layout
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                }else {

                                    // Example: a reply of [] parses to length 0, so the no-record
                                    // layout is shown and the method returns without touching
                                    // contentLayout or the adapter.
                                    JSONArray jArray = new JSONArray(responseStr);
                                    if(jArray.length()<1){
                                        noRecordLayout.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    List<BookingHistoryItem> ticketItems = new ArrayList<>();

                                    // The inner try only catches JSONException, such as a missing
                                    // key; other failures in an element leave the loop for the
                                    // outer catch.
                                    for(int i=0; i< jArray.length(); i++){
                                        try {
                                            // Set inside the loop, so the content area becomes
                                            // visible as soon as any element is tried, even if
                                            // that element then fails.
                                            contentLayout.setVisibility(View.VISIBLE);
                                            JSONObject jObject = jArray.getJSONObject(i);
                                            String ticketNo = jObject.getString("TICKETNO");
                                            String journeyDate = jObject.getString("JOURNEYDATE");
                                            String tripCode = jObject.getString("TRIPCODE");
                                            String bookingDate = jObject.getString("BOOKINGDATETIME");
                                            String ticketStatus = jObject.getString("TICKETBOOKINGSTATUS");

                                            String ticketIsPrint = jObject.getString("ISPRINT");
                                            String serviceCode = jObject.getString("SERVICECODE");
                                            String busServiceTypeName = jObject.getString("BUSSERVICETYPENAME");
                                            String departure = jObject.getString("DEPTITME");
                                            String arrival = jObject.getString("ARRIVAL");
                                            String fromStation = jObject.getString("FSTABBR");
                                            String toStation = jObject.getString("TSTABBR");

                                            SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            // Only the first ten characters are read, as
                                            // yyyy-MM-dd, and rewritten as dd-MM-yyyy. That is the
                                            // order isMoreThanAnHourAway expects when the dialog
                                            // later joins this date with the departure time. A
                                            // value shorter than ten characters makes substring
                                            // throw.
                                            String displayJourneyDate = displayFormat.format(serverFormat.parse(journeyDate.trim().substring(0,10)));

                                            // The item gets the rewritten journey date; every
                                            // other value goes in as the server sent it.
                                            ticketItems.add(new BookingHistoryItem(ticketNo,displayJourneyDate,tripCode,bookingDate,ticketStatus,
                                                    ticketIsPrint,serviceCode,busServiceTypeName,departure,arrival,fromStation,toStation));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Each failing element shows its own error dialog and
                                            // the loop goes on, so several bad elements stack
                                            // several dialogs, each of whose Ok opens the
                                            // dashboard.
                                            showErrorDialog("Sorry",COMMON_EXCEPTION);
                                        }
                                    }

                                    // The adapter is set before the empty check below, using the
                                    // application context.
                                    HistoryTicketAdapter adapter = new HistoryTicketAdapter(ticketItems, getApplicationContext());
                                    historyListView.setAdapter(adapter);

                                    // The list can only be empty here when every element hit a
                                    // JSONException; then a toast is shown and the dashboard
                                    // opens, on top of the error dialogs already raised.
                                    if(ticketItems.isEmpty()){
                                        Toast.makeText(getApplicationContext(),"No ticket is available.",Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(HistoryActivity.this,DashboardSideMenuActivity.class);
                                        startActivity(i);
                                        return;
                                    }

                                } //end manage response code

                            } catch (Throwable t) {
                                // Any other failure ends here: malformed JSON, a date that does
                                // not parse, or a date shorter than ten characters. The adapter is
                                // never set, so one bad date drops the whole list. The raw reply
                                // is logged.
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                showErrorDialog("Sorry", SERVER_EXCEPTION +"....");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Runs instead of onResponse when Volley reports a failure.
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = null;
                            // The branches are tested in order, so a subclass must come before
                            // VolleyError. The final VolleyError branch catches any remaining error
                            // type. The message stays null only if none of the branches match.
                            if (error instanceof TimeoutError) {
                                message = "Connection timeout.";
                            } else if (error instanceof NoConnectionError) {
                                // NoConnectionError is a subclass of NetworkError in Volley, so it
                                // is tested before the NetworkError branch; it reuses the timeout
                                // text.
                                message = "Connection timeout.";
                            } else if (error instanceof AuthFailureError) {
                                message = "Autorization Failure.";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error.";
                            } else if (error instanceof VolleyError) {
                                message = "Error";
                            }
                            // Example: a TimeoutError shows the server-exception text followed by
                            // a space, Connection timeout. and a closing !. The dialog's Ok opens
                            // the dashboard.
                            showErrorDialog("Sorry",SERVER_EXCEPTION+" "+message+" !");
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not expected to run.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        showErrorDialog("Sorry",APP_EXCEPTION);
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            // Volley grows the timeout on each retry by the current timeout times the multiplier:
            // the first attempt waits 50 s and the single retry 50 + 50 × 1.0 = 100 s, so a dead
            // server takes about 150 s to reach the error listener.
            int socketTimeout = 50000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1,
                    1.0f);
            stringRequest.setRetryPolicy(policy);
            // Queues the request and returns at once; the reply arrives later in one of the two
            // listeners.
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            progressDialog.dismiss();
            e.printStackTrace();
            showErrorDialog("Sorry", SERVER_EXCEPTION+" !!");
        }
    }

    /**
     * Not cancelable, so Ok is the only way out. Ok opens the dashboard without finishing this
     * activity, which stays in the back stack. Used by the history fetch, the download button and
     * the action dialog's login check.
     */
    public void showErrorDialog(String title,final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(HistoryActivity.this,DashboardSideMenuActivity.class);
                        startActivity(i);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used by onCreate when the stored user id is 0. Ok opens GuestMobileNoGetActivity and
     * finishes this activity, so Back does not return to the empty history screen.
     */
    public void showLoginExpiredDialog(String title,final String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false).setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(HistoryActivity.this,GuestMobileNoGetActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Asks the guest endpoint to email the ticket, with val_SMSEMAIL=3. A reply of Y, ignoring
     * case, gives a short success toast; any other reply, error or exception gives the same long
     * resend toast. The action dialog is already closed by the time the reply arrives.
     */
    public void sendTicketEmailGuest(String ticketNo,String serviceCode,String serviceType,String userId,String token){

        final String SERVER_EXCEPTION = getResources().getString(R.string.server_exception_text);
        final String SESSION_TIMEOUT_COMMON = getResources().getString(R.string.session_timeout_common);
        final String APP_EXCEPTION = getResources().getString(R.string.app_exception_text);
        final String COMMON_EXCEPTION = getResources().getString(R.string.common_exception);

        // Offline, only the shared connection error is shown; no toast and no request.
        if(!ConnectionUtil.isNetworkAvailable(activityContext)){
            ConnectionErrorHandler.showConnectionError(activityContext);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try{
            // Fields are joined by && as in the history request. serviceType is the R, J or empty
            // value taken from the ticket number. Unlike the history call, token.trim() throws on
            // a null token, and the catch at the end turns that into the failure toast.
            final String requestBody ="ticketNo="+ticketNo.trim()+ "&&servicecode=" + serviceCode.trim()+
                    "&&servicetype="+serviceType.trim()+"&&userId="+userId.trim()+
                    "&&val_SMSEMAIL=3&&token="+token.trim();

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String URL = getResources().getString(R.string.service_path) + "/confirmTicketByEmailSMS";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                // Same wrapping removal as the history reply; only the bare value
                                // Y counts as success.
                                String responseStr = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                        "<string xmlns=\"http://tempuri.org/\">","");
                                responseStr = responseStr.replace("</string>","");
                                Log.d("Response is: ",responseStr);
                                if(responseStr.equalsIgnoreCase("Y")) {
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket has been generated successfully and sent to given Email Id.", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                                }
                            } catch (Throwable t) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                Toast.makeText(getApplicationContext(),
                                        "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = null;
                            // The error type is classified here, but the user sees the same long
                            // toast for any Volley failure.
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
                            } else if (error instanceof VolleyError) {
                                message = "Error";
                            }
                            Toast.makeText(getApplicationContext(),
                                    "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        Toast.makeText(getApplicationContext(),
                                "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Same Basic header as every other call in this activity.
                    headers.put("Authorization", "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            Volley.newRequestQueue(this);
            // No retry policy is set here, so Volley's default timeout and retry count apply,
            // unlike the 50-second policy in fetchBookingHistory.
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            // A failure while building the request, such as a null argument reaching trim, closes
            // the spinner and shows the resend toast.
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Same body and reply handling as sendTicketEmailGuest, sent to the registered-user endpoint
     * whose path ends in _RegUser; the action dialog calls it when the user type is R.
     */
    public void sendTicketEmailRegUser(String ticketNo,String serviceCode,String serviceType,String userId,String token){

        final String SERVER_EXCEPTION = getResources().getString(R.string.server_exception_text);
        final String SESSION_TIMEOUT_COMMON = getResources().getString(R.string.session_timeout_common);
        final String APP_EXCEPTION = getResources().getString(R.string.app_exception_text);
        final String COMMON_EXCEPTION = getResources().getString(R.string.common_exception);

        if(!ConnectionUtil.isNetworkAvailable(activityContext)){
            ConnectionErrorHandler.showConnectionError(activityContext);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try{
            // The same six fields as the guest call, val_SMSEMAIL=3 included; userId comes from
            // SessionHelper in both cases.
            final String requestBody ="ticketNo="+ticketNo.trim()+ "&&servicecode=" + serviceCode.trim()+
                    "&&servicetype="+serviceType.trim()+"&&userId="+userId.trim()+
                    "&&val_SMSEMAIL=3&&token="+token.trim();

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The endpoint name is the only difference from the guest email request.
            String URL = getResources().getString(R.string.service_path) + "/confirmTicketByEmailSMS_RegUser";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                String responseStr = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                        "<string xmlns=\"http://tempuri.org/\">","");
                                responseStr = responseStr.replace("</string>","");
                                Log.d("Response is: ",responseStr);
                                // Y, ignoring case, is the only success reply; anything else gets
                                // the resend toast.
                                if(responseStr.equalsIgnoreCase("Y")) {
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket has been generated successfully and sent to given Email Id.", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                                }
                            } catch (Throwable t) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                Toast.makeText(getApplicationContext(),
                                        "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = null;
                            // As in the guest method, every error type leads to the same toast
                            // below.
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
                            } else if (error instanceof VolleyError) {
                                message = "Error";
                            }
                            Toast.makeText(getApplicationContext(),
                                    "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        Toast.makeText(getApplicationContext(),
                                "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            Volley.newRequestQueue(this);
            // Uses Volley's default retry policy, since none is set.
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Your ticket confirmation didn't send to given Email Id due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Asks the guest endpoint to send the ticket by SMS, with val_SMSEMAIL=2, to the same path the
     * guest email call uses. The action dialog only offers this when the ticket is confirmed and
     * departure is more than an hour away.
     */
    public void sendTicketSmsGuest(String ticketNo,String serviceCode,String serviceType,String userId,String token){
        final String SERVER_EXCEPTION = getResources().getString(R.string.server_exception_text);
        final String SESSION_TIMEOUT_COMMON = getResources().getString(R.string.session_timeout_common);
        final String APP_EXCEPTION = getResources().getString(R.string.app_exception_text);
        final String COMMON_EXCEPTION = getResources().getString(R.string.common_exception);

        if(!ConnectionUtil.isNetworkAvailable(activityContext)){
            ConnectionErrorHandler.showConnectionError(activityContext);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try{

            // Identical to the guest email body except val_SMSEMAIL=2; a null token makes trim
            // throw, which the outer catch turns into the failure toast.
            final String requestBody ="ticketNo="+ticketNo.trim()+ "&&servicecode=" + serviceCode.trim()+
                    "&&servicetype="+serviceType.trim()+"&&userId="+userId.trim()+
                    "&&val_SMSEMAIL=2&&token="+token.trim();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String URL = getResources().getString(R.string.service_path) + "/confirmTicketByEmailSMS";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                String responseStr = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                        "<string xmlns=\"http://tempuri.org/\">","");
                                responseStr = responseStr.replace("</string>","");
                                Log.d("Response is: ",responseStr);
                                // A reply of Y, ignoring case, is reported as sent to the user's
                                // mobile number; anything else asks the user to resend.
                                if(responseStr.equalsIgnoreCase("Y")) {
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket has been generated successfully and sent to your Mobile Number.", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                                }
                            } catch (Throwable t) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                Toast.makeText(getApplicationContext(),
                                        "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = null;
                            // Any Volley failure ends in the fixed SMS failure toast.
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
                            } else if (error instanceof VolleyError) {
                                message = "Error";
                            }
                            Toast.makeText(getApplicationContext(),
                                    "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        Toast.makeText(getApplicationContext(),
                                "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            Volley.newRequestQueue(this);
            // Uses Volley's default retry policy, since none is set.
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * SMS counterpart for registered users: val_SMSEMAIL=2 sent to the _RegUser endpoint, with the
     * same toasts as the guest SMS call.
     */
    public void sendTicketSmsRegUser(String ticketNo,String serviceCode,String serviceType,String userId,String token){
        final String SERVER_EXCEPTION = getResources().getString(R.string.server_exception_text);
        final String SESSION_TIMEOUT_COMMON = getResources().getString(R.string.session_timeout_common);
        final String APP_EXCEPTION = getResources().getString(R.string.app_exception_text);
        final String COMMON_EXCEPTION = getResources().getString(R.string.common_exception);

        if(!ConnectionUtil.isNetworkAvailable(activityContext)){
            ConnectionErrorHandler.showConnectionError(activityContext);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try{
            // Same fields as the other three send methods; only val_SMSEMAIL and the endpoint tell
            // them apart.
            final String requestBody ="ticketNo="+ticketNo.trim()+ "&&servicecode=" + serviceCode.trim()+
                    "&&servicetype="+serviceType.trim()+"&&userId="+userId.trim()+
                    "&&val_SMSEMAIL=2&&token="+token.trim();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String URL = getResources().getString(R.string.service_path) + "/confirmTicketByEmailSMS_RegUser";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try {
                                String responseStr = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                        "<string xmlns=\"http://tempuri.org/\">","");
                                responseStr = responseStr.replace("</string>","");
                                Log.d("Response is: ",responseStr);
                                // Only the bare value Y, ignoring case, counts as delivered.
                                if(responseStr.equalsIgnoreCase("Y")) {
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket has been generated successfully and sent to your Mobile Number.", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(getApplicationContext(),
                                            "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                                }
                            } catch (Throwable t) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                Toast.makeText(getApplicationContext(),
                                        "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = null;
                            // Whatever the error type, the user sees the SMS failure toast.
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
                            } else if (error instanceof VolleyError) {
                                message = "Error";
                            }
                            Toast.makeText(getApplicationContext(),
                                    "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        Toast.makeText(getApplicationContext(),
                                "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(getResources().getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };
            Volley.newRequestQueue(this);
            // Uses Volley's default retry policy, since none is set.
            requestQueue.add(stringRequest);
        }catch (Throwable e){
            progressDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Your ticket confirmation didn't send on your registered mobile number due to a problem. Don't worry, You can resend it.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * The connectivity check covers every entry, Logout, Quit and Contact included. When offline
     * it returns true without closing the drawer, so the menu stays open behind the alert.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if(!ConnectionUtil.isNetworkAvailable(activityContext)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.checkConnectivity_text);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        if (id == R.id.nav_dashboard) {
            // Only the dashboard entry clears the booking preferences; no other entry touches
            // them.
            ConnectionUtil.clearBookingPreferences(getApplicationContext());
            Intent i = new Intent(this,DashboardSideMenuActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_refund) {
            // Protected screens are opened through sessionManager.authenticate with the target
            // class rather than by a direct startActivity; the history entry passes this same
            // class.
            sessionManager.authenticate(RefundTicketActivity.class);

        } else if (id == R.id.nav_cancellation) {
            sessionManager.authenticate(CancelTicketActivity.class);
        } else if (id == R.id.nav_history) {
            sessionManager.authenticate(HistoryActivity.class);
        } else if (id == R.id.nav_grievance) {
            sessionManager.authenticate(ComplaintActivity.class);
        }
        else if (id == R.id.nav_grievance_list) {
            sessionManager.authenticate(ComplaintStatusActivity.class);
        } else if (id == R.id.nav_TrackBus) {
            sessionManager.authenticate(TrackBusActivity.class);
        } else if (id == R.id.nav_contact) {
            // Contact is opened directly, without going through authenticate.
            Intent i = new Intent(this, ContactUsActivity.class);
            startActivity(i);
        } else if(id == R.id.nav_Logout) {
            showLogoutConfirmDialog();
        } else if(id == R.id.nav_quit) {
            showExitConfirmDialog();
        }

        // Reached after any handled entry, including the two that only open a confirmation dialog,
        // so the drawer closes behind that dialog.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press reaches the default handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds the screen, checks the stored user id, reads the booking token once, wires the
     * drawer, the menu header and the list tap handler, and finally starts the history fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
         // Assigned before the user-id check, so it is set even on the expired-login path.
         contentLayout = (LinearLayout)findViewById(R.id.LLtop);
        String userId = SessionHelper.getUserId(this);
        // A stored user id of 0 is treated as an expired login. The return skips setting
        // activityContext and sessionManager, the drawer, the list and the fetch; only the dialog
        // remains.
        if(userId.equalsIgnoreCase("0")){
            String heading = "Login Expire !";
            String msg = "Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact Helpline.";
            showLoginExpiredDialog(heading,msg);
            return;
        }
        activityContext = this;
        sessionManager = new SessionHelper(this);

        // The token is read once from the SharedPreferencesStation file under bookingToken and is
        // null when absent. Both the fetch and the tap handler use this value, so a later change
        // is not seen until the activity is recreated.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);

        String bookingToken = sharedPreferences.getString("bookingToken",null);

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's menu icon; syncState makes the icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The flag form of fromHtml exists from API 24 (N); older releases use the single-argument
        // form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            setTitle(Html.fromHtml("Booking History", Html.FROM_HTML_MODE_COMPACT));
        } else {
            setTitle(Html.fromHtml("Booking History"));
        }
        NavigationView navigationView =(NavigationView) findViewById(R.id.nav_view);

        // The first header view of the drawer shows the signed-in user's id.
        TextView userProfileText = (TextView)navigationView.getHeaderView(0).findViewById(R.id.textViewDashUserId);
        userProfileText.setText(userId);

        navigationView.setNavigationItemSelectedListener(this);

        //Init view
        noRecordLayout = (LinearLayout)findViewById(R.id.llNoRecord);
        // Hidden at start; only fetchBookingHistory shows it.
        noRecordLayout.setVisibility(View.GONE);
        historyListView = (ListView)findViewById(R.id.listViewHistoryTicket);
        // Reads the ticket values from the tapped row's TextViews rather than from adapter data,
        // so these ids must exist in the row layout; otherwise findViewById returns null and
        // getText throws.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvTicketNumber = (TextView) view.findViewById(R.id.TextViewTicketNumber);
                TextView tvJourneyDate = (TextView) view.findViewById(R.id.TextViewJourneyDate);
                TextView tvBusType = (TextView) view.findViewById(R.id.TextViewBusType);
                TextView tvDeparture = (TextView) view.findViewById(R.id.TextViewDeparture);
                TextView tvArrival = (TextView) view.findViewById(R.id.TextViewArrival);
                TextView tvBookingDate = (TextView) view.findViewById(R.id.TextViewBookingDate);
                TextView tvServiceCode = (TextView) view.findViewById(R.id.TextViewServiceCode);
                TextView tvTicketStatus = (TextView) view.findViewById(R.id.TextViewTicketStatus);

                String ticketNumber = tvTicketNumber.getText().toString().trim();
                String serviceCode = tvServiceCode.getText().toString().trim();
                // The date and departure texts are later joined and parsed by
                // isMoreThanAnHourAway, so they must read as dd-MM-yyyy and hh:mm a, or Resend SMS
                // is hidden.
                String journeyDate = tvJourneyDate.getText().toString().trim();
                String departure = tvDeparture.getText().toString().trim();
                String ticketStatus = tvTicketStatus.getText().toString().trim();

                // This Intent is only passed to the action dialog here; its View button is what
                // starts TicketViewActivity with it.
                Intent intent = new Intent(HistoryActivity.this, TicketViewActivity.class);
                intent.putExtra("STRING_ticketNumber",ticketNumber);
                intent.putExtra("STRING_journeyDate",journeyDate);
                intent.putExtra("STRING_busType",tvBusType.getText().toString().trim());
                intent.putExtra("STRING_departure",departure);
                intent.putExtra("STRING_arrival",tvArrival.getText().toString().trim());
                intent.putExtra("STRING_bookingDate",tvBookingDate.getText().toString().trim());
                intent.putExtra("STRING_serviceCode",serviceCode);
                intent.putExtra("STRING_ticketStatus",ticketStatus);
                showTicketActionDialog(intent, bookingToken);
            }
        });
        // Called last, once the list listener is in place; the token may be null, which the fetch
        // sends as the text null.
        fetchBookingHistory(userId, bookingToken);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact, menu);
        // Returning true shows the menu; of its items, only action_home is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Home opens the dashboard without finishing this activity; every other item goes to the
        // default handling.
        if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(i);
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }
}
