package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/**
 * The home every screen returns to. It loads from the service the help desk contact, the booking
 * token and advance days, and the stations into utcDatabase's mBusStations, which the other
 * screens query. With nobody signed in it opens the mobile-number screen instead.
 */
public class DashboardSideMenuActivity extends DrawerActivity {
    SharedPreferences stationPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SessionHelper.getUserId(this).equalsIgnoreCase("0")) {
            startActivity(new Intent(this, GuestMobileNoGetActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_dashboard_side_menu);
        setUpDrawer("Dashboard");
        stationPrefs = getSharedPreferences("SharedPreferencesStation", 0);
        loadDashboard();
    }

    void loadDashboard() {
        ServiceCall.post(this, "dashboardDetails", "userId=" + SessionHelper.getUserId(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject details = new JSONObject(response);
                    String token = details.getString("TOKEN");
                    stationPrefs.edit().putString("bookingToken", token)
                            .putString("bookingAdvanceDays", details.getString("ADVANCEDAYS")).commit();
                    SessionHelper.saveContact(DashboardSideMenuActivity.this,
                            details.getString("CONTACTMOBILE"), details.getString("CONTACTEMAIL"));
                    loadStations(token);
                } catch (JSONException e) {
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
                    db.beginTransaction();
                    db.execSQL("CREATE TABLE IF NOT EXISTS mBusStations(STATIONCODE varchar, STATIONNAME varchar)");
                    db.delete("mBusStations", null, null);
                    for (int i = 0; i < stations.length(); i++) {
                        JSONObject station = stations.getJSONObject(i);
                        db.execSQL("INSERT INTO mBusStations VALUES(?,?)",
                                new Object[]{station.getString("STATIONCODE"), station.getString("STATIONNAME")});
                    }
                    db.setTransactionSuccessful();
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
}
