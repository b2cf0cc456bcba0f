package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.adapter.TrackBusTicketAdapter;
import in.gov.telvelor.ants.antspathik.model.ReservationInfo;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/** The user's reservations for journeys not yet completed, one row per passenger, from the service. */
public class TrackBusActivity extends DrawerActivity {
    ListView listViewRecords;
    TextView llNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setUpDrawer("Track Bus");
        listViewRecords = (ListView) findViewById(R.id.listViewRecords);
        llNoRecord = (TextView) findViewById(R.id.llNoRecord);
        loadReservations();
    }

    void loadReservations() {
        String token = getSharedPreferences("SharedPreferencesStation", 0).getString("bookingToken", null);
        ServiceCall.post(this, "trackBusTickets", "userId=" + SessionHelper.getUserId(this) + "&&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("1")) {
                            ServiceCall.showAlert(TrackBusActivity.this, "Sorry", getString(R.string.session_timeout_common) + "..");
                        } else if (response.equalsIgnoreCase("N")) {
                            llNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                JSONArray reservations = new JSONArray(response);
                                List<ReservationInfo> rows = new ArrayList<>();
                                for (int i = 0; i < reservations.length(); i++) {
                                    JSONObject row = reservations.getJSONObject(i);
                                    rows.add(new ReservationInfo(row.getString("TICKETNO"), row.getString("PASSENGERNAME"),
                                            row.getString("AGE"), row.getString("GENDER"), row.getString("STATUS"),
                                            row.getString("BOARDINGPOINT"), row.getString("FARE"), row.getString("ROUTE")));
                                }
                                listViewRecords.setAdapter(new TrackBusTicketAdapter(rows, TrackBusActivity.this));
                            } catch (JSONException e) {
                                ServiceCall.showAlert(TrackBusActivity.this, "Sorry", getString(R.string.server_exception_text) + ".");
                            }
                        }
                    }
                });
    }
}
