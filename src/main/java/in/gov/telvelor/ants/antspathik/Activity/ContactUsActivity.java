/*
 * Shows the contact mobile number and email address from SessionHelper in two text views, each
 * with a fixed lead-in phrase.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;

public class ContactUsActivity extends AppCompatActivity {
    Context context;
    TextView contactText;
    TextView emailText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        context=this;
        contactText=(TextView) findViewById(R.id.tv3_contact);
        emailText=(TextView) findViewById(R.id.tv4_contact);
        SharedPreferences sharedPref = context.getSharedPreferences("sh@user#9123xzcrfm", Context.MODE_PRIVATE);
        String contactMobile =  sharedPref.getString("contactMobile", null);
        String contactEmail =  sharedPref.getString("contactEmail", null);
        // The displayed values come from SessionHelper, not from the two preference strings read
        // just above. String concatenation turns a null result into the literal text null.
        contactText.setText("Contact us at " + SessionHelper.getContactMobile(this));
        emailText.setText("eMail at " + SessionHelper.getContactEmail(this));
    }
}
