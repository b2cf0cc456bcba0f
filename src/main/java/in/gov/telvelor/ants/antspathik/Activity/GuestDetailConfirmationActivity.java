/*
 * Builds the payment summary from two intent extras and one stored fare. It splits the passenger
 * string into one line per passenger and multiplies the fare by the passenger count. It then hands
 * the ticket number and formatted total to the gateway selection screen.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import in.gov.telvelor.ants.antspathik.R;

/**
 * Shows the pending ticket before payment: its number, the boarding station, each passenger of
 * STRING_passengersDetail (records joined by "_", fields by ",": name, gender, age, seat, ...) and
 * the amount payable for those seats at the bus list's fare.
 */
public class GuestDetailConfirmationActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_detail_confirmation);
        setUpDrawer("Confirm Details");

        // The ticket number extra must be present, or trim() throws a NullPointerException.
        final String ticketNumber = getIntent().getStringExtra("STRING_ticketNumber").trim();
        // For example, "A,F,30,12_B,M,34,13" gives two passengers. Each record needs at least four
        // comma-separated fields, or fields[3] throws.
        String[] passengers = getIntent().getStringExtra("STRING_passengersDetail").split("_");
        StringBuilder passengerText = new StringBuilder();
        for (String passenger : passengers) {
            String[] fields = passenger.split(",");
            // Produces one line per passenger, such as "Seat 12: A (F, 30)". The final trim
            // removes the last line break.
            passengerText.append("Seat ").append(fields[3]).append(": ").append(fields[0])
                    .append(" (").append(fields[1]).append(", ").append(fields[2]).append(")\n");
        }
        // The per-seat fare comes from busSeatFare in the shared preferences. A missing value
        // defaults to "0", which makes the total 0.00.
        double fare = Double.parseDouble(getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE).getString("busSeatFare", "0"));
        // Locale.US keeps "." as the decimal separator. A fare of 150.5 with two passengers gives
        // "301.00".
        final String totalPayable = String.format(Locale.US, "%.2f", fare * passengers.length);

        ((TextView) findViewById(R.id.textViewTicketNumber)).setText(ticketNumber);
        ((TextView) findViewById(R.id.textViewBoardingStation)).setText(getIntent().getStringExtra("STRING_boardingStationName"));
        ((TextView) findViewById(R.id.textViewPassengers)).setText(passengerText.toString().trim());
        ((TextView) findViewById(R.id.textViewTotalAmount)).setText("\u20B9 " + totalPayable);
        ((Button) findViewById(R.id.btnProceedToPay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestDetailConfirmationActivity.this, GuestPGSelectActivity.class);
                intent.putExtra("STRING_ticketNumber", ticketNumber);
                intent.putExtra("STRING_totalPayableAmount", totalPayable);
                startActivity(intent);
            }
        });
    }
}
