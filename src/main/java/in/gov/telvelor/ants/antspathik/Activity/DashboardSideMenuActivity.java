/*
 * Loads the dashboard data in a chain of calls. onCreate first checks the session, then builds the
 * spinners and calls loadDashboard. The dashboardDetails answer supplies the token, which
 * loadStations and loadBusTypes then send. Stations go through SQLite before reaching the
 * spinners, while bus types go straight to theirs. stationCodes and busTypeCodes run parallel to
 * the spinner entries, so search turns selected positions into codes and stores them with the date
 * in stationPrefs.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/**
 * The home every screen returns to. It loads from the service the help desk contact, the booking
 * token and advance days, and the stations into utcDatabase's mBusStations, which the other
 * screens query. With nobody signed in it opens the mobile-number screen instead. Its journey
 * search stores the journey in "SharedPreferencesStation" and opens the bus list.
 */
public class DashboardSideMenuActivity extends DrawerActivity {
    /**
     * Holds the booking token and advance days written by loadDashboard, plus the journey written
     * by search. RecordListActivity and SBIActivity read bookingToken from the same preferences
     * file.
     */
    SharedPreferences stationPrefs;
    Spinner fromSpinner, toSpinner, dateSpinner, busTypeSpinner;
    /**
     * Each list has the same order as its spinner's entries, so a selected position indexes
     * straight into it. Index 0 holds "0", which stands for the "Select station" prompt or for
     * "All Types".
     */
    final List<String> stationCodes = new ArrayList<>(), busTypeCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user id of "0" means nobody is signed in. finish() removes the dashboard, so Back from
        // the mobile-number screen does not return here.
        if (SessionHelper.getUserId(this).equalsIgnoreCase("0")) {
            startActivity(new Intent(this, GuestMobileNoGetActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_dashboard_side_menu);
        setUpDrawer("Dashboard");
        stationPrefs = getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE);
        fromSpinner = findViewById(R.id.spinnerFromStation);
        toSpinner = findViewById(R.id.spinnerToStation);
        dateSpinner = findViewById(R.id.spinnerJourneyDate);
        busTypeSpinner = findViewById(R.id.spinnerBusType);
        // Gives the bus type spinner its "All Types" entry before the service answers. A search
        // made before loadBusTypes returns still finds position 0 in busTypeCodes.
        showBusTypes(new JSONArray());
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        loadDashboard();
    }

    /** Stores the chosen journey ("busType" "0" for all types) and opens the bus list. */
    void search() {
        // Position 0 is the prompt. Until the stations load, the spinners have no adapter and
        // report -1, so both positions fail the < 1 checks.
        int from = fromSpinner.getSelectedItemPosition(), to = toSpinner.getSelectedItemPosition();
        if (from < 1) {
            ServiceCall.showAlert(this, "Sorry", "Please select from station");
        } else if (to < 1) {
            ServiceCall.showAlert(this, "Sorry", "Please select to station");
        } else if (from == to) {
            ServiceCall.showAlert(this, "Sorry", "From and to stations can not be same");
        } else {
            // commit() writes synchronously, so the journey is stored before the bus list opens
            // and reads it. Picking the third station, for example, stores stationCodes.get(3),
            // because index 0 is the prompt.
            stationPrefs.edit().putString("fromStationCode", stationCodes.get(from))
                    .putString("toStationCode", stationCodes.get(to))
                    .putString("journeyDate", dateSpinner.getSelectedItem().toString())
                    .putString("busType", busTypeCodes.get(busTypeSpinner.getSelectedItemPosition())).commit();
            startActivity(new Intent(this, GuestBusAvailableListActivity.class));
        }
    }

