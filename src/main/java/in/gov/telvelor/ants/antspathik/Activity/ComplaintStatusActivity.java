package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/** The user's complaints from the service, each with its number, category, date and state. */
public class ComplaintStatusActivity extends DrawerActivity {
    ListView listViewRecords;
    TextView llNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setUpDrawer("Complaint Status");
        listViewRecords = (ListView) findViewById(R.id.listViewRecords);
        llNoRecord = (TextView) findViewById(R.id.llNoRecord);
        loadComplaints();
    }

    void loadComplaints() {
        String token = getSharedPreferences("SharedPreferencesStation", 0).getString("bookingToken", null);
        ServiceCall.post(this, "GrievanceStatus", "userId=" + SessionHelper.getUserId(this) + "&&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("1")) {
                            ServiceCall.showAlert(ComplaintStatusActivity.this, "Sorry", getString(R.string.session_timeout_common) + "..");
                            return;
                        }
                        try {
                            JSONArray complaints = new JSONArray(response);
                            List<Map<String, String>> rows = new ArrayList<>();
                            for (int i = 0; i < complaints.length(); i++) {
                                JSONObject complaint = complaints.getJSONObject(i);
                                Map<String, String> row = new HashMap<>();
                                row.put("title", complaint.getString("GRIEVANCENO") + " - " + complaint.getString("STATUS"));
                                row.put("detail", complaint.getString("CATEGORYNAME") + " / " + complaint.getString("SUBCATEGORYNAME")
                                        + "\n" + complaint.getString("GRIEVANCEDATE"));
                                rows.add(row);
                            }
                            llNoRecord.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                            listViewRecords.setAdapter(new SimpleAdapter(ComplaintStatusActivity.this, rows,
                                    android.R.layout.simple_list_item_2, new String[]{"title", "detail"},
                                    new int[]{android.R.id.text1, android.R.id.text2}));
                        } catch (JSONException e) {
                            ServiceCall.showAlert(ComplaintStatusActivity.this, "Sorry", getString(R.string.server_exception_text) + ".");
                        }
                    }
                });
    }
}
