/*
 * Displays the user id passed in the intent. Its button returns to the mobile-number screen and
 * closes this one.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.telvelor.ants.antspathik.R;

/** Shows the user id that the registration got and leads back to sign-in. */
public class UserRegistrationDoneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration_done);
        ((TextView) findViewById(R.id.textViewUserId)).setText(getIntent().getStringExtra("STRING_userId"));
        ((Button) findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegistrationDoneActivity.this, GuestMobileNoGetActivity.class);
                // CLEAR_TOP removes any activities above an existing mobile-number screen, so the
                // registration screens do not stay on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
