/*
 * Shows the outcome of a failed guest booking: the reason from the STRING_reason extra and a
 * button that clears the booking and returns to the dashboard. Unlike the payment screen it has no
 * login check, and drawer items navigate at once through navigateTo without a cancel prompt.
 * Logout and exit still ask first. The back key only closes the drawer.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

public class GuestTicketBookingFailActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * reasonText shows the STRING_reason extra; userIdText is the drawer header label.
     */
    TextView userIdText,reasonText;
    Button goHomeButton;
    /**
     * Created early in onCreate, before the drawer listener is set, so navigateTo can call
     * authenticate on it from any menu tap.
     */
    SessionHelper sessionManager;
    /**
     * Alias of the activity for use inside the anonymous dialog listeners.
     */
    final Context context = this;

    /**
     * Runs the navigation for a code straight away, with no confirmation. For example, the go-home
     * button passes 1, which clears the booking preferences, opens the dashboard and finishes this
     * screen. Unknown codes do nothing.
     */
    public void navigateTo(final int navigateTo) {
        Intent intent = null;
        switch (navigateTo) {
            case 1:
                ConnectionUtil.clearBookingPreferences(getApplicationContext());
                intent = new Intent(GuestTicketBookingFailActivity.this, DashboardSideMenuActivity.class);
                GuestTicketBookingFailActivity.this.startActivity(intent);
                GuestTicketBookingFailActivity.this.finish();
                break;
            // Codes 2 to 6 and 8 are handed to SessionHelper.authenticate, and this activity is
            // not finished here.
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
            case 8:
                sessionManager.authenticate(ComplaintStatusActivity.class);
                break;
            case 6:
                sessionManager.authenticate(TrackBusActivity.class);
                break;
            // Contact us opens without authenticate and ends this activity.
            case 7:
                intent = new Intent(GuestTicketBookingFailActivity.this, ContactUsActivity.class);
                GuestTicketBookingFailActivity.this.startActivity(intent);
                GuestTicketBookingFailActivity.this.finish();
                break;
        }
    }

    /**
     * Only Yes logs out, through SessionHelper.logout, and then finishes this activity; No just
     * closes the prompt.
     */
    public void confirmLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(GuestTicketBookingFailActivity.this);
        builder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SessionHelper.logout(context);
                        GuestTicketBookingFailActivity.this.finish();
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
     * On Yes the activity finishes and its task moves to the background.
     */
    public void confirmExit()
    {
        AlertDialog.Builder alertBuilderObject = new AlertDialog.Builder(GuestTicketBookingFailActivity.this);
        alertBuilderObject.setMessage(R.string.exit_confirm_text);
        alertBuilderObject.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                GuestTicketBookingFailActivity.this.finish();
                GuestTicketBookingFailActivity.this.moveTaskToBack(true);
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
     * Offline, it shows a connectivity dialog, leaves the drawer open and returns true. Online,
     * each item maps to a navigateTo code (grievance list 8, track bus 6, contact 7), logout and
     * quit open their prompts, and the drawer is closed.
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
                navigateTo(1);
            } else if (id == R.id.nav_cancellation) {
                navigateTo(2);
            } else if (id == R.id.nav_refund) {
                navigateTo(3);
            } else if (id == R.id.nav_history) {
                navigateTo(4);
            }
            else if (id == R.id.nav_grievance) {
                navigateTo(5);
            }
            else if (id == R.id.nav_grievance_list) {
                navigateTo(8);
            }
            else if (id == R.id.nav_TrackBus) {
                navigateTo(6);
            }
            else if (id == R.id.nav_contact) {
                navigateTo(7);
            }
            else if (id == R.id.nav_Logout) {
                // Logout closes the drawer itself and returns before the shared close below.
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
     * super.onBackPressed is not called, so with the drawer closed a back press does nothing and
     * the user leaves through the button or the drawer.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_ticket_booking_fail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionManager = new SessionHelper(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar icon to the drawer; syncState must follow addDrawerListener
        // so the icon matches the drawer's state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final String userId = SessionHelper.getUserId(this);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        userIdText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewDashUserId);
        userIdText.setText(userId);
        navigationView.setNavigationItemSelectedListener(this);

        // Set after setSupportActionBar, so the title appears on the toolbar.
        setTitle("Booking Status");

        Bundle bd = getIntent().getExtras();

        // Get data via the key
        String reason = bd == null ? null : bd.getString("STRING_reason");


        reasonText = (TextView) findViewById(R.id.tvReason);
        // With no extras, reason is null and the TextView shows empty text.
        reasonText.setText(reason);

        goHomeButton = (Button) findViewById(R.id.btnGoToHome);

        // Capture button clicks
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Same path as the dashboard menu item: the booking preferences are cleared before
                // the dashboard opens.
                navigateTo(1);
            }
        });

        }
}
