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

/** The user's refunds from the service, one row per cancellation. */
public class RefundTicketActivity extends DrawerActivity {
    ListView listViewRecords;
    TextView llNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setUpDrawer("Refund Status");
        listViewRecords = (ListView) findViewById(R.id.listViewRecords);
        llNoRecord = (TextView) findViewById(R.id.llNoRecord);
        loadRefunds();
    }

    void loadRefunds() {
        String token = getSharedPreferences("SharedPreferencesStation", 0).getString("bookingToken", null);
        ServiceCall.post(this, "refundStatus", "userId=" + SessionHelper.getUserId(this) + "&&token=" + token,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equalsIgnoreCase("1")) {
                            ServiceCall.showAlert(RefundTicketActivity.this, "Sorry", getString(R.string.session_timeout_common) + "..");
                        } else if (response.equalsIgnoreCase("N")) {
                            llNoRecord.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                JSONArray refunds = new JSONArray(response);
                                List<Map<String, String>> rows = new ArrayList<>();
                                for (int i = 0; i < refunds.length(); i++) {
                                    JSONObject refund = refunds.getJSONObject(i);
                                    Map<String, String> row = new HashMap<>();
                                    row.put("title", "Ticket " + refund.getString("TICKETNO") + "  Ref " + refund.getString("CANCELREFNO"));
                                    row.put("detail", refund.getString("CANCELDATETIME") + "  \u20B9 " + refund.getString("REFUNDAMOUNT")
                                            + "  " + refund.getString("STATUS"));
                                    rows.add(row);
                                }
                                listViewRecords.setAdapter(new SimpleAdapter(RefundTicketActivity.this, rows,
                                        android.R.layout.simple_list_item_2, new String[]{"title", "detail"},
                                        new int[]{android.R.id.text1, android.R.id.text2}));
                            } catch (JSONException e) {
                                ServiceCall.showAlert(RefundTicketActivity.this, "Sorry", getString(R.string.server_exception_text) + ".");
                            }
                        }
                    }
                });
    }
}
