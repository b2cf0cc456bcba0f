/*
 * Checks the total payable amount passed in the launching intent before anything else happens on
 * this screen. When the amount is missing, "0", not a number, or zero or negative, a dialog that
 * cannot be dismissed reports the problem, and its Ok button closes this screen and opens
 * DashboardSideMenuActivity. The soft keyboard is kept hidden both when the screen is created and
 * each time it starts.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import in.gov.telvelor.ants.antspathik.R;

public class GuestPGPaytmRequestActivity extends Activity {
    public void showMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i = new Intent(GuestPGPaytmRequestActivity.this, DashboardSideMenuActivity.class);
                        GuestPGPaytmRequestActivity.this.finish();
                        startActivity(i);
                    }
                });

        AlertDialog alertDialog = alert.create();

        // Showing Alert Message
        alertDialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_pgpaytm_request);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        String ticketNumber = null;
        String totalAmount = null;
        if (getIntent().getExtras() == null) {
            totalAmount = null;
            ticketNumber = null;
        } else {

            ticketNumber = getIntent().getExtras().getString("STRING_ticketNumber");
            totalAmount = getIntent().getExtras().getString("STRING_totalPayable");
        }
        // A missing amount, or an amount that is exactly "0" after trimming, is rejected before
        // any parsing.
        if (totalAmount == null || totalAmount.trim().equalsIgnoreCase("0")) {
            showMessage("Sorry", "Something went wrong with total payable amount. Please try again.");
            return;
        } else {
            try {
                // Parsing catches values that pass the string check but are still unusable:
                // "150.50" passes, "-5" and "0.00" fail the amount check, and "abc" raises
                // NumberFormatException.
                double amount = Double.parseDouble(totalAmount.trim());
                if (amount <= 0) {
                    showMessage("Sorry", "Something went wrong with total payable amount. Please try again.");
                    return;
                }
            } catch (NumberFormatException e) {
                showMessage("Sorry", "Something went wrong with total payable amount. Please try again.");
                return;
            }
        }

    }

    protected void onStart() {
        super.onStart();
        // Applied again on each start, so the keyboard also stays hidden when the user returns to
        // this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
