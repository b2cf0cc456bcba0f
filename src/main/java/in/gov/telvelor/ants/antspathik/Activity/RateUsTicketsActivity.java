/*
 * Lists journeys the user can rate. RecordListActivity runs the request and calls showRecords,
 * which keeps the raw array and builds adapter rows in the same order. The click listener uses the
 * tapped position to fetch the matching JSON object and pass its fields to RateUsActivity.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.adapter.RateUsTicketAdapter;
import in.gov.telvelor.ants.antspathik.model.JourneyInfo;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;

/** The user's confirmed journeys from the service; tapping one opens RateUsActivity for it. */
public class RateUsTicketsActivity extends RecordListActivity {
    /**
     * The raw answer is kept so a tapped position maps back to its full record. It is null until
     * showRecords runs.
     */
    JSONArray journeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadRecords sets the layout and finds listViewRecords, so the listener below can only be
        // attached after it. Records arrive later, when the service answers.
        loadRecords("Rate Us", "journeysForRating");
        listViewRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes journeys directly, because showRecords added the rows
                    // in array order.
                    JSONObject journey = journeys.getJSONObject(position);
                    Intent intent = new Intent(RateUsTicketsActivity.this, RateUsActivity.class);
                    intent.putExtra("STRING_ticketNumber", journey.getString("TICKETNO"));
                    intent.putExtra("STRING_journeyDate", journey.getString("JOURNEYDATE"));
                    intent.putExtra("STRING_busType", journey.getString("BUSTYPE"));
                    intent.putExtra("STRING_departure", journey.getString("DEPARTURETIME"));
                    intent.putExtra("STRING_arrival", journey.getString("ARRIVALTIME"));
                    // Combines the two stations into one text, for example "X - Y".
                    intent.putExtra("STRING_sourceDestination", journey.getString("FROMSTATION") + " - " + journey.getString("TOSTATION"));
                    intent.putExtra("STRING_bookingDate", journey.getString("BOOKINGDATE"));
                    startActivity(intent);
                } catch (JSONException e) {
                    // A record missing any of the keys read above shows this alert instead of
                    // opening the rating screen.
                    ServiceCall.showAlert(RateUsTicketsActivity.this, "Sorry", getString(R.string.common_exception));
                }
            }
        });
    }

    @Override
    void showRecords(JSONArray records) throws JSONException {
        // The array must be stored before the rows are built, so clicks always look up the same
        // data that is shown.
        journeys = records;
        List<JourneyInfo> rows = new ArrayList<>();
        for (int i = 0; i < journeys.length(); i++) {
            JSONObject journey = journeys.getJSONObject(i);
            // All arguments are strings, so the order must match JourneyInfo's constructor:
            // ticket, date, departure, from, to, seats, service code.
            rows.add(new JourneyInfo(journey.getString("TICKETNO"), journey.getString("JOURNEYDATE"),
                    journey.getString("DEPARTURETIME"), journey.getString("FROMSTATION"),
                    journey.getString("TOSTATION"), journey.getString("SEATNOS"), journey.getString("SERVICECODE")));
        }
        listViewRecords.setAdapter(new RateUsTicketAdapter(rows, this));
    }
}
