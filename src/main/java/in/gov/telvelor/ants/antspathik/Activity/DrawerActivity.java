/*
 * Base class for screens with the side menu. A subclass calls setUpDrawer after setContentView,
 * and that call wires the toolbar, the drawer toggle and this class as the menu listener.
 * onNavigationItemSelected maps each menu id to an activity or to a confirmation dialog. confirm
 * handles both logout and quit through its one flag.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/**
 * The side menu of the dashboard and of the screens it leads to, routed as on the booking screens:
 * protected screens open through the MPIN check, logout and quit ask first, and nothing opens offline.
 */
public abstract class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set only in setUpDrawer, so a subclass must call setUpDrawer before any menu item is chosen.
     */
    SessionHelper sessionHelper;

    /** Sets up the layout's toolbar and drawer, with the user id in the drawer header. */
    void setUpDrawer(String title) {
        // The layout must contain the toolbar, drawer_layout and nav_view ids, so this only works
        // after setContentView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(title);
        sessionHelper = new SessionHelper(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewDashUserId)).setText(SessionHelper.getUserId(this));
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            ConnectionErrorHandler.showConnectionError(this);
            // Returning true marks the item as handled. This path skips closeDrawer, so the drawer
            // stays open behind the error.
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            // Booking preferences are cleared before a fresh dashboard opens.
            ConnectionUtil.clearBookingPreferences(getApplicationContext());
            startActivity(new Intent(this, DashboardSideMenuActivity.class));
        } else if (id == R.id.nav_cancellation) {
            // Each protected screen is passed as a class for sessionHelper to open. Contact Us,
            // further down, is started directly instead.
            sessionHelper.authenticate(CancelTicketActivity.class);
        } else if (id == R.id.nav_refund) {
            sessionHelper.authenticate(RefundTicketActivity.class);
        } else if (id == R.id.nav_history) {
            sessionHelper.authenticate(HistoryActivity.class);
        } else if (id == R.id.nav_grievance) {
            sessionHelper.authenticate(ComplaintActivity.class);
        } else if (id == R.id.nav_grievance_list) {
            sessionHelper.authenticate(ComplaintStatusActivity.class);
        } else if (id == R.id.nav_TrackBus) {
            sessionHelper.authenticate(TrackBusActivity.class);
        } else if (id == R.id.nav_rating) {
            sessionHelper.authenticate(RateUsTicketsActivity.class);
        } else if (id == R.id.nav_contact) {
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (id == R.id.nav_Logout) {
            confirm("Are you sure, you want to logout?\nYou will be returned to the login screen.", "Yes! Logout Now", true);
        } else if (id == R.id.nav_quit) {
            confirm(getString(R.string.exit_confirm_text), "Yes", false);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    private void confirm(String message, String yes, final boolean logout) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout flag picks the action. Logout signs out and closes this
                        // screen, while quit closes it and sends the whole task to the background.
                        if (logout) {
                            SessionHelper.logout(DrawerActivity.this);
                            finish();
                        } else {
                            finish();
                            moveTaskToBack(true);
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only a second Back leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
