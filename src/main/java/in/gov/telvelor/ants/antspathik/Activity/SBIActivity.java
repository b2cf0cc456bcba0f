package in.gov.telvelor.ants.antspathik.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class SBIActivity extends AppCompatActivity {
}
