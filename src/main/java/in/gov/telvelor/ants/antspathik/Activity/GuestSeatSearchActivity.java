/*
 * Shows the guest seat search layout and has no other behaviour.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.telvelor.ants.antspathik.R;

public class GuestSeatSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_seat_search);
    }
}
