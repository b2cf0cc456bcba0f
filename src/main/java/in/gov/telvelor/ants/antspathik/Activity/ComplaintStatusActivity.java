/*
 * Lists the signed-in user's complaints. It passes a title and a service call name to
 * RecordListActivity, which runs the request and handles the timeout and empty cases. It then
 * turns each returned JSON object into a two-line row.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user's complaints from the service, each with its number, category, date and state. */
public class ComplaintStatusActivity extends RecordListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRecords("Complaint Status", "GrievanceStatus");
    }

    @Override
    void showRecords(JSONArray complaints) throws JSONException {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < complaints.length(); i++) {
            JSONObject complaint = complaints.getJSONObject(i);
            // The title is the number and state, for example "G12 - Open". The detail joins
            // category and subcategory with " / " and puts the date on a second line. A missing
            // key throws JSONException, which the base class turns into the server error alert.
            rows.add(new String[]{complaint.getString("GRIEVANCENO") + " - " + complaint.getString("STATUS"),
                    complaint.getString("CATEGORYNAME") + " / " + complaint.getString("SUBCATEGORYNAME") + "\n" + complaint.getString("GRIEVANCEDATE")});
        }
        showTwoLineRows(rows);
    }
}