    /** Offers the journey dates from today to the last of the booking advance days, as dd-MM-yyyy. */
    void showJourneyDates(int advanceDays) {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        // The calendar starts at the current day in the default time zone. Adding one DATE each
        // pass rolls over month and year ends, so advanceDays 3 gives today, tomorrow and the day
        // after.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < advanceDays; i++) {
            dates.add(format.format(day.getTime()));
            day.add(Calendar.DATE, 1);
        }
        dateSpinner.setAdapter(spinnerAdapter(dates));
    }

    /**
     * Reads back the table that loadStations has just filled. The query has no ORDER BY, so the
     * spinner order is whatever order SQLite returns.
     */
    void showStations(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        names.add("Select station");
        // The codes list is cleared first so that a reload replaces the entries instead of
        // appending duplicates. The list must stay aligned with the names list.
        stationCodes.clear();
        stationCodes.add("0");
        Cursor cursor = db.rawQuery("select STATIONCODE, STATIONNAME from mBusStations", null);
        while (cursor.moveToNext()) {
            stationCodes.add(cursor.getString(0));
            names.add(cursor.getString(1));
        }
        // The cursor is closed here, and the caller closes the database afterwards.
        cursor.close();
        fromSpinner.setAdapter(spinnerAdapter(names));
        toSpinner.setAdapter(spinnerAdapter(names));
    }

    /** "All Types" (code "0") and the given bus types. */
    void showBusTypes(JSONArray types) {
        List<String> names = new ArrayList<>();
        names.add("All Types");
        busTypeCodes.clear();
        busTypeCodes.add("0");
        for (int i = 0; i < types.length(); i++) {
            busTypeCodes.add(types.optJSONObject(i).optString("BUSTYPECODE"));
            names.add(types.optJSONObject(i).optString("BUSTYPENAME"));
        }
        busTypeSpinner.setAdapter(spinnerAdapter(names));
    }

    /**
     * Uses the same item layout for the closed spinner and its dropdown rows.
     */
    ArrayAdapter<String> spinnerAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, items);
        adapter.setDropDownViewResource(R.layout.spinner_item_style);
        return adapter;
    }

    void loadDashboard() {
        // The token from this answer is what the stations and bus types calls send, so those calls
        // can only start from here.
        ServiceCall.post(this, "dashboardDetails", "userId=" + SessionHelper.getUserId(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject details = new JSONObject(response);
                    String token = details.getString("TOKEN");
                    // The token and advance days are saved before ADVANCEDAYS is parsed. If the
                    // parse then fails, they stay stored anyway.
                    stationPrefs.edit().putString("bookingToken", token)
                            .putString("bookingAdvanceDays", details.getString("ADVANCEDAYS")).commit();
                    SessionHelper.saveContact(DashboardSideMenuActivity.this,
                            details.getString("CONTACTMOBILE"), details.getString("CONTACTEMAIL"));
                    // parseInt throws NumberFormatException on a non-numeric value. The catch
                    // below shares the server error alert between that case and JSON errors.
                    showJourneyDates(Integer.parseInt(details.getString("ADVANCEDAYS")));
                    // The two requests are started back to back without waiting on each other, so
                    // their answers can arrive in either order.
                    loadStations(token);
                    loadBusTypes(token);
                } catch (JSONException | NumberFormatException e) {
                    ServiceCall.showAlert(DashboardSideMenuActivity.this, "Sorry", getString(R.string.server_exception_text) + ".");
                }
            }
        });
    }

    void loadStations(String token) {
        ServiceCall.post(this, "GetStations", "token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SQLiteDatabase db = openOrCreateDatabase("utcDatabase", MODE_PRIVATE, null);
                try {
                    JSONArray stations = new JSONArray(response);
                    // Clearing and inserting share one transaction. An error on any row skips
                    // setTransactionSuccessful, so ending the transaction in finally rolls
                    // everything back and the previous stations stay.
                    db.beginTransaction();
                    db.execSQL("CREATE TABLE IF NOT EXISTS mBusStations(STATIONCODE varchar, STATIONNAME varchar)");
                    // The table is emptied so that each load replaces the station list instead of
                    // adding to it.
                    db.delete("mBusStations", null, null);
                    for (int i = 0; i < stations.length(); i++) {
                        JSONObject station = stations.getJSONObject(i);
                        // The values are bound as arguments rather than built into the SQL text.
                        db.execSQL("INSERT INTO mBusStations VALUES(?,?)",
                                new Object[]{station.getString("STATIONCODE"), station.getString("STATIONNAME")});
                    }
                    db.setTransactionSuccessful();
                    // The transaction ends here on success, so the inTransaction check below only
                    // ends it on the error path.
                    db.endTransaction();
                    // showStations runs while the database is still open, because the finally
                    // block closes it afterwards.
                    showStations(db);
                } catch (JSONException e) {
                    ServiceCall.showAlert(DashboardSideMenuActivity.this, "Sorry", getString(R.string.session_timeout_common) + ".");
                } finally {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        });
    }

    void loadBusTypes(String token) {
        ServiceCall.post(this, "GetBusTypes", "token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If the answer is not a JSON array, showBusTypes is skipped and the spinner
                    // keeps only its "All Types" entry.
                    showBusTypes(new JSONArray(response));
                } catch (JSONException e) {
                    ServiceCall.showAlert(DashboardSideMenuActivity.this, "Sorry", getString(R.string.session_timeout_common) + ".");
                }
            }
        });
    }
}
