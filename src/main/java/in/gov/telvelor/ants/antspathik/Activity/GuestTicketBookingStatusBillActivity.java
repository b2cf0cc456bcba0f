/*
 * Shows the confirmation screen for a booked ticket and hosts the navigation drawer. onCreate
 * reads the journey details from the "SharedPreferencesStation" preferences and the ticket number
 * and total from the intent extras. It also resolves station codes to names through getStationName
 * against the local SQLite table mBusStations, then fills the text views. Drawer selections go
 * through onNavigationItemSelected, which checks connectivity and then maps each menu id to a
 * numeric code for navigateTo. The database field is opened in onCreate, used by getStationName,
 * and closed in onDestroy.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

public class GuestTicketBookingStatusBillActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate; navigateTo sends codes 2 to 6 and 8 through its authenticate method
     * with the target screen class, so it must exist before any drawer item is handled.
     */
    SessionHelper navigator;
    /**
     * Opened in onCreate, queried by getStationName while the activity lives, and closed in
     * onDestroy.
     */
    SQLiteDatabase database;
    TextView ticketStatusText, ticketNumberText, busTypeText,
            totalSeatsText, stationsText, dateTimeText, payedAmountText;
    Button goHomeButton;
    TextView userIdText;
    /**
     * Holds this activity so anonymous dialog listeners and the network check can reach it, since
     * inside those listeners "this" refers to the listener.
     */
    final Context context = this;

    /**
     * Maps the codes chosen in onNavigationItemSelected to screens: 1 and 7 start their activity
     * directly and finish this one, the rest hand the class to navigator.authenticate, and any
     * other code does nothing; case order in the switch has no effect.
     */
    public void navigateTo(int itemId) {
        Intent intent = null;
        switch (itemId) {
            case 1:
                // Only the dashboard route clears the stored booking state; the other routes and
                // the Go home button leave it in place.
                ConnectionUtil.clearBookingPreferences(getApplicationContext());
                intent = new Intent(this, DashboardSideMenuActivity.class);
                startActivity(intent);
                finish();
                break;
            case 2:
                navigator.authenticate(CancelTicketActivity.class);
                break;
            case 3:
                navigator.authenticate(RefundTicketActivity.class);
                break;
            case 4:
                navigator.authenticate(HistoryActivity.class);
                break;
            case 5:
                navigator.authenticate(ComplaintActivity.class);
                break;
            case 8:
                navigator.authenticate(ComplaintStatusActivity.class);
                break;
            case 6:
                navigator.authenticate(TrackBusActivity.class);
                break;
            case 7:
                intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Yes logs out through SessionHelper and finishes this activity; No only dismisses the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        alertDialogBuilder.setPositiveButton("Yes! Logout Now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        SessionHelper.logout(context);
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Yes finishes this activity and then sends the whole task to the background with
     * moveTaskToBack(true); No only dismisses.
     */
    public void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.exit_confirm_text);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                        moveTaskToBack(true);

                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Returns the name from the first matching row, or null when no row matches or the query
     * throws; a null here is concatenated by the caller, so an unknown from-code with a known
     * to-code "B" displays as "null - B".
     */
    public String getStationName(String stationCode) {
        String name = null;
        try {
            Cursor cursor = database.rawQuery("select STATIONNAME from  mBusStations where STATIONCODE = ?", new String[]{stationCode});
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("STATIONNAME"));
            }
            cursor.close();
        } catch (Exception ignored) {
        }

        return name;
    }

    /**
     * The dialog cannot be cancelled by touch or back, so Ok is the only exit; it starts the
     * dashboard without finishing this activity.
     */
    public void showDialogThenDashboard(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(GuestTicketBookingStatusBillActivity.this,
                                DashboardSideMenuActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Purely informational: the Ok listener is empty and the button dismisses the dialog on its
     * own, leaving the user on this screen.
     */
    public void showInfoDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle item selection here.
        int id = item.getItemId();

        // While offline no navigation happens and the drawer is left open; only the connectivity
        // dialog appears.
        if (!ConnectionUtil.isNetworkAvailable(context)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.checkConnectivity_text);
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            if (id == R.id.nav_dashboard) {
                navigateTo(1);

            } else if (id == R.id.nav_cancellation) {
                navigateTo(2);

            } else if (id == R.id.nav_refund) {
                navigateTo(3);

            } else if (id == R.id.nav_history) {
                navigateTo(4);

            } else if (id == R.id.nav_grievance) {
                navigateTo(5);

            } else if (id == R.id.nav_grievance_list) {
                navigateTo(8);

            } else if (id == R.id.nav_TrackBus) {
                navigateTo(6);

            } else if (id == R.id.nav_contact) {
                navigateTo(7);

            } else if (id == R.id.nav_Logout) {
                // Logout closes the drawer and returns early, so it skips the shared close at the
                // end.
                showLogoutDialog();
                DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                mDrawer.closeDrawer(GravityCompat.START);
                return true;

            } else if (id == R.id.nav_quit) {
                showExitDialog();
            }

            // Every other branch, including ids that match no menu item, closes the drawer here.
            DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawer.closeDrawer(GravityCompat.START);
        }
        // Always true, so the tapped item is shown as selected whether or not navigation happened.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the activity is destroyed before onCreate reached
        // openOrCreateDatabase.
        if (database != null) {
            database.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_ticket_booking_status_bill);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigator = new SessionHelper(this);

        // Creates the file if it does not exist; a new file has no mBusStations table, so
        // getStationName returns null through its catch.
        database = openOrCreateDatabase("utcDatabase", MODE_PRIVATE, null);
        // These keys are written earlier in the booking flow; each read defaults to null when the
        // key is absent.
        SharedPreferences preferencesStation = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE);
        String fromStationCode = preferencesStation.getString("fromStationCode", null);
        String toStationCode = preferencesStation.getString("toStationCode", null);
        String journeyDate = preferencesStation.getString("journeyDate", null);
        preferencesStation.getString("busServiceCode", null);
        preferencesStation.getString("busJourneyType", null);
        String busDepartureTime = preferencesStation.getString("busDepartureTime", null);
        String busType = preferencesStation.getString("busType", null);
        String busSelectedSeat = preferencesStation.getString("busSelectedSeat", null);
        preferencesStation.getString("busSelectedSeat", null);
        preferencesStation.getString("bookingToken", null);

        DrawerLayout mDrawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's drawer icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        androidx.appcompat.app.ActionBarDrawerToggle mToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mToggle);
        mToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        userIdText = (TextView) headerView.findViewById(R.id.textViewDashUserId);
        // The drawer header shows the signed-in user id from SessionHelper.
        userIdText.setText(SessionHelper.getUserId(this));
        navigationView.setNavigationItemSelectedListener(this);

        ticketStatusText = findViewById(R.id.tvTicketStatus);
        ticketNumberText = findViewById(R.id.tvTicketNumber);
        busTypeText = findViewById(R.id.tvBusType);
        totalSeatsText = findViewById(R.id.tvtotalSeats);
        stationsText = findViewById(R.id.tvStations);
        dateTimeText = findViewById(R.id.tvDateTime);
        payedAmountText = findViewById(R.id.tvPayedAmount);

        setTitle("Booking Status");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("status");
        }

        // Ticket number and total payable come from the starting intent rather than the
        // preferences.
        String ticketNumber = extras.getString("STRING_ticketNumber");
        String totalPayable = extras.getString("STRING_totalPayable");

        try {
            // The status shown is the fixed text CONFIRMED, not a value read from the extras or
            // preferences.
            ticketStatusText.setText("CONFIRMED");
            ticketNumberText.setText(ticketNumber);
            busTypeText.setText(busType);
            // The seat count is the number of comma-separated parts: "12,13,14" gives 3 and is
            // displayed as "3 (12,13,14) "; a null seat string throws here and falls into the
            // catch.
            String arraySeats[] = busSelectedSeat.split(",");
            int totalSeats = arraySeats.length;
            totalSeatsText.setText(totalSeats+" ("+busSelectedSeat+") ");
            String journeyStations = getStationName(fromStationCode)+" - "+getStationName(toStationCode);
            stationsText.setText(journeyStations);
            dateTimeText.setText(journeyDate+"  "+busDepartureTime);
            payedAmountText.setText("\u20B9 "+totalPayable); // \u20B9 is Rupees symbol
        } catch (Exception ex) {
            showDialogThenDashboard("Sorry", "Something went wrong. Please contact help desk with error: "
                    + ex.toString());
        }

        goHomeButton = findViewById(R.id.btnGoToHome);
        // Starts the dashboard but, unlike navigateTo(1), neither clears booking preferences nor
        // finishes this activity.
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestTicketBookingStatusBillActivity.this, DashboardSideMenuActivity.class);
                startActivity(intent);
            }
        });

        TextView textViewDiscription = findViewById(R.id.tvDiscription);
        String loggedUserType = SessionHelper.getUserType(this);
        // The match ignores case, so "g" or "r" also skips the prompt; any other user type shows
        // the login dialog on top of the filled-in bill.
        if (loggedUserType.equalsIgnoreCase("G") || loggedUserType.equalsIgnoreCase("R")) {
        } else {
            showInfoDialog("Login Problem !", "Your ticket has been booked successfully but you required to login again." +
                    " If you face this problem again and again than feel free to contact UTC Helpline.");
        }


    }

}
