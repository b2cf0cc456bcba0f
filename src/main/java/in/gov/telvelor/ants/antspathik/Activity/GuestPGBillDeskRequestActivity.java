/*
 * Shows the payment request layout; pressing Back reports that the transaction was cancelled, and
 * confirming that message closes this screen and opens DashboardSideMenuActivity.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.telvelor.ants.antspathik.R;

public class GuestPGBillDeskRequestActivity extends AppCompatActivity {
    public void showMessage(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setCancelable(false);
        // The dialog can only be closed with Ok, so leaving this screen always goes through the
        // dashboard.
        alert.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i = new Intent(GuestPGBillDeskRequestActivity.this, DashboardSideMenuActivity.class);
                        GuestPGBillDeskRequestActivity.this.finish();
                        startActivity(i);
                    }
                });

        AlertDialog alertDialog = alert.create();

        alertDialog.show();
    }

    /**
     * Does not call super, so Back only shows the cancellation notice, and the notice's button
     * does the navigation.
     */
    public void onBackPressed() {

        showMessage("Note", "Transaction has been cancelled");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_pgbill_desk_request);
    }
}
