/*
 * Base class for screens that list the user's records. A subclass's onCreate calls loadRecords,
 * which sets the layout and drawer, posts the user id and stored token, and sorts the answer into
 * timeout, no-record or data. Data goes to the subclass's showRecords. Simple lists can hand
 * {title, detail} pairs to showTwoLineRows instead of building their own adapter.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

/**
 * A drawer screen that lists the user's records from one service call: "1" is a session timeout,
 * "N" or an empty array shows the no-record message, and a JSON array goes to showRecords.
 */
public abstract class RecordListActivity extends DrawerActivity {
    /**
     * Both views are found in loadRecords, so subclasses can use them only after that call.
     */
    ListView listViewRecords;
    TextView llNoRecord;

    /**
     * A subclass fills listViewRecords from the array. Throwing JSONException makes the caller
     * show the server error alert.
     */
    abstract void showRecords(JSONArray records) throws JSONException;

    void loadRecords(String title, String call) {
        // loadRecords sets the content view and drawer itself, so subclasses call it in place of
        // setContentView.
        setContentView(R.layout.activity_record_list);
        setUpDrawer(title);
        listViewRecords = (ListView) findViewById(R.id.listViewRecords);
        llNoRecord = (TextView) findViewById(R.id.llNoRecord);
        // The token the dashboard stored. With none stored it is null, and the concatenation below
        // then sends the text "null".
        String token = getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE).getString("bookingToken", null);
        ServiceCall.post(this, call, "userId=" + SessionHelper.getUserId(this) + "&&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("1")) {
                            ServiceCall.showAlert(RecordListActivity.this, "Sorry", getString(R.string.session_timeout_common) + "..");
                        } else if (response.equalsIgnoreCase("N") || response.equals("[]")) {
                            llNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                showRecords(new JSONArray(response));
                            } catch (JSONException e) {
                                ServiceCall.showAlert(RecordListActivity.this, "Sorry", getString(R.string.server_exception_text) + ".");
                            }
                        }
                    }
                });
    }

    /** Shows two-line rows: each record is {title, detail}. */
    void showTwoLineRows(List<String[]> records) {
        // Each record must have two elements, index 0 shown on the first line and index 1 on the
        // second.
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] record : records) {
            Map<String, String> row = new HashMap<>();
            row.put("title", record[0]);
            row.put("detail", record[1]);
            rows.add(row);
        }
        listViewRecords.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
