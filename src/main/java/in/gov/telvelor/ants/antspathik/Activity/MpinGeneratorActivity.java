/*
 * Final step after verification, where the user sets an MPIN before entering the app. The user id,
 * mobile number and user type arrive as intent extras and are kept in final copies for the
 * Generate button's listener. That listener checks both entries for length and equality, hashes
 * the MPIN, saves the four values through SessionHelper and opens the dashboard. Back and Cancel
 * leave without saving anything, and only Back asks for confirmation first.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.Sha1Hasher;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

public class MpinGeneratorActivity extends AppCompatActivity {
    EditText mpinEditText, confirmMpinEditText;
    TextView messageText, contactText, emailText;
    CardView contactCard;
    /**
     * Assigned in onCreate and used inside the click listener for the SessionHelper saves.
     */
    Context context;

    /**
     * Yes finishes without saving any credentials; No dismisses and keeps the user on this screen.
     */
    public void showExitConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage("e-Verification has been completed successfully.\nTo use this app you are requested to generate MPIN.\n\nAre you sure, you want to exit ?");
        alertDialogBuilder.setPositiveButton("Yes! Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin_generator);

        context = this;

        Bundle extras = getIntent().getExtras();
        String userId = null;
        String mobileNumber = null;
        String userType = null;

        // When the intent carries no extras, all three values stay null.
        if (extras == null) {
        } else {
            userId = extras.getString("STRING_USERID");
            mobileNumber = extras.getString("STRING_MOBILENUMBER");
            userType = extras.getString("STRING_USERTYPE");
        }

        // Final copies let the anonymous click listener below capture these values.
        final String finalUserId = userId;
        final String finalMobileNumber = mobileNumber;
        final String finalUserType = userType;

        messageText = (TextView) findViewById(R.id.textViewText);
        // Type "G", in any case, gets the e-verification wording; every other type gets the
        // credentials wording.
        if(userType.equalsIgnoreCase("G")){
            messageText.setText("Congratulations,\ne-Verification has been completed successfully.\nTo use this app you are requested to generate MPIN.");
        }else {
            messageText.setText("Congratulations,\nYour credentials has been successfully verified.\nTo use this app you are requested to generate MPIN.");
        }
        mpinEditText = (EditText) findViewById(R.id.et1);
        confirmMpinEditText = (EditText) findViewById(R.id.et2);
        contactText = (TextView) findViewById(R.id.tv3);
        emailText = (TextView) findViewById(R.id.tv4);
        contactText.setText("Contact us at " + SessionHelper.getContactMobile(this));
        emailText.setText("eMail at " + SessionHelper.getContactEmail(this));
        contactCard = (CardView) findViewById(R.id.cardMiddle);
        // The contact card is hidden when either the email or the mobile is "-NA-", even if the
        // other one is present.
        if (SessionHelper.getContactEmail(this).equalsIgnoreCase("-NA-") || SessionHelper.getContactMobile(this).equalsIgnoreCase("-NA-")) {
            contactCard.setVisibility(View.GONE);
        }

        Button generateButton = (Button) findViewById(R.id.btnGenerate);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String mpin = mpinEditText.getText().toString();
                    String confirmMpin = confirmMpinEditText.getText().toString();

                    // Only a minimum length of four characters is checked here, so a
                    // five-character entry also passes.
                    if (mpin.length() < 4) {
                        Toast.makeText(getApplicationContext(), "Please enter 4 digit MPIN",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (confirmMpin.length() < 4) {
                        Toast.makeText(getApplicationContext(), "Please enter 4 digit Confirm MPIN",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The two entries must match exactly, compared as case-sensitive strings.
                    if (mpin.equals(confirmMpin)) {
                        // hash the MPIN before storing it
                        String mpinHash = Sha1Hasher.sha1(mpin);

                        // store credentials
                        SessionHelper.saveUserId(context, finalUserId);
                        SessionHelper.saveUserMobile(context, finalMobileNumber);
                        SessionHelper.saveUserType(context, finalUserType);
                        SessionHelper.saveUserMpin(context, mpinHash);

                        Intent intent = new Intent(MpinGeneratorActivity.this,
                                DashboardSideMenuActivity.class);
                        // The dashboard is started and this activity is finished, so pressing back
                        // on the dashboard does not return here.
                        startActivity(intent);
                        finish();
                        finish();

                    } else {
                        Toast.makeText(getApplicationContext(), "MPIN and Confirm MPIN not same.",
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                }
            }
        });

        // Cancel finishes and backgrounds the task at once, with no confirmation and nothing
        // saved.
        Button cancelButton = (Button) findViewById(R.id.btnBack);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                moveTaskToBack(true);
            }
        });

    }

}
