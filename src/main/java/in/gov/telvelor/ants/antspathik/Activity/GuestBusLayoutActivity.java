/*
 * Shows a bus seat map for a booking and lets the user pick up to six seats before going on to the
 * passenger details screen. onCreate reads the route and journey values from the
 * "SharedPreferencesStation" preferences and looks up station names in a local SQLite table for
 * the header. loadSeatLayout then turns the public static layout arrays, which this class only
 * reads, into SeatItem cells on the lower grid. Taps on that grid change seat images and keep
 * selectedSeats and seatGenders in step, and the continue button saves the selection and starts
 * the next screen. Drawer items ask for confirmation through confirmNavigation before leaving.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.SeatItem;
import in.gov.telvelor.ants.antspathik.adapter.ItemArrayAdapter;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own navigation drawer listener, and its dialogs are built from this
 * instance, so they belong to this screen's window.
 */
public class GuestBusLayoutActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Grid size of the layout. loadSeatLayout reads rowCount * columnCount entries from each
     * layout array in row-major order, and a zero in either value stops it with a warning.
     */
    public static int rowCount, columnCount;
    /**
     * Parallel arrays indexed by flat cell position. Only an exact "Y" in seatExistsFlags makes a
     * cell a seat, and seatNumbers gives the label shown and stored on selection.
     */
    public static String[] seatIds, seatFares, seatNumbers, seatExistsFlags;
    /**
     * At the same flat positions, gender code "D" or "C" marks a driver or conductor cell and "M"
     * or "F" a gendered seat. A block flag of "Y" is the branch that can make a seat selectable,
     * and any other value renders it gray. Quota codes "A", "B" and "R" turn even a "Y" seat gray.
     */
    public static String[] seatGenderCodes, seatBlockFlags, seatQuotaCodes;

    final Context context = this;
    /**
     * Filled by loadSeatLayout with one item per cell in flat position order, so an adapter
     * position equals the layout position used to index the static arrays.
     */
    final ArrayList<SeatItem> seatItems = new ArrayList<SeatItem>();
    ItemArrayAdapter seatAdapter;
    GridView lowerGrid, upperGrid;
    TextView journeyDateView, busTypeView, userIdView;
    Button lowerButton, upperButton;
    /**
     * Opened in onCreate and closed in onDestroy; used only by getStationName.
     */
    SQLiteDatabase database;
    SessionHelper session;
    /**
     * Seat numbers chosen on the lower grid, comma-separated with no leading comma, for example
     * "12,15". Empty means nothing is selected.
     */
    String selectedSeats = "";
    ArrayList<String> seatQuotaArrayList = new ArrayList<String>();
    /**
     * Maps each selected seat number to "F", "M" or "A". Entries are added when a seat is selected
     * and removed when it is deselected, so the keys should match selectedSeats.
     */
    HashMap<String, String> seatGenders = new HashMap<String, String>();
    /**
     * Rebuilt on every continue press, with gender codes in the same order as selectedSeats.
     */
    String genderwiseSeats = "";

    /**
     * Option codes come from onNavigationItemSelected: 1 dashboard, 2 cancel, 3 refund, 4 history,
     * 5 complaint, 6 track bus, 7 contact, 8 complaint status. The dialog cannot be cancelled, so
     * the user must answer Yes or No. No leaves the booking screen as it is.
     */
    public void confirmNavigation(final int option) {
        AlertDialog.Builder navigationBuilder = new AlertDialog.Builder(this);
        navigationBuilder.setCancelable(false);
        navigationBuilder.setMessage("Do you want cancel this booking process ?");
        navigationBuilder.setPositiveButton(" Yes ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent;
                switch(option) {
                    case 1:
                        // Only the dashboard route clears booking preferences. The other routes
                        // leave them in place.
                        ConnectionUtil.clearBookingPreferences(getApplicationContext());
                        intent = new Intent(GuestBusLayoutActivity.this, DashboardSideMenuActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // Options 2 to 6 and 8 go through session.authenticate with the target
                        // screen instead of starting an Intent directly.
                        session.authenticate(CancelTicketActivity.class);
                        break;
                    case 3:
                        session.authenticate(RefundTicketActivity.class);
                        break;
                    case 4:
                        session.authenticate(HistoryActivity.class);
                        break;
                    case 5:
                        session.authenticate(ComplaintActivity.class);
                        break;
                    case 8:
                        session.authenticate(ComplaintStatusActivity.class);
                        break;
                    case 6:
                        session.authenticate(TrackBusActivity.class);
                        break;
                    case 7:
                        intent = new Intent(GuestBusLayoutActivity.this, ContactUsActivity.class);
                        startActivity(intent);
                        break;
                    // An unknown option returns before finish(), so this screen stays open.
                    default:
                        return;
                }
                // Reached for every listed option, so the seat screen is closed and Back from the
                // next screen does not come back here.
                finish();
            }
        });
        navigationBuilder.setNegativeButton(" No ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = navigationBuilder.create();
        alertDialog.show();
    }

    /**
     * Yes calls SessionHelper.logout with the activity context and then closes this screen. No
     * only dismisses the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
        logoutBuilder.setMessage("Are you sure, you want to logout?" + "\n" + "You will be returned to the login screen.");
        logoutBuilder.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SessionHelper.logout(context);
                finish();
            }
        });
        logoutBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = logoutBuilder.create();
        alertDialog.show();
    }

    /**
     * Shared by all validation and error paths in this class. The dialog cannot be cancelled, and
     * its Ok button only closes it. show() returns at once, so callers must return after calling
     * this if they want to stop.
     */
    public void showWarning(String warning) {
        AlertDialog.Builder warningAlertBuilder = new AlertDialog.Builder(this);
        warningAlertBuilder.setTitle("Warning...!");
        warningAlertBuilder.setMessage(warning).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog warningAlert = warningAlertBuilder.create();
        warningAlert.show();
    }

    /**
     * Yes finishes this activity and then moves the whole task to the background with
     * moveTaskToBack(true), instead of only going back one screen.
     */
    public void showExitDialog() {
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setMessage(R.string.exit_confirm_text);
        exitBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                moveTaskToBack(true);
            }
        });
        exitBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = exitBuilder.create();
        alertDialog.show();
    }

    /**
     * Walks rows 1..rowCount and columns 1..columnCount while position counts up from -1. The
     * first cell is therefore index 0 and the last is rowCount*columnCount-1; for example, 10 rows
     * by 5 columns reads indexes 0 to 49. A layout array shorter than that, or null, throws inside
     * the try block and ends in the same warning. Each SeatItem's third value is the status text
     * the click handler reads back later.
     */
    public void loadSeatLayout() {
        Resources resources = getResources();
        Bitmap availableSeat = BitmapFactory.decodeResource(resources, R.drawable.seatwhite);
        Bitmap selectedSeat = BitmapFactory.decodeResource(resources, R.drawable.seatblue);
        Bitmap blockedSeat = BitmapFactory.decodeResource(resources, R.drawable.seatgray);
        Bitmap femaleSeat = BitmapFactory.decodeResource(resources, R.drawable.seatpink);
        Bitmap maleSeat = BitmapFactory.decodeResource(resources, R.drawable.seatgreen);
        Bitmap sleeperSeat = BitmapFactory.decodeResource(resources, R.drawable.seatsleep);
        Bitmap blankSeat = BitmapFactory.decodeResource(resources, R.drawable.seatspace);
        Bitmap driverSeat = BitmapFactory.decodeResource(resources, R.drawable.seatdrivern);
        Bitmap conductorSeat = BitmapFactory.decodeResource(resources, R.drawable.seatconductorn);

        try {

            // Without this check, zero rows would give an empty grid and no message. The column
            // check below does the same for columns.
            if(rowCount == 0) {
                showWarning("Something went wrong with bus layout." + "\n" + "Please try again." + "\n" + "If you face this problem again and again than feel free to contact Northwind Transit Helpline.");
                return;
            }
            if(columnCount == 0) {
                showWarning("Something went wrong with bus layout." + "\n" + "Please try again." + "\n" + "If you face this problem again and again than feel free to contact Northwind Transit Helpline.");
                return;
            }
            int position = -1;
            for(int row = 1; row <= rowCount; row++) {
                for(int col = 1; col <= columnCount; col++) {
                    position++;
                    // Any flag other than "Y" gives a blank cell with an empty number and an empty
                    // status.
                    if(seatExistsFlags[position].equals("Y")) {
                        // Driver and conductor are checked before the block flag, so these cells
                        // are always gray-status, unnumbered cells, whatever their other codes
                        // are.
                        if(seatGenderCodes[position].equals("D")) {
                            seatItems.add(new SeatItem(driverSeat, "", "blocked"));
                            continue;
                        } else if(seatGenderCodes[position].equals("C")) {
                            seatItems.add(new SeatItem(conductorSeat, "", "blocked"));
                            continue;
                        }
                        // For a "Y" seat, a quota code of "A", "B" or "R" wins over gender.
                        // Otherwise "M" gives a green seat, "F" a pink seat, and anything else a
                        // white available seat.
                        if(seatBlockFlags[position].equals("Y")) {
                            if(seatQuotaCodes[position].equals("A") || seatQuotaCodes[position].equals("B") || seatQuotaCodes[position].equals("R")) {
                                seatItems.add(new SeatItem(blockedSeat, seatNumbers[position], "blocked"));
                            } else if(seatGenderCodes[position].equals("M")) {
                                seatItems.add(new SeatItem(maleSeat, seatNumbers[position], "male"));
                            } else if(seatGenderCodes[position].equals("F")) {
                                seatItems.add(new SeatItem(femaleSeat, seatNumbers[position], "female"));
                            } else {
                                seatItems.add(new SeatItem(availableSeat, seatNumbers[position], "available"));
                            }
                        } else {
                            // A seat whose block flag is not "Y" is still numbered but drawn gray
                            // with status "blocked", so taps on it only show a toast.
                            seatItems.add(new SeatItem(blockedSeat, seatNumbers[position], "blocked"));
                        }
                    } else {
                        seatItems.add(new SeatItem(blankSeat, "", ""));
                    }
                }
            }
            // Setting the column count is what folds the flat item list back into rows. With 5
            // columns, position 7 shows in row 2, column 3.
            lowerGrid.setNumColumns(columnCount);
            seatAdapter = new ItemArrayAdapter(this, R.layout.row_grid, seatItems);
            lowerGrid.setAdapter(seatAdapter);
        } catch(Exception ex) {
            String msg = ex.getMessage();
            showWarning("Something went wrong with bus layout." + "\n" + "Please try again." + "\n" + "If you face this problem again and again than feel free to contact Northwind Transit Helpline.");
        }
    }

    /**
     * Runs a parameterized query and returns STATIONNAME from the first matching row. It returns
     * null when there is no row or when any exception occurs, and onCreate concatenates that
     * result into the header text.
     */
    public String getStationName(String stationCode) {
        String stationName = null;
        try {
            Cursor cursor = database.rawQuery("select STATIONNAME from  mBusStations where STATIONCODE = ?", new String[]{stationCode});
            if(cursor.moveToFirst()) stationName = cursor.getString(cursor.getColumnIndex("STATIONNAME"));
            cursor.close();
        } catch(Exception e) {}
        return stationName;
    }

    /**
     * The dialog cannot be cancelled, and its Ok button is the only way out. It starts
     * GuestMobileNoGetActivity and finishes this screen.
     */
    public void showLoginExpiredDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(GuestBusLayoutActivity.this, GuestMobileNoGetActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Takes a View so it has the signature a layout onClick attribute requires. A new
     * SeatCategoryDialog is created on each call.
     */
    public void aboutSeats(View view) {
        GuestBusLayoutActivity.SeatCategoryDialog seatCategoryDialog = new GuestBusLayoutActivity.SeatCategoryDialog();
        seatCategoryDialog.showDialog(this);
    }

    /**
     * Connectivity is checked before the item id. When offline, an alert is shown and the method
     * returns true before the drawer-closing code below, so the drawer stays open.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        int id = item.getItemId();
        int option;
        if(!ConnectionUtil.isNetworkAvailable(context)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.checkConnectivity_text);
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            return true;
        }
        // Each booking-leaving item maps to the option number confirmNavigation switches on.
        // Logout and quit use their own dialogs instead.
        if(id == R.id.nav_dashboard) {
            option = 1;
            confirmNavigation(option);
        } else if(id == R.id.nav_history) {
            option = 4;
            confirmNavigation(option);
        } else if(id == R.id.nav_cancellation) {
            option = 2;
            confirmNavigation(option);
        } else if(id == R.id.nav_refund) {
            option = 3;
            confirmNavigation(option);
        } else if(id == R.id.nav_TrackBus) {
            option = 6;
            confirmNavigation(option);
        } else if(id == R.id.nav_grievance) {
            option = 5;
            confirmNavigation(option);
        } else if(id == R.id.nav_grievance_list) {
            option = 8;
            confirmNavigation(option);
        } else if(id == R.id.nav_contact) {
            option = 7;
            confirmNavigation(option);
        } else if(id == R.id.nav_Logout) {
            showLogoutDialog();
        } else if(id == R.id.nav_quit) {
            showExitDialog();
        }
        // Runs for every id, including ids not handled above, so the drawer closes while the
        // confirmation dialog is shown.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes an open drawer first; only a second Back reaches the default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The null check covers a destroy that happens before database was assigned in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    /**
     * The order matters. The layout must be set before any findViewById, and the user check
     * returns early before listeners and the seat layout are set up, leaving only the
     * expired-login dialog working.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_bus_layout);

        database = openOrCreateDatabase("utcDatabase", Context.MODE_PRIVATE, null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(SessionHelper.getUserId(this).equalsIgnoreCase("0")) {
            showLoginExpiredDialog("Login Expire !", "Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact Helpline.");
            return;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        session = new SessionHelper(this);

        // Route, date, service and fare values are read as strings with a null default. Only the
        // station codes, journey date, departure time and bus type are used on this screen.
        SharedPreferences preferencesStation = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE);
        String fromStation = preferencesStation.getString("fromStationCode", null);
        String toStation = preferencesStation.getString("toStationCode", null);
        String journeyDate = preferencesStation.getString("journeyDate", null);
        String busServiceCode = preferencesStation.getString("busServiceCode", null);
        String departureTime = preferencesStation.getString("busDepartureTime", null);
        String busType = preferencesStation.getString("busType", null);
        String seatFare = preferencesStation.getString("busSeatFare", null);
        // A from-station code of "0" sends the user to the dashboard. finish() only schedules the
        // close, so the rest of onCreate still runs after this.
        if(fromStation.equalsIgnoreCase("0")) {
            startActivity(new Intent(GuestBusLayoutActivity.this, DashboardSideMenuActivity.class));
            finish();
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The user id is written into the drawer header view at index 0.
        View hView = navigationView.getHeaderView(0);
        userIdView = (TextView) hView.findViewById(R.id.textViewDashUserId);
        userIdView.setText(SessionHelper.getUserId(this));
        navigationView.setNavigationItemSelectedListener(this);

        String from = getStationName(fromStation);
        String to = getStationName(toStation);

        setTitle("Select Seat(s)");

        journeyDateView = (TextView) findViewById(R.id.textViewJourneyDate);
        // The text has the format bus type, " | ", journey date, two spaces, departure time.
        journeyDateView.setText(busType + " | " + journeyDate + "  " + departureTime);

        busTypeView = (TextView) findViewById(R.id.textViewBusType);
        busTypeView.setText(from + " to " + to);

        lowerButton = (Button) findViewById(R.id.buttonLower);
        upperButton = (Button) findViewById(R.id.buttonUpper);

        // The continue button needs both a non-empty selectedSeats and at least one seatGenders
        // entry. Gender codes are then joined in selection order. For example, "12,15" with {12=F,
        // 15=A} gives ",F,A", which becomes "F,A". This activity is not finished, so Back returns
        // to the same selection.
        Button button = (Button) findViewById(R.id.btnContinue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if(selectedSeats.trim().length() < 1) {
                        showWarning("Please select your seat(s)");
                        return;
                    }

                    if(seatGenders.size() < 1) {
                        showWarning("Please select your seat(s)");
                        return;
                    }

                    String[] selectedSeatsArray = selectedSeats.split(",");
                    genderwiseSeats = "";
                    for(int i = 0; i < selectedSeatsArray.length; i++) {
                        genderwiseSeats += "," + seatGenders.get(selectedSeatsArray[i]);
                    }
                    // Strips the leading comma added by the loop above.
                    if(genderwiseSeats.length() > 1 && genderwiseSeats.substring(0, 1).equalsIgnoreCase(",")) genderwiseSeats = genderwiseSeats.substring(1);
                    // commit() writes synchronously, so busSelectedSeat is stored before the next
                    // activity starts and reads the preferences.
                    preferencesStation.edit().putString("busSelectedSeat", selectedSeats).commit();
                    Intent busEntryDetailsIntent = new Intent(GuestBusLayoutActivity.this, GuestEntryDetailsActivity.class);
                    busEntryDetailsIntent.putExtra("STRING_SeatSelectionGenderwise", genderwiseSeats);
                    startActivity(busEntryDetailsIntent);
                } catch(Exception ex) {
                    showWarning("Something went wrong." + "\n" + "Please try again." + "\n" + "If you face this problem again and again than feel free to contact Northwind Transit Helpline.");
                }
            }
        });

        // Shows the lower grid, hides the upper one and swaps the border drawables. setBackground
        // only exists from API 16 (JELLY_BEAN), so older versions use setBackgroundDrawable.
        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                lowerGrid.setVisibility(View.VISIBLE);
                upperGrid.setVisibility(View.GONE);
                if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    lowerButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_border));
                    upperButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_gray));
                } else {
                    lowerButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_border));
                    upperButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray));
                }
            }
        });

        // Mirror of the lower button: shows the upper grid and gives the upper button the
        // highlighted border.
        upperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                lowerGrid.setVisibility(View.GONE);
                upperGrid.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    lowerButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.border_gray));
                    upperButton.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_border));
                } else {
                    lowerButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray));
                    upperButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_border));
                }
            }
        });

        // These lookups must come before loadSeatLayout, which calls lowerGrid.setNumColumns. The
        // button listeners above read the grid fields only when clicked, so setting them after
        // those listeners is fine.
        lowerGrid = (GridView) findViewById(R.id.gridView1);
        upperGrid = (GridView) findViewById(R.id.gridView2);
        lowerGrid.setVisibility(View.VISIBLE);
        upperGrid.setVisibility(View.GONE);

        loadSeatLayout();

        // Reads the status and number text from the tapped cell. Its current image decides the
        // action: white, pink, green or sleeper selects the seat, blue deselects it, gray shows a
        // toast, and anything else counts as a blank cell.
        lowerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    String seatStatus = "", seatNumber = "";
                    TextView selectedSeatView = (TextView) findViewById(R.id.textViewSelectedSeat);
                    TextView selectedAmountView = (TextView) findViewById(R.id.textViewSelectedAmount);

                    TextView seatStatusView = (TextView) view.findViewById(R.id.item_imgName);
                    ImageView seatImageView = (ImageView) view.findViewById(R.id.item_image);
                    TextView seatNumberView = (TextView) view.findViewById(R.id.item_text);
                    seatStatus = seatStatusView.getText().toString();
                    seatNumber = seatNumberView.getText().toString();

                    int pos = lowerGrid.getLastVisiblePosition() - lowerGrid.getFirstVisiblePosition();
                    for(int i = 0; i < pos; i++) {
                        View e = lowerGrid.getChildAt(position);
                    }
                    // This returns early when a position within the child-count range has no child
                    // view at its place among the visible cells.
                    if(position >= 0 && position <= lowerGrid.getChildCount() && lowerGrid.getChildAt(position - lowerGrid.getFirstVisiblePosition()) == null) return;

                    // Take the tapped cell from the visible children, or build it from the adapter when off screen
                    int firstPosition = lowerGrid.getFirstVisiblePosition();
                    int wantedChild = position - firstPosition;
                    // Adapter position of the last visible child. For example, a first visible
                    // position of 10 with 20 children gives 29.
                    int lastChild = firstPosition + lowerGrid.getChildCount() - 1;
                    View wantedView = null;
                    if(position >= firstPosition && position <= lastChild) {
                        wantedView = lowerGrid.getChildAt(wantedChild);
                    } else {
                        wantedView = lowerGrid.getAdapter().getView(position, null, lowerGrid);
                    }
                    ImageView selectedImageView = (ImageView) wantedView.findViewById(R.id.item_image);
                    Resources resources = getResources();
                    Bitmap availableSeat = BitmapFactory.decodeResource(resources, R.drawable.seatwhite);
                    Bitmap selectedSeat = BitmapFactory.decodeResource(resources, R.drawable.seatblue);
                    Bitmap blockedSeat = BitmapFactory.decodeResource(resources, R.drawable.seatgray);
                    Bitmap femaleSeat = BitmapFactory.decodeResource(resources, R.drawable.seatpink);
                    Bitmap maleSeat = BitmapFactory.decodeResource(resources, R.drawable.seatgreen);
                    Bitmap sleeperSeat = BitmapFactory.decodeResource(resources, R.drawable.seatsleep);
                    Bitmap blankSeat = BitmapFactory.decodeResource(resources, R.drawable.seatspace);
                    // The cell image is expected to be a BitmapDrawable. Any other drawable type
                    // throws ClassCastException, which the catch below turns into the generic
                    // warning.
                    Bitmap currentSeatBitmap = ((android.graphics.drawable.BitmapDrawable) selectedImageView.getDrawable()).getBitmap();
                    // Bitmap.sameAs compares size, configuration and pixel data, so the images act
                    // as seat state. Images decoded from the same resources match.
                    if(currentSeatBitmap.sameAs(availableSeat) || currentSeatBitmap.sameAs(femaleSeat) || currentSeatBitmap.sameAs(maleSeat) || currentSeatBitmap.sameAs(availableSeat) || currentSeatBitmap.sameAs(sleeperSeat)) {
                        // Splitting an empty string gives one element, so the count is 1 when no
                        // seat is chosen. From one seat on, it equals the number of seats; with
                        // "1,2,3,4,5,6" it is 6 and a seventh seat is refused.
                        String[] selectedSeatsArray = selectedSeats.split(",");
                        if(selectedSeatsArray.length >= 6) {
                            showWarning("You can select maximum 6 seats at a time");
                            return;
                        }
                        // Status and number come from the cell's text views, which show the values
                        // given to each SeatItem.
                        if(seatStatus.equals("booked") || seatStatus.equals("blocked")) {
                            showWarning("Please select another seat . It is already booked or blocked");
                        } else if(seatNumber.equals("") || seatNumber == null) {
                            showWarning("Its not a seat please select a seat.");
                            selectedSeats = "";
                        } else {
                            // The image turns blue, and the number is appended with its comma
                            // stripped when the list was empty. For example, "" becomes ",12",
                            // then "12"; adding 15 gives "12,15".
                            selectedImageView.setImageBitmap(selectedSeat);
                            selectedSeats += "," + seatNumber;
                            if(selectedSeats.length() > 1 && selectedSeats.substring(0, 1).equalsIgnoreCase(",")) selectedSeats = selectedSeats.substring(1);
                            // Female cells record "F", male cells "M", and all others "A".
                            // containsKey keeps the first value stored for a seat number.
                            if(seatStatus.equals("female")) {
                                if(!seatGenders.containsKey(seatNumber)) {
                                    seatGenders.put(seatNumber, "F");
                                }
                            } else if(seatStatus.equals("male")) {
                                if(!seatGenders.containsKey(seatNumber)) {
                                    seatGenders.put(seatNumber, "M");
                                }
                            } else {
                                if(!seatGenders.containsKey(seatNumber)) {
                                    seatGenders.put(seatNumber, "A");
                                }
                            }
                            selectedSeatView.setText(selectedSeats);
                        }
                    } else if(currentSeatBitmap.sameAs(selectedSeat)) {
                        String deselectedSeat = ((TextView) view.findViewById(R.id.item_text)).getText().toString();
                        String[] seats = selectedSeats.split(",");
                        // List.remove(Object) removes only the first equal entry. For example,
                        // "12,15,18" without 15 becomes ",12,18" and then "12,18". Removing the
                        // last seat leaves "".
                        List<String> elements = new ArrayList<String>(Arrays.asList(seats));
                        elements.remove(deselectedSeat);
                        seatGenders.remove(deselectedSeat);
                        String[] remainingSeats = elements.toArray(new String[0]);
                        selectedSeats = "";
                        for(int i = 0; i < remainingSeats.length; i++) selectedSeats += "," + remainingSeats[i];
                        if(selectedSeats.length() > 1 && selectedSeats.substring(0, 1).equalsIgnoreCase(",")) selectedSeats = selectedSeats.substring(1);
                        // The image comes back from the cell status, so a female seat turns pink
                        // again and a male seat green, instead of plain white.
                        if(deselectedSeat != null) {
                            if(seatStatus.equals("sleeper")) selectedImageView.setImageBitmap(sleeperSeat);
                            else if(seatStatus.equals("female")) selectedImageView.setImageBitmap(femaleSeat);
                            else if(seatStatus.equals("male")) selectedImageView.setImageBitmap(maleSeat);
                            else selectedImageView.setImageBitmap(availableSeat);
                        }
                        if(deselectedSeat.equals("")) {
                            showWarning("Its not a seat please select a seat.");
                        }
                        selectedSeatView.setText(selectedSeats);
                    } else if(currentSeatBitmap.sameAs(blockedSeat)) {
                        // Gray cells never change selection state; they only show a toast.
                        Toast.makeText(getApplicationContext(), "Booked Or Blocked", Toast.LENGTH_SHORT).show();
                    } else {
                        // Cells whose image matches none of the compared bitmaps end up here. That
                        // includes blank, driver and conductor cells.
                        Toast.makeText(getApplicationContext(), "Blank space", Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception ex) {
                    // Any failure while handling the tap, such as a missing view or a non-bitmap
                    // drawable, shows the generic warning. Earlier steps may already have changed
                    // the selection state.
                    showWarning("Something went wrong." + "\n" + "Please try again." + "\n" + "If you face this problem again and again than feel free to contact Northwind Transit Helpline.");
                }
            }
        });

        // Taps on the upper grid only look up views by the seat_* ids and show the number and
        // status as a toast. They never change selectedSeats or seatGenders.
        upperGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get selected View elements (these TextViews are part of the Layout you are using for the Items in GridView)
                ImageView selected_image = (ImageView) view.findViewById(R.id.seat_image);
                TextView selected_seat_number = (TextView) view.findViewById(R.id.seat_number);
                TextView selected_seat_status = (TextView) view.findViewById(R.id.seat_status);
                TextView selected_seat_quota = (TextView) view.findViewById(R.id.seat_quata);
                TextView selected_seat_category = (TextView) view.findViewById(R.id.seat_category);
                TextView selected_seat_category_charges = (TextView) view.findViewById(R.id.seat_category_charges);
                TextView selected_seat_type = (TextView) view.findViewById(R.id.seat_type);
                TextView selected_seat_type_charges = (TextView) view.findViewById(R.id.seat_type_charges);

                // read/display your data
                String sNumber = selected_seat_number.getText().toString();
                String sStatus = selected_seat_status.getText().toString();
                // Display seat number and status as Toast
                Toast.makeText(getApplicationContext(), sNumber + " - " + sStatus, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * An inner class, so each instance is tied to a GuestBusLayoutActivity. It shows the seat
     * category layout in a dialog with no title bar, and the dialog's Ok button only dismisses it.
     */
    public class SeatCategoryDialog {
        public void showDialog(Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customdialogseatcategory);

            Button btnDialogOk = (Button) dialog.findViewById(R.id.btnDialogOk);
            btnDialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
