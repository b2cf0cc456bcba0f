package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.adapter.RateUsTicketAdapter;
import in.gov.telvelor.ants.antspathik.model.JourneyInfo;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/** The user's confirmed journeys from the service; tapping one opens RateUsActivity for it. */
public class RateUsTicketsActivity extends DrawerActivity {
    ListView listViewRecords;
    TextView llNoRecord;
    JSONArray journeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setUpDrawer("Rate Us");
        listViewRecords = (ListView) findViewById(R.id.listViewRecords);
        llNoRecord = (TextView) findViewById(R.id.llNoRecord);
        listViewRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject journey = journeys.getJSONObject(position);
                    Intent intent = new Intent(RateUsTicketsActivity.this, RateUsActivity.class);
                    intent.putExtra("STRING_ticketNumber", journey.getString("TICKETNO"));
                    intent.putExtra("STRING_journeyDate", journey.getString("JOURNEYDATE"));
                    intent.putExtra("STRING_busType", journey.getString("BUSTYPE"));
                    intent.putExtra("STRING_departure", journey.getString("DEPARTURETIME"));
                    intent.putExtra("STRING_arrival", journey.getString("ARRIVALTIME"));
                    intent.putExtra("STRING_sourceDestination", journey.getString("FROMSTATION") + " - " + journey.getString("TOSTATION"));
                    intent.putExtra("STRING_bookingDate", journey.getString("BOOKINGDATE"));
                    startActivity(intent);
                } catch (JSONException e) {
                    ServiceCall.showAlert(RateUsTicketsActivity.this, "Sorry", getString(R.string.common_exception));
                }
            }
        });
        loadJourneys();
    }

    void loadJourneys() {
        String token = getSharedPreferences("SharedPreferencesStation", 0).getString("bookingToken", null);
        ServiceCall.post(this, "journeysForRating", "userId=" + SessionHelper.getUserId(this) + "&&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("1")) {
                            ServiceCall.showAlert(RateUsTicketsActivity.this, "Sorry", getString(R.string.session_timeout_common) + "..");
                        } else if (response.equalsIgnoreCase("N")) {
                            llNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                journeys = new JSONArray(response);
                                List<JourneyInfo> rows = new ArrayList<>();
                                for (int i = 0; i < journeys.length(); i++) {
                                    JSONObject journey = journeys.getJSONObject(i);
                                    rows.add(new JourneyInfo(journey.getString("TICKETNO"), journey.getString("JOURNEYDATE"),
                                            journey.getString("DEPARTURETIME"), journey.getString("FROMSTATION"),
                                            journey.getString("TOSTATION"), journey.getString("SEATNOS"), journey.getString("SERVICECODE")));
                                }
                                listViewRecords.setAdapter(new RateUsTicketAdapter(rows, RateUsTicketsActivity.this));
                            } catch (JSONException e) {
                                ServiceCall.showAlert(RateUsTicketsActivity.this, "Sorry", getString(R.string.server_exception_text) + ".");
                            }
                        }
                    }
                });
    }
}
