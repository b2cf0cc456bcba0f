package in.gov.telvelor.ants.antspathik.Activity;

import android.os.Bundle;

import in.gov.telvelor.ants.antspathik.R;

public class ComplaintStatusActivity extends DrawerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setUpDrawer("Complaint Status");
    }
}
