/*
 * Opens with the ticket number and total from the intent and posts the ticket and stored token as
 * SBIPGStatus. It then starts the bill screen or the failure screen from the answer and closes
 * itself.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.ServiceCall;

/**
 * Hands the pending ticket's payment to the bank's gateway: asks the service for the bank's answer
 * about the ticket (SBIPGStatus), then opens the bill when it was paid, else the failure screen.
 */
public class SBIActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbi);
        final String ticketNumber = getIntent().getStringExtra("STRING_ticketNumber");
        // The total is only forwarded to the bill screen and is not sent in the request.
        final String totalPayable = getIntent().getStringExtra("STRING_totalPayable");
        String token = getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE).getString("bookingToken", null);
        ServiceCall.post(this, "SBIPGStatus", "ticketNo=" + ticketNumber + "&&token=" + token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Intent intent;
                // Any case of "Y" counts as paid, and only then does the bill screen get the
                // ticket and total.
                if (response.equalsIgnoreCase("Y")) {
                    intent = new Intent(SBIActivity.this, GuestTicketBookingStatusBillActivity.class);
                    intent.putExtra("STRING_ticketNumber", ticketNumber);
                    intent.putExtra("STRING_totalPayable", totalPayable);
                } else {
                    intent = new Intent(SBIActivity.this, GuestTicketBookingFailActivity.class);
                    // "1" means the session timed out. Any other answer is treated as an
                    // unconfirmed payment with released seats.
                    intent.putExtra("STRING_reason", response.equalsIgnoreCase("1") ? "Session Timeout. " + getString(R.string.session_timeout_common)
                            : "The bank did not confirm the payment for ticket " + ticketNumber + ". Your seat(s) are released.");
                }
                startActivity(intent);
                // finish() keeps Back from returning here and posting the status request again.
                finish();
            }
        });
    }
}
