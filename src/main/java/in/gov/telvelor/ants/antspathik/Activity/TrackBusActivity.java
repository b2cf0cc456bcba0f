/*
 * Shows reservation rows for tracking. RecordListActivity does the request and the empty and
 * timeout handling, and showRecords maps each JSON object to a ReservationInfo for
 * TrackBusTicketAdapter.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import in.gov.telvelor.ants.antspathik.adapter.TrackBusTicketAdapter;
import in.gov.telvelor.ants.antspathik.model.ReservationInfo;

/** The user's reservations for journeys not yet completed, one row per passenger, from the service. */
public class TrackBusActivity extends RecordListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRecords("Track Bus", "trackBusTickets");
    }

    @Override
    void showRecords(JSONArray reservations) throws JSONException {
        List<ReservationInfo> rows = new ArrayList<>();
        for (int i = 0; i < reservations.length(); i++) {
            JSONObject row = reservations.getJSONObject(i);
            // All arguments are strings, so their order must match ReservationInfo's constructor:
            // ticket, name, age, gender, status, boarding point, fare, route.
            rows.add(new ReservationInfo(row.getString("TICKETNO"), row.getString("PASSENGERNAME"),
                    row.getString("AGE"), row.getString("GENDER"), row.getString("STATUS"),
                    row.getString("BOARDINGPOINT"), row.getString("FARE"), row.getString("ROUTE")));
        }
        listViewRecords.setAdapter(new TrackBusTicketAdapter(rows, this));
    }
}
