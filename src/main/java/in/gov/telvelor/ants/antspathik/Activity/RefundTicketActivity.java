/*
 * Shows refund records as two-line rows. RecordListActivity does the request and handles the
 * timeout and empty answers, and showRecords formats each JSON object.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user's refunds from the service, one row per cancellation. */
public class RefundTicketActivity extends RecordListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRecords("Refund Status", "refundStatus");
    }

    @Override
    void showRecords(JSONArray refunds) throws JSONException {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < refunds.length(); i++) {
            JSONObject refund = refunds.getJSONObject(i);
            // For example, the title reads "Ticket T1  Ref R1". The detail shows the cancellation
            // time, the amount after a rupee sign, and the status.
            rows.add(new String[]{"Ticket " + refund.getString("TICKETNO") + "  Ref " + refund.getString("CANCELREFNO"),
                    refund.getString("CANCELDATETIME") + "  \u20B9 " + refund.getString("REFUNDAMOUNT") + "  " + refund.getString("STATUS")});
        }
        showTwoLineRows(rows);
    }
}
