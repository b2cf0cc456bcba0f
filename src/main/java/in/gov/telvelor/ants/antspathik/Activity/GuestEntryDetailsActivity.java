/*
 * Collects each booked seat's passenger name, age, gender, father's name, ID proof and concession
 * category, checks them, and posts them with the booker's contact details to an insert service
 * that replies with a ticket number. onCreate reads the booking that earlier screens saved in
 * "SharedPreferencesStation" and queues three Volley requests; their replies fill the ID-type and
 * category spinners and open a boarding-station picker. Radio and spinner listeners copy each
 * passenger's choices into per-slot fields, six slots wide, and the Continue handler reads those
 * fields. Continue validates slot by slot and builds one underscore-joined string of
 * comma-separated records with encrypted ID numbers. It then picks the guest or registered-user
 * endpoint by user type, and a ticket-number reply opens the confirmation screen.
 */
package in.gov.telvelor.ants.antspathik.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.navigation.NavigationView;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;
import in.gov.telvelor.ants.antspathik.crypto.AesEncryptor;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;
import in.gov.telvelor.ants.antspathik.util.ValidationUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own navigation-drawer listener, so every drawer item goes through
 * onNavigationItemSelected. Most items then ask for confirmation before leaving the booking flow.
 */
public class GuestEntryDetailsActivity extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Parallel lists filled from the concession reply. Entry i of the names is shown in every
     * category spinner, and entry i of the codes is what getSelectedIdCode sends for that name.
     * Both lists are cleared right before each refill, so their sizes stay equal while the loop
     * adds to both together.
     */
    private ArrayList<String> concessionNames;
    private ArrayList<String> concessionCodes;
    /**
     * Parallel ID-proof lists. After a non-empty reply, index 0 holds the placeholder "Select ID
     * Type" paired with the text "null", so a spinner position equals the list index and the code
     * at that index.
     */
    private ArrayList<String> idProofNames = new ArrayList<>();
    private ArrayList<String> idProofCodes = new ArrayList<>();
    Context appContext;
    /**
     * Opened in onCreate before any station lookup; getStationNameByCode reads station names from
     * its mBusStations table and returns null if this is still unset.
     */
    SQLiteDatabase database;
    /**
     * Prefilled with the session mobile. At submit a guest must leave exactly ten characters here,
     * while a registered user silently falls back to the session mobile when the field holds any
     * other length.
     */
    EditText regUserMobileField;
    EditText guestEmailField;
    Button continueButton;
    /**
     * Six fixed passenger slots. Slot n pairs with seat n of the selected-seat list and with the
     * nth gender group, ID group, ID-type spinner, category spinner and pass field;
     * showSeatNumbers shows only as many slots as there are seats.
     */
    EditText nameField1;
    EditText nameField2;
    EditText nameField3;
    EditText nameField4;
    EditText nameField5;
    EditText nameField6;
    EditText ageField1;
    EditText ageField2;
    EditText ageField3;
    EditText ageField4;
    EditText ageField5;
    EditText ageField6;
    EditText fatherNameField1;
    EditText fatherNameField2;
    EditText fatherNameField3;
    EditText fatherNameField4;
    EditText fatherNameField5;
    EditText fatherNameField6;
    EditText idNumberField1;
    EditText idNumberField2;
    EditText idNumberField3;
    EditText idNumberField4;
    EditText idNumberField5;
    EditText idNumberField6;
    /**
     * Header texts filled once in onCreate: this one carries bus type, journey date and departure
     * time, busTypeText carries the from and to station names joined by " - ", and seatCountText
     * carries the seat count.
     */
    TextView journeyDateText;
    TextView seatCountText;
    TextView busTypeText;
    TextView userIdText;
    /**
     * Built only on the logged-in path of onCreate; navigateAfterConfirm hands most menu targets
     * to its authenticate method instead of starting them directly.
     */
    SessionHelper sessionManager;
    /**
     * Either sends an expired login to the mobile-entry screen or builds the whole form. Order
     * matters here: appContext is set before the fetch calls use it for their network checks, and
     * both sets of radio listeners are attached before the preset selections, so presetting a
     * group also fills the matching gender and ID-available fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_entry_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A stored user ID of "0" counts as no login. The else branch is skipped entirely, so none
        // of the views, lists or the database below are set up on that path.
        if (SessionHelper.getUserId(GuestEntryDetailsActivity.this).equalsIgnoreCase("0")){
            showAlertAndGoToMobileEntry("Login Expire !","Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact Helpline.");
        } else{
            appContext = GuestEntryDetailsActivity.this;
            // Private local database; station names for the header and the boarding field come
            // from it by code.
            database = openOrCreateDatabase("utcDatabase", MODE_PRIVATE, null);
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();

            sessionManager = new SessionHelper(GuestEntryDetailsActivity.this);

            // New list instances replace the ones made at declaration; the fetch callbacks clear
            // and refill these same instances, and the spinner adapters are built over them.
            idProofNames = new ArrayList<String>();
            idProofCodes = new ArrayList<String>();
            concessionCodes = new ArrayList<String>();
            concessionNames = new ArrayList<String>();

            // Both calls only queue requests and return at once. Volley delivers their replies on
            // the main thread after onCreate has finished, and only then are the ID-type and
            // category spinners built, so those spinner fields stay unset until each reply
            // arrives.
            fetchIdProofTypes();
            fetchConcessionTypes();
            // Booking state saved by the seat-selection screens; every value read here defaults to
            // null when the key is absent.
            SharedPreferences settings = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE);
            String fromST = settings.getString("fromStationCode", null);
            String toST = settings.getString("toStationCode", null);
            String journeyDate = settings.getString("journeyDate", null);
            String serviceCode = settings.getString("busServiceCode", null);
            String busDepartureTime = settings.getString("busDepartureTime", null);
            String busJourneyType = settings.getString("busJourneyType", null);
            String seatFareStr = settings.getString("busSeatFare", null);
            String selectedSeatStr = settings.getString("busSelectedSeat", null);
            String busTypeStr = settings.getString("busType", null);
            String bookingToken = settings.getString("bookingToken", null);

            // A from-station code of "0" starts the dashboard, but onCreate does not return here
            // and goes on building this form.
            if (fromST.equalsIgnoreCase("0")) {
                Intent intent = new Intent(GuestEntryDetailsActivity.this, DashboardSideMenuActivity.class);
                startActivity(intent);
            }

            NavigationView navigationView = findViewById(R.id.nav_view);
            View header = navigationView.getHeaderView(0);
            userIdText = header.findViewById(R.id.textViewDashUserId);
            String userIDString = SessionHelper.getUserId(GuestEntryDetailsActivity.this);
            userIdText.setText(userIDString);
            navigationView.setNavigationItemSelectedListener(GuestEntryDetailsActivity.this);

            // The selected-seat string is comma separated; for example "3,4,7" splits into three
            // seats and the header shows "Total seat(s) 3".
            String[] seatsArr = selectedSeatStr.split(",");
            int seatCount = seatsArr.length;

            Bundle extras = getIntent().getExtras();
            //The key argument here must match that used in the other activity
            final String STRING_SeatSelectionGenderwise = extras != null ? extras.getString("STRING_SeatSelectionGenderwise") : null;

            // Kept in a field because the device ID is read from it only later, when the booking
            // is submitted.
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            String fromStation = getStationNameByCode(fromST);
            String toStation = getStationNameByCode(toST);

            setTitle("Enter Passenger(s) Details");
            // The station reply opens a picker dialog. Because the reply arrives only after
            // onCreate returns, the default boarding code that onCreate writes further down is
            // already stored, and a pick in the dialog then overwrites it.
            fetchBoardingStations(serviceCode, busJourneyType, bookingToken);
            journeyDateText = findViewById(R.id.textViewJourneyDate);
            seatCountText = findViewById(R.id.textViewSeatCount);
            busTypeText = findViewById(R.id.textViewBusType);
            journeyDateText.setText(busTypeStr + " | " + journeyDate + "  " + busDepartureTime);
            busTypeText.setText(fromStation + " - " + toStation);
            seatCountText.setText("Total seat(s) " + seatCount);
            emailCard = findViewById(R.id.cardTopGuestEmailId);
            CardView cardRegMobile = findViewById(R.id.cardTopRegUserMobile);

            regUserMobileField = (EditText) findViewById(R.id.tbRegUserMobile);
            guestEmailField = (EditText) findViewById(R.id.tbGuestEmail);

            // The mobile field is prefilled from the session for both user types, so a registered
            // user normally submits without editing it.
            regUserMobileField.setText(SessionHelper.getUserMobile(appContext));
            final String userType = SessionHelper.getUserType(appContext);
            // Both user types this form books for, "R" and "G", hide the email card. A guest email
            // is still read from its field at submit and checked only when it is non-empty.
            if (userType.equalsIgnoreCase("R") || userType.equalsIgnoreCase("G")) {
                emailCard.setVisibility(View.GONE);
            }

            // The boolean result is not used here. Without the permission the device-ID read at
            // submit throws or fails, and that path catches it and sends an empty ID.
            checkPhoneStatePermission();

            continueButton = findViewById(R.id.btnContinue);
            // Submit flow: first-passenger name check, per-slot validation, senior-citizen pass
            // checks, building the passenger string, contact checks by user type, date conversion,
            // then one of two insert requests. Each failed step shows an alert and stops there;
            // anything unexpected thrown on the way lands in the outer catch with a generic alert.
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Passenger 1's name gets an extra ValidationUtil check before the full
                        // per-slot validation, and an empty name is reported first with its own
                        // message.
                        String guest1Name = nameField1.getText().toString();
                        if (!guest1Name.isEmpty()) {
                            guest1Name = guest1Name.trim();
                        }
                        if (guest1Name.isEmpty()) {
                            showAlert("Sorry", "Please enter name");
                        } else {
                            if (ValidationUtil.isInvalidName(guest1Name)) {
                                showAlert("Sorry", "Please enter valid name");
                            } else if (validatePassengers(selectedSeatStr, STRING_SeatSelectionGenderwise)) {
                                if (!validateSeniorCitizenPassNos()) {
                                    return;
                                }
                                String passengersDetailFinal = buildPassengerDetailsString(selectedSeatStr);
                                // buildPassengerDetailsString returns "" whenever any step throws,
                                // including encryption of an ID number, and this check turns that
                                // into a visible alert instead of sending an empty booking.
                                if (passengersDetailFinal.trim().length() < 1) {
                                    showAlert("Sorry", "Something went wrong. Please try again!");
                                } else {
                                    //start sending data
                                    String mobileNo = "";
                                    String userMail = "";
                                    // Guest: the mobile must be exactly ten characters after
                                    // trimming, e.g. nine digits is rejected. The email is
                                    // optional but must pass isValidEmail when present.
                                    if (userType.equalsIgnoreCase("G")) {
                                        mobileNo = regUserMobileField.getText().toString().trim();
                                        if (mobileNo.length() != 10) {
                                            showAlert("Sorry", "Please enter valid Mobile Number.");
                                            return;
                                        }
                                        userMail = guestEmailField.getText().toString().trim();
                                        if (!(userMail.isEmpty())) {
                                            if (!isValidEmail(userMail)) {
                                                showAlert("Sorry", "Please enter valid Email ID");
                                                return;
                                            }
                                        }
                                    } else if (userType.equalsIgnoreCase("R")) {
                                        userMail = SessionHelper.getUserId(appContext);
                                        mobileNo = regUserMobileField.getText().toString().trim();
                                        if (mobileNo.length() != 10) {
                                            mobileNo = SessionHelper.getUserMobile(appContext);
                                        }
                                    }
                                    String userId = SessionHelper.getUserId(appContext);
                                    // Sent as "userId,mobile,mail"; a guest who leaves the email
                                    // empty produces a value ending in a comma, e.g. "ID,MOBILE,".
                                    String userDetailString = userId + "," + mobileNo + "," + userMail;

                                    SharedPreferences settings = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE);
                                    // Holds either the from-station code written at the end of
                                    // onCreate or the code picked in the boarding dialog,
                                    // whichever was written last.
                                    String boardingStationCode = settings.getString("boardingStationCode", null);
                                    String journeyDate = settings.getString("journeyDate", null).trim();
                                    // The journey date is stored as dd-MM-yyyy and sent as
                                    // dd/MM/yyyy for the same day. If parsing fails the exception
                                    // is only printed, the calendar keeps the current time, and
                                    // today's date is sent instead.
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    Calendar calendar = Calendar.getInstance();
                                    try {
                                        calendar.setTime(inputFormat.parse(journeyDate));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    String journeyDateFinal = outputFormat.format(calendar.getTime()).trim();

                                    // An empty string is sent when the device ID cannot be read,
                                    // for example while the phone-state permission is not granted.
                                    String mobileIMEI = "";
                                    try {
                                        mobileIMEI = telephonyManager.getDeviceId();
                                    } catch (Exception e) {
                                    }
                                    // The user type picks the endpoint; any type other than "G" or
                                    // "R" gets the login-problem alert and no request is sent.
                                    if (userType.equalsIgnoreCase("G")) {
                                        Log.d("<DATA>", "savePassengerDetail > " + passengersDetailFinal);
                                        savePassengerDetails(serviceCode, journeyDateFinal, busJourneyType, selectedSeatStr, boardingStationCode, passengersDetailFinal, userDetailString, mobileIMEI, bookingToken);
                                    } else if (userType.equalsIgnoreCase("R")) {
                                        savePassengerDetailsRegUser(serviceCode, journeyDateFinal, busJourneyType, selectedSeatStr, boardingStationCode, passengersDetailFinal, userDetailString, mobileIMEI, bookingToken);
                                    } else {
                                        showAlertAndGoDashboard("Login Problem !", "Sorry for inconvenience. you required to login again. If you face this problem again and again than feel free to contact APSTS Helpline.");
                                    }
                                }

                            } else {
                                return;
                            }

                        }

                    } catch (Exception e) {
                        // Catches anything thrown above, such as a spinner not yet built or a
                        // missing gender-wise extra, and shows one generic message while the user
                        // stays on the form.
                        showAlert("Sorry", "Something went wrong.\nPlease try again.\nIf you face this problem again and again than feel free to contact APSTS Helpline.");
                    }
                }
            });

            //find id's
            nameField1 = (EditText) findViewById(R.id.tbGuest1Name);
            // The passenger fields are looked up after the click listener is attached; that works
            // because the listener reads them only when Continue is pressed.
            nameField2 = (EditText) findViewById(R.id.tbGuest2Name);
            nameField3 = (EditText) findViewById(R.id.tbGuest3Name);
            nameField4 = (EditText) findViewById(R.id.tbGuest4Name);
            nameField5 = (EditText) findViewById(R.id.tbGuest5Name);
            nameField6 = (EditText) findViewById(R.id.tbGuest6Name);
            ageField1 = (EditText) findViewById(R.id.tbGuest1Age);
            ageField2 = (EditText) findViewById(R.id.tbGuest2Age);
            ageField3 = (EditText) findViewById(R.id.tbGuest3Age);
            ageField4 = (EditText) findViewById(R.id.tbGuest4Age);
            ageField5 = (EditText) findViewById(R.id.tbGuest5Age);
            ageField6 = (EditText) findViewById(R.id.tbGuest6Age);
            fatherNameField1 = (EditText) findViewById(R.id.tbGuest1FatherName);
            fatherNameField2 = (EditText) findViewById(R.id.tbGuest2FatherName);
            fatherNameField3 = (EditText) findViewById(R.id.tbGuest3FatherName);
            fatherNameField4 = (EditText) findViewById(R.id.tbGuest4FatherName);
            fatherNameField5 = (EditText) findViewById(R.id.tbGuest5FatherName);
            fatherNameField6 = (EditText) findViewById(R.id.tbGuest6FatherName);
            idNumberField1 = (EditText) findViewById(R.id.tbGuest1IdValue);
            idNumberField2 = (EditText) findViewById(R.id.tbGuest2IdValue);
            idNumberField3 = (EditText) findViewById(R.id.tbGuest3IdValue);
            idNumberField4 = (EditText) findViewById(R.id.tbGuest4IdValue);
            idNumberField5 = (EditText) findViewById(R.id.tbGuest5IdValue);
            idNumberField6 = (EditText) findViewById(R.id.tbGuest6IdValue);
            LinearLayout typeLayoutG1 = (LinearLayout) findViewById(R.id.ll_G1TypeLayout);

            // Hides all six passenger cards, then shows one per selected seat and labels it with
            // that seat.
            showSeatNumbers(selectedSeatStr);
            //gender selections
            setupGenderListeners();
            // Both listener setups come before the preset selections below. Presetting a group
            // with check() fires its listener, and that is what first fills guestGenderN and
            // guestHasIdN; with the calls reversed those fields would stay "".
            setupIdAvailableListeners();
            // The gender-wise string drives the gender presets; the ID-available choices start at
            // Yes and stay open, whatever the seat's gender. If that extra is missing, split
            // throws here.
            setGenderSelections(STRING_SeatSelectionGenderwise);
            // For example a gender-wise extra "M,F,O" becomes "A,A,A", and "A" falls into
            // selectGenderRadio's default branch, which checks the first choice and leaves both
            // choices enabled.
            setIdAvailableSelections(STRING_SeatSelectionGenderwise.replaceAll("[^,]+", "A"));

            // The field starts with the from-station name; the boarding dialog later replaces it
            // with the picked station's name.
            boardingStationField = (EditText) findViewById(R.id.tbGuestBordingStation);
            String boardingStationName = getStationNameByCode(fromST);
            boardingStationField.setText(boardingStationName);

            // Committed synchronously so a default boarding code is stored even if the user never
            // changes it in the picker.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE).edit();
            editor.putString("boardingStationCode", fromST);
            editor.commit();

        }
    }

    /**
     * Only request code 99 is handled. A grant takes no further step here because the device ID is
     * read at submit anyway.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99:
                // Request code 99 matches the code used in checkPhoneStatePermission. A denial
                // asks again only while Android still shows the reason, not once the user has
                // denied it for good.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(GuestEntryDetailsActivity.this,
                            Manifest.permission.READ_PHONE_STATE);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(GuestEntryDetailsActivity.this,
                        Manifest.permission.READ_PHONE_STATE)) {
                    // Permission Denied
                    checkPhoneStatePermission();
                }
                break;
        }

    }

    /**
     * Called from the concession reply once concessionNames is filled. It binds one shared adapter
     * over that list to all six category spinners and fits the six pass-number fields with
     * specialCharFilter.
     */
    public void setupGuestSpinners(String builElement){
        //setup spinners
        categorySpinner1 =(Spinner) findViewById(R.id.spinnerGuest1);
        categorySpinner2 =(Spinner) findViewById(R.id.spinnerGuest2);
        categorySpinner3 =(Spinner) findViewById(R.id.spinnerGuest3);
        categorySpinner4 =(Spinner) findViewById(R.id.spinnerGuest4);
        categorySpinner5 =(Spinner) findViewById(R.id.spinnerGuest5);
        categorySpinner6 =(Spinner) findViewById(R.id.spinnerGuest6);
        // The pass-number fields are bound here, not in onCreate, so validateSeniorCitizenPassNos
        // can read them only after the concession reply has arrived.
        scPassNoField1 =(EditText)findViewById(R.id.tbGuest1SCPassNO);
        scPassNoField2 =(EditText)findViewById(R.id.tbGuest2SCPassNO);
        scPassNoField3 =(EditText)findViewById(R.id.tbGuest3SCPassNO);
        scPassNoField4 =(EditText)findViewById(R.id.tbGuest4SCPassNO);
        scPassNoField5 =(EditText)findViewById(R.id.tbGuest5SCPassNO);
        scPassNoField6 =(EditText)findViewById(R.id.tbGuest6SCPassNO);

        // setFilters replaces whatever filter array the field already had, so specialCharFilter is
        // the only filter left on each pass field.
        scPassNoField1.setFilters(new InputFilter[] { specialCharFilter });
        scPassNoField2.setFilters(new InputFilter[] { specialCharFilter });
        scPassNoField3.setFilters(new InputFilter[] { specialCharFilter });
        scPassNoField4.setFilters(new InputFilter[] { specialCharFilter });
        scPassNoField5.setFilters(new InputFilter[] { specialCharFilter });
        scPassNoField6.setFilters(new InputFilter[] { specialCharFilter });

        TextView scMsg1 = (TextView) findViewById(R.id.textViewSCmsg1);
        TextView scMsg2 = (TextView) findViewById(R.id.textViewSCmsg2);
        TextView scMsg3 = (TextView) findViewById(R.id.textViewSCmsg3);
        TextView scMsg4 = (TextView) findViewById(R.id.textViewSCmsg4);
        TextView scMsg5 = (TextView) findViewById(R.id.textViewSCmsg5);
        TextView scMsg6 = (TextView) findViewById(R.id.textViewSCmsg6);

        // One adapter over the live concessionNames list. The names shown are the reply's category
        // names in reply order with no placeholder entry, so each spinner starts on the first
        // category.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_style, concessionNames);
        adapter.setDropDownViewResource(R.layout.spinner_item_style);

        categorySpinner1.setAdapter(adapter);
        categorySpinner2.setAdapter(adapter);
        categorySpinner3.setAdapter(adapter);
        categorySpinner4.setAdapter(adapter);
        categorySpinner5.setAdapter(adapter);
        categorySpinner6.setAdapter(adapter);
        //Spinner 1 listener
        categorySpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Spinner 2 listener
        categorySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Spinner 3 listener
        categorySpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Spinner 4 Listener
        categorySpinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Spinner 5 listener
        categorySpinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //Spinner 6 listener
        categorySpinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Called from the ID-proof reply after the placeholder and proof names are loaded. Each
     * spinner's listener turns the shown name back into its proof code and stores it in
     * guestIdProofCodeN, which goes into the passenger string.
     */
    public void setupIdTypeSpinners(String builElement){
        //setup spinners
        idTypeSpinner1 =(Spinner) findViewById(R.id.spinnerGuestIdType1);
        idTypeSpinner2 =(Spinner) findViewById(R.id.spinnerGuestIdType2);
        idTypeSpinner3 =(Spinner) findViewById(R.id.spinnerGuestIdType3);
        idTypeSpinner4 =(Spinner) findViewById(R.id.spinnerGuestIdType4);
        idTypeSpinner5 =(Spinner) findViewById(R.id.spinnerGuestIdType5);
        idTypeSpinner6 =(Spinner) findViewById(R.id.spinnerGuestIdType6);

        Log.d("idProofName ","idProofName > "+idProofNames.size());
        Log.d("idProofCode ","idProofCode > "+idProofCodes.size());
        // Shared adapter over idProofNames, so position 0 in every spinner is the "Select ID Type"
        // placeholder.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item_style, idProofNames);
        adapter.setDropDownViewResource(R.layout.spinner_item_style);

        idTypeSpinner1.setAdapter(adapter);
        idTypeSpinner2.setAdapter(adapter);
        idTypeSpinner3.setAdapter(adapter);
        idTypeSpinner4.setAdapter(adapter);
        idTypeSpinner5.setAdapter(adapter);
        idTypeSpinner6.setAdapter(adapter);

        // Picking position 0 stores the code "null" and the index "0"; passenger 1's validation
        // reads the index, and "0" fails the ID-proof check, forcing a real choice.
        idTypeSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    selectedIdProofName1 = (String) parent.getItemAtPosition(pos);
                    Log.d("<Data>", "spinnGuestID1idValue : " + selectedIdProofName1);
                    // The name is mapped back by indexOf on the trimmed text, so the first entry
                    // with that name wins. If no entry matches, get(-1) throws and is caught,
                    // leaving the code from the previous selection in place.
                    int selectedIDForService = idProofNames.indexOf(selectedIdProofName1.trim());
                    Log.d("<Data>", "spinnGuestID1idIndex > " + selectedIDForService);
                    String selectedIDStrForService = idProofCodes.get(selectedIDForService);
                    Log.d("<Data>", "spinnGuestID1idIndex > " + selectedIDStrForService);
                    guestIdProofCode1 = selectedIDStrForService;
                    Log.d("<Data>", "spinnGuestID1idIndexValue > " + guestIdProofCode1);
                    // Passenger 1 also records the spinner position, which passenger 1's
                    // validation uses; the record carries the code.
                    guestIdProofIndex1 = String.valueOf(pos);
                    Log.d("<Data>", "spinnGuestID1idIndex > " + guestIdProofIndex1);
                }catch(Exception e){
                    Log.d("<Data>", "Exception > " + e);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinners 2 to 6 store only the code, and validatePassengers checks those codes directly;
        // the placeholder stores "null", which fails that check. A failed lookup is swallowed
        // without a log.
        idTypeSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    selectedIdProofName2 = (String) parent.getItemAtPosition(pos);
                    Log.d("<Data>", "spinnGuestID2idValue : " + selectedIdProofName2);
                    int selectedIDForService = idProofNames.indexOf(selectedIdProofName2.trim());
                    guestIdProofCode2 = idProofCodes.get(selectedIDForService);
                }catch(Exception e){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        idTypeSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    selectedIdProofName3 = (String) parent.getItemAtPosition(pos);
                    Log.d("<Data>", "spinnGuestID3idValue : " + selectedIdProofName3);
                    int selectedIDForService = idProofNames.indexOf(selectedIdProofName3.trim());
                    guestIdProofCode3 = idProofCodes.get(selectedIDForService);
                }catch(Exception e){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        idTypeSpinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    selectedIdProofName4 = (String) parent.getItemAtPosition(pos);
                    Log.d("<Data>", "spinnGuestID4idValue : " + selectedIdProofName4);
                    int selectedIDForService = idProofNames.indexOf(selectedIdProofName4.trim());
                    guestIdProofCode4 = idProofCodes.get(selectedIDForService);
                }catch(Exception e){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        idTypeSpinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    selectedIdProofName5 = (String) parent.getItemAtPosition(pos);
                    Log.d("<Data>", "spinnGuestID5idValue : " + selectedIdProofName5);
                    int selectedIDForService = idProofNames.indexOf(selectedIdProofName5.trim());
                    guestIdProofCode5 = idProofCodes.get(selectedIDForService);
                }catch(Exception e){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        idTypeSpinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    selectedIdProofName6 = (String) parent.getItemAtPosition(pos);
                    Log.d("<Data>", "spinnGuestID6idValue : " + selectedIdProofName6);
                    int selectedIDForService = idProofNames.indexOf(selectedIdProofName6.trim());
                    guestIdProofCode6 = idProofCodes.get(selectedIDForService);
                }catch(Exception e){

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Shows the boarding station name; both insert callbacks read its text to hand the name to the
     * confirmation screen.
     */
    EditText boardingStationField;
    CardView emailCard;
    TelephonyManager telephonyManager;

    /**
     * Snapshot of the form taken by buildPassengerDetailsString on each submit;
     * validateSeniorCitizenPassNos uses the names only in its alert titles.
     */
    String passengerName1 = "";
    String passengerName2 = "";
    String passengerName3 = "";
    String passengerName4 = "";
    String passengerName5 = "";
    String passengerName6 = "";
    String guestAge1 = "";
    String guestAge2 = "";
    String guestAge3 = "";
    String guestAge4 = "";
    String guestAge5 = "";
    String guestAge6 = "";
    /**
     * Set only by the gender radio listeners to "M", "F" or "O"; a slot whose group was never
     * checked stays "".
     */
    String guestGender1 = "";
    String guestGender2 = "";
    String guestGender3 = "";
    String guestGender4 = "";
    String guestGender5 = "";
    String guestGender6 = "";
    String guestFatherName1 = "";
    String guestFatherName2 = "";
    String guestFatherName3 = "";
    String guestFatherName4 = "";
    String guestFatherName5 = "";
    String guestFatherName6 = "";
    /**
     * Set by the ID-available listeners to "N" for that passenger's No button and "Y" for any
     * other checked button, and sent as the hasId part of each record.
     */
    String guestHasId1 = "";
    String guestHasId2 = "";
    String guestHasId3 = "";
    String guestHasId4 = "";
    String guestHasId5 = "";
    String guestHasId6 = "";
    String guestIdNumber1 = "";
    String guestIdNumber2 = "";
    String guestIdNumber3 = "";
    String guestIdNumber4 = "";
    String guestIdNumber5 = "";
    String guestIdNumber6 = "";
    /**
     * Proof codes picked in the ID-type spinners and sent in the passenger string; "" until a
     * spinner reports a selection and "null" for the placeholder.
     */
    String guestIdProofCode1 = "";
    String guestIdProofCode2 = "";
    String guestIdProofCode3 = "";
    String guestIdProofCode4 = "";
    String guestIdProofCode5 = "";
    String guestIdProofCode6 = "";

    /**
     * Spinner position of passenger 1's ID type as text; only passenger 1's validation reads it,
     * and "0" marks the placeholder.
     */
    String guestIdProofIndex1 = "";

    TextView seatNoText1;
    TextView seatNoText2;
    TextView seatNoText3;
    TextView seatNoText4;
    TextView seatNoText5;
    TextView seatNoText6;
    CardView cardGuest1;
    CardView cardGuest2;
    CardView cardGuest3;
    CardView cardGuest4;
    CardView cardGuest5;
    CardView cardGuest6;

    /**
     * Hides every card first, then shows one card per seat labelled "Seat No. " plus the seat;
     * e.g. "3,4,7" shows cards 1 to 3 labelled 3, 4 and 7. Six or more seats take the last branch,
     * which shows all six cards and labels only the first six seats.
     */
    public void showSeatNumbers(String STRING_SelectedSeatFinal){
        cardGuest1 = (CardView)findViewById(R.id.cardTopGuest1);
        cardGuest2 = (CardView)findViewById(R.id.cardTopGuest2);
        cardGuest3 = (CardView)findViewById(R.id.cardTopGuest3);
        cardGuest4 = (CardView)findViewById(R.id.cardTopGuest4);
        cardGuest5 = (CardView)findViewById(R.id.cardTopGuest5);
        cardGuest6 = (CardView)findViewById(R.id.cardTopGuest6);
        seatNoText1 = (TextView) findViewById(R.id.textViewGuest1SeatNo);
        seatNoText2 = (TextView) findViewById(R.id.textViewGuest2SeatNo);
        seatNoText3 = (TextView) findViewById(R.id.textViewGuest3SeatNo);
        seatNoText4 = (TextView) findViewById(R.id.textViewGuest4SeatNo);
        seatNoText5 = (TextView) findViewById(R.id.textViewGuest5SeatNo);
        seatNoText6 = (TextView) findViewById(R.id.textViewGuest6SeatNo);
        // Hiding all six first means a slot beyond the seat count is never visible, so its fields
        // stay empty and are not sent.
        cardGuest1.setVisibility(View.GONE);
        cardGuest2.setVisibility(View.GONE);
        cardGuest3.setVisibility(View.GONE);
        cardGuest4.setVisibility(View.GONE);
        cardGuest5.setVisibility(View.GONE);
        cardGuest6.setVisibility(View.GONE);
        String[] seatsArr = STRING_SelectedSeatFinal.split(",");
        if(seatsArr.length == 1){
            cardGuest1.setVisibility(View.VISIBLE);
            seatNoText1.setText("Seat No. "+seatsArr[0].toString());
        }
        else if(seatsArr.length == 2){
            cardGuest1.setVisibility(View.VISIBLE);
            cardGuest2.setVisibility(View.VISIBLE);
            seatNoText1.setText("Seat No. "+seatsArr[0].toString());
            seatNoText2.setText("Seat No. "+seatsArr[1].toString());
        }
        else if(seatsArr.length == 3){
            cardGuest1.setVisibility(View.VISIBLE);
            cardGuest2.setVisibility(View.VISIBLE);
            cardGuest3.setVisibility(View.VISIBLE);
            seatNoText1.setText("Seat No. "+seatsArr[0].toString());
            seatNoText2.setText("Seat No. "+seatsArr[1].toString());
            seatNoText3.setText("Seat No. "+seatsArr[2].toString());
        }
        else if(seatsArr.length == 4){
            cardGuest1.setVisibility(View.VISIBLE);
            cardGuest2.setVisibility(View.VISIBLE);
            cardGuest3.setVisibility(View.VISIBLE);
            cardGuest4.setVisibility(View.VISIBLE);
            seatNoText1.setText("Seat No. "+seatsArr[0].toString());
            seatNoText2.setText("Seat No. "+seatsArr[1].toString());
            seatNoText3.setText("Seat No. "+seatsArr[2].toString());
            seatNoText4.setText("Seat No. "+seatsArr[3].toString());
        }
        else if(seatsArr.length == 5){
            cardGuest1.setVisibility(View.VISIBLE);
            cardGuest2.setVisibility(View.VISIBLE);
            cardGuest3.setVisibility(View.VISIBLE);
            cardGuest4.setVisibility(View.VISIBLE);
            cardGuest5.setVisibility(View.VISIBLE);
            seatNoText1.setText("Seat No. "+seatsArr[0].toString());
            seatNoText2.setText("Seat No. "+seatsArr[1].toString());
            seatNoText3.setText("Seat No. "+seatsArr[2].toString());
            seatNoText4.setText("Seat No. "+seatsArr[3].toString());
            seatNoText5.setText("Seat No. "+seatsArr[4].toString());
        }
        else{
            cardGuest1.setVisibility(View.VISIBLE);
            cardGuest2.setVisibility(View.VISIBLE);
            cardGuest3.setVisibility(View.VISIBLE);
            cardGuest4.setVisibility(View.VISIBLE);
            cardGuest5.setVisibility(View.VISIBLE);
            cardGuest6.setVisibility(View.VISIBLE);
            seatNoText1.setText("Seat No. "+seatsArr[0].toString());
            seatNoText2.setText("Seat No. "+seatsArr[1].toString());
            seatNoText3.setText("Seat No. "+seatsArr[2].toString());
            seatNoText4.setText("Seat No. "+seatsArr[3].toString());
            seatNoText5.setText("Seat No. "+seatsArr[4].toString());
            seatNoText6.setText("Seat No. "+seatsArr[5].toString());
        }
    }

    /**
     * Bound in setupGenderListeners and setupIdAvailableListeners; slot n belongs to passenger n,
     * and setGenderSelections and setIdAvailableSelections preset them in the same order.
     */
    RadioGroup genderGroup1,idAvailableGroup1;
    RadioGroup genderGroup2,idAvailableGroup2;
    RadioGroup genderGroup3,idAvailableGroup3;
    RadioGroup genderGroup4,idAvailableGroup4;
    RadioGroup genderGroup5,idAvailableGroup5;
    RadioGroup genderGroup6,idAvailableGroup6;
    Spinner categorySpinner1, categorySpinner2, categorySpinner3, categorySpinner4, categorySpinner5, categorySpinner6;
    Spinner idTypeSpinner1, idTypeSpinner2, idTypeSpinner3, idTypeSpinner4, idTypeSpinner5, idTypeSpinner6;
    EditText scPassNoField1, scPassNoField2,scPassNoField3,scPassNoField4,scPassNoField5, scPassNoField6;

    /**
     * Last name reported by each ID-type spinner, kept only for the code lookup inside its
     * listener.
     */
    String selectedIdProofName1 ="";
    String selectedIdProofName2 ="";
    String selectedIdProofName3 ="";
    String selectedIdProofName4 ="";
    String selectedIdProofName5 ="";
    String selectedIdProofName6 ="";

    /**
     * Binds the six gender groups and attaches listeners that mirror the checked button into
     * guestGender1 to guestGender6. It must run before setGenderSelections so the presets pass
     * through these listeners.
     */
    public void setupGenderListeners(){
        //radiogroups
        genderGroup1 = (RadioGroup)findViewById(R.id.radioGroupGuest1);
        genderGroup2 = (RadioGroup)findViewById(R.id.radioGroupGuest2);
        genderGroup3 = (RadioGroup)findViewById(R.id.radioGroupGuest3);
        genderGroup4 = (RadioGroup)findViewById(R.id.radioGroupGuest4);
        genderGroup5 = (RadioGroup)findViewById(R.id.radioGroupGuest5);
        genderGroup6 = (RadioGroup)findViewById(R.id.radioGroupGuest6);
        //radiobuttons
        RadioButton rbraidioGroupGuest1Male = (RadioButton) findViewById(R.id.radioGroupGuest1Male);
        RadioButton rbraidioGroupGuest2Male = (RadioButton) findViewById(R.id.radioGroupGuest2Male);
        RadioButton rbraidioGroupGuest3Male = (RadioButton) findViewById(R.id.radioGroupGuest3Male);
        RadioButton rbraidioGroupGuest4Male = (RadioButton) findViewById(R.id.radioGroupGuest4Male);
        RadioButton rbraidioGroupGuest5Male = (RadioButton) findViewById(R.id.radioGroupGuest5Male);
        RadioButton rbraidioGroupGuest6Male = (RadioButton) findViewById(R.id.radioGroupGuest6Male);
        RadioButton rbraidioGroupGuest1Female = (RadioButton) findViewById(R.id.radioGroupGuest1Female);
        RadioButton rbraidioGroupGuest2Female = (RadioButton) findViewById(R.id.radioGroupGuest2Female);
        RadioButton rbraidioGroupGuest3Female = (RadioButton) findViewById(R.id.radioGroupGuest3Female);
        RadioButton rbraidioGroupGuest4Female = (RadioButton) findViewById(R.id.radioGroupGuest4Female);
        RadioButton rbraidioGroupGuest5Female = (RadioButton) findViewById(R.id.radioGroupGuest5Female);
        RadioButton rbraidioGroupGuest6Female = (RadioButton) findViewById(R.id.radioGroupGuest6Female);
        RadioButton rbraidioGroupGuest1Other = (RadioButton) findViewById(R.id.radioGroupGuest1Other);
        RadioButton rbraidioGroupGuest2Other = (RadioButton) findViewById(R.id.radioGroupGuest2Other);
        RadioButton rbraidioGroupGuest3Other = (RadioButton) findViewById(R.id.radioGroupGuest3Other);
        RadioButton rbraidioGroupGuest4Other = (RadioButton) findViewById(R.id.radioGroupGuest4Other);
        RadioButton rbraidioGroupGuest5Other = (RadioButton) findViewById(R.id.radioGroupGuest5Other);
        RadioButton rbraidioGroupGuest6Other = (RadioButton) findViewById(R.id.radioGroupGuest6Other);

        //gender 1 button listener
        genderGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Same mapping for all six groups: the passenger's Male button gives "M", Female gives
            // "F", and any other checked id, including the Other button or a cleared group, gives
            // "O".
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest1Male)
                {
                    guestGender1 = "M";
                }
                else if(checkedId == R.id.radioGroupGuest1Female)
                {
                    guestGender1 = "F";
                }
                else
                {
                    guestGender1 = "O";
                }
            }
        });
        //gender 2 button listener
        genderGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest2Male)
                {
                    guestGender2 = "M";
                }
                else if(checkedId == R.id.radioGroupGuest2Female)
                {
                    guestGender2 = "F";
                }
                else
                {
                    guestGender2 = "O";
                }
            }
        });
        //gender 3 radio button listener
        genderGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest3Male)
                {
                    guestGender3 = "M";
                }
                else if(checkedId == R.id.radioGroupGuest3Female)
                {
                    guestGender3 = "F";
                }
                else
                {
                    guestGender3 = "O";
                }
            }
        });
        //gender 4 radio button listener
        genderGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest4Male)
                {
                    guestGender4 = "M";
                }
                else if(checkedId == R.id.radioGroupGuest4Female)
                {
                    guestGender4 = "F";
                }
                else
                {
                    guestGender4 = "O";
                }
            }
        });
        //gender 5 radio button listener
        genderGroup5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest5Male)
                {
                    guestGender5 = "M";
                }
                else if(checkedId == R.id.radioGroupGuest5Female)
                {
                    guestGender5 = "F";
                }
                else
                {
                    guestGender5 = "O";
                }
            }
        });
        //gender 6 radio button listener
        genderGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest6Male)
                {
                    guestGender6 = "M";
                }
                else if(checkedId == R.id.radioGroupGuest6Female)
                {
                    guestGender6 = "F";
                }
                else
                {
                    guestGender6 = "O";
                }
            }
        });
    }

    /**
     * Binds the six ID-available groups; their listeners store "N" only when that passenger's No
     * button is checked and "Y" for anything else, so a cleared group also reads "Y".
     */
    public void setupIdAvailableListeners(){
        //radiogroups
        idAvailableGroup1 = (RadioGroup)findViewById(R.id.radioGroupGuestID1);
        idAvailableGroup2 = (RadioGroup)findViewById(R.id.radioGroupGuestID2);
        idAvailableGroup3 = (RadioGroup)findViewById(R.id.radioGroupGuestID3);
        idAvailableGroup4 = (RadioGroup)findViewById(R.id.radioGroupGuestID4);
        idAvailableGroup5 = (RadioGroup)findViewById(R.id.radioGroupGuestID5);
        idAvailableGroup6 = (RadioGroup)findViewById(R.id.radioGroupGuestID6);
        //radiobuttons
        RadioButton rbraidioGroupGuest1Yes = (RadioButton) findViewById(R.id.radioGroupGuest1Yes);
        RadioButton rbraidioGroupGuest2Yes = (RadioButton) findViewById(R.id.radioGroupGuest2Yes);
        RadioButton rbraidioGroupGuest3Yes = (RadioButton) findViewById(R.id.radioGroupGuest3Yes);
        RadioButton rbraidioGroupGuest4Yes = (RadioButton) findViewById(R.id.radioGroupGuest4Yes);
        RadioButton rbraidioGroupGuest5Yes = (RadioButton) findViewById(R.id.radioGroupGuest5Yes);
        RadioButton rbraidioGroupGuest6Yes = (RadioButton) findViewById(R.id.radioGroupGuest6Yes);
        RadioButton rbraidioGroupGuest1No = (RadioButton) findViewById(R.id.radioGroupGuest1No);
        RadioButton rbraidioGroupGuest2No = (RadioButton) findViewById(R.id.radioGroupGuest2No);
        RadioButton rbraidioGroupGuest3No = (RadioButton) findViewById(R.id.radioGroupGuest3No);
        RadioButton rbraidioGroupGuest4No = (RadioButton) findViewById(R.id.radioGroupGuest4No);
        RadioButton rbraidioGroupGuest5No = (RadioButton) findViewById(R.id.radioGroupGuest5No);
        RadioButton rbraidioGroupGuest6No = (RadioButton) findViewById(R.id.radioGroupGuest6No);

        //guest id 1 button listener
        idAvailableGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest1No)
                {
                    guestHasId1 = "N";
                }
                else
                {
                    guestHasId1 = "Y";
                }
            }
        });
        //guest id 2 button listener
        idAvailableGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest2No)
                {
                    guestHasId2 = "N";
                }
                else
                {
                    guestHasId2 = "Y";
                }
            }
        });
        //guest id 3 radio button listener
        idAvailableGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest3No)
                {
                    guestHasId3 = "N";
                }
                else
                {
                    guestHasId3 = "Y";
                }
            }
        });
        //guest id 4 radio button listener
        idAvailableGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest4No)
                {
                    guestHasId4 = "N";
                }
                else
                {
                    guestHasId4 = "Y";
                }
            }
        });
        //guest id 5 radio button listener
        idAvailableGroup5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest5No)
                {
                    guestHasId5 = "N";
                }
                else
                {
                    guestHasId5 = "Y";
                }
            }
        });
        //guest id 6 radio button listener
        idAvailableGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.radioGroupGuest6No)
                {
                    guestHasId6 = "N";
                }
                else
                {
                    guestHasId6 = "Y";
                }
            }
        });
    }

    /**
     * Static, so the last loaded station lists are held at class level rather than per screen;
     * fetchBoardingStations replaces both on each successful reply before opening the dialog.
     */
    static String[] boardingStationNames;
    static String[] boardingStationCodes;
    /**
     * stationNames and stationCodes are parallel arrays: names to show and codes to store. The
     * dialog cannot be cancelled, so a station must be picked.
     */
    public void showBoardingStationDialog(final String[] stationNames,final String[] stationCodes){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // A custom title view replaces the default dialog title, inflated without a parent because
        // the builder attaches it.
        View customTitleView = getLayoutInflater().inflate(R.layout.custom_boarding_dialog_title, null);
        TextView customTitleText= customTitleView.findViewById(R.id.textViewTitleText);
        customTitleText.setText("Select Boarding Station");
        builder.setCustomTitle(customTitleView);
        // Picking row which writes the name into the field and the code at the same index into
        // preferences, committed synchronously; the dialog closes on the pick.
        builder.setItems(stationNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boardingStationField.setText(stationNames[which].trim());
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("SharedPreferencesStation", MODE_PRIVATE).edit();
                editor.putString("boardingStationCode", stationCodes[which].trim());
                editor.commit();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when READ_PHONE_STATE is already granted. Otherwise it starts an
     * asynchronous request, showing an explanation dialog first when Android says one should be
     * shown, and returns false. Request code 99 links the answer to onRequestPermissionsResult.
     */
    public boolean checkPhoneStatePermission(){
        int permissionCheckPhoneState = ContextCompat.checkSelfPermission(GuestEntryDetailsActivity.this,Manifest.permission.READ_PHONE_STATE);
        if (permissionCheckPhoneState!= PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(GuestEntryDetailsActivity.this,Manifest.permission.READ_PHONE_STATE)) {
                // The explanation cannot be dismissed; the request is made only after OK, with the
                // same code 99.
                new AlertDialog.Builder(this)
                        .setTitle("Permission")
                        .setCancelable(false)
                        .setMessage("Allow permission to store your information.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(GuestEntryDetailsActivity.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        99);
                            }
                        })
                        .create()
                        .show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(GuestEntryDetailsActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        99);
            }
        } else {
            // Permission granted
            return true;
        }
        return false;
    }

    /**
     * Posts the booking token to the concession endpoint. A JSON array reply refills the
     * concession lists and builds the category spinners; the bare replies "0" to "3" and every
     * parse, build or network failure end in an alert that leads to the dashboard.
     */
    public void fetchConcessionTypes(){
        // Message texts are read up front so the callbacks can use them as final locals.
        final String exceptionMsg = getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutMsg = getResources().getString(R.string.session_timeout_common);
        final String exceptionCommonMsg = getResources().getString(R.string.app_exception_text);
        final String app_invalid_data_text = getResources().getString(R.string.app_invalid_data_text);
        final String exception_common_text = getResources().getString(R.string.common_exception);
        // Offline, only the connection error is shown; no request or progress dialog is made, so
        // the category spinners are not built during this visit.
        if (!ConnectionUtil.isNetworkAvailable(appContext)) {
            ConnectionErrorHandler.showConnectionError(appContext);
        } else {
            // Not cancellable; the reply and error callbacks both dismiss it, and so does the
            // catch around building the request.
            final ProgressDialog progressDialog = new ProgressDialog(GuestEntryDetailsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try{
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SharedPreferencesStation",
                        MODE_PRIVATE);

                String bookingToken = settings.getString("bookingToken", null);

                // Form-style body "token=" plus the stored token; an absent token is sent as the
                // text "null".
                final String requestBody = "token="+bookingToken;
                // A new request queue is made for each call rather than shared across the fetches.
                RequestQueue requestQueue = Volley.newRequestQueue(GuestEntryDetailsActivity.this);
                String CONCESSION_SERVICE_PATH = getResources().getString(R.string.service_path);
                CONCESSION_SERVICE_PATH = CONCESSION_SERVICE_PATH + "/GetCONSESSION";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, CONCESSION_SERVICE_PATH,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                try{
                                    // The reply arrives wrapped in an XML string element.
                                    // Replacing the exact declaration-and-opening text and the
                                    // closing tag leaves the payload; if the wrapper differs at
                                    // all, for instance other line endings, the text stays in
                                    // place and JSON parsing below fails into the catch.
                                    String corrected = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string " +
                                            "xmlns=\"http://tempuri.org/\">", "").replace("</string>", "");
                                    Log.d("Guest_Entry_ACT_API", "Response in getAllConcessionType > " +corrected);
                                    // Short replies are status codes: "0" and "3" mean a server
                                    // error, "1" a session timeout and "2" invalid data; each
                                    // leads to the dashboard alert.
                                    if(corrected.trim().equalsIgnoreCase("0")){
                                        showAlertAndGoDashboard("Sorry",exceptionMsg+".");
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("1")){
                                        showAlertAndGoDashboard("Sorry","Session Timeout.\n"+sessionTimeoutMsg);
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("2")){
                                        showAlertAndGoDashboard("Sorry",app_invalid_data_text);
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("3")){
                                        showAlertAndGoDashboard("Sorry",""+exceptionMsg);
                                    }
                                    else{
                                        try {
                                            JSONArray jArr = new JSONArray(corrected);
                                            // An empty array leaves the lists and spinners
                                            // untouched, with no message shown.
                                            if (jArr.length() < 1) {
                                            } else {
                                                String catCode = null, catName = null, concessionType = null, concessionValue = null;
                                                // Cleared right before refilling so a repeated call
                                                // does not append duplicates to the spinner list.
                                                concessionNames.clear();
                                                concessionCodes.clear();
                                                for (int j = 0; j < jArr.length(); j++) {
                                                    try {
                                                        JSONObject jsonObject = jArr.getJSONObject(j);
                                                        // A record missing any of the four keys throws; the
                                                        // alert is shown, that record is left out and the
                                                        // loop goes on, and both adds come after all the
                                                        // reads so names and codes stay paired.
                                                        catCode = jsonObject.getString("CATEGORYCODE");
                                                        catName = jsonObject.getString("CATEGORYNAME");
                                                        concessionType = jsonObject.getString("CONCESSIONTYPE");
                                                        concessionValue = jsonObject.getString("CONCESSIONVALUE");

                                                        concessionNames.add(catName);
                                                        concessionCodes.add(catCode);
                                                    } catch (org.json.JSONException e) {
                                                        e.printStackTrace();
                                                        Log.d("Dash_Board_Exception", "getAllConcessionType JSONException"+ e);
                                                        showAlertAndGoDashboard("Sorry",exception_common_text);
                                                    }
                                                }//for
                                                // Built after the loop so the spinners get the
                                                // complete list.
                                                setupGuestSpinners("");
                                            }
                                        } catch (Throwable t) {
                                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                            Log.d("Dash_Board_Exception", "getAllConcessionType Throwable"+ t);
                                            showAlertAndGoDashboard("Sorry",exceptionMsg+"....");
                                        }
                                    }//else corrected not equal 0 1 2 3
                                }catch (Throwable t) {
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showAlertAndGoDashboard("Sorry",exception_common_text);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VOLLEY", error.toString());
                                progressDialog.dismiss();
                                String message = "";
                                // Maps the Volley error type to a short suffix. NoConnectionError
                                // is tested alongside TimeoutError before NetworkError, which it
                                // extends, so a missing connection reads as a timeout; an
                                // unmatched type leaves the suffix empty.
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    message = "Connection timeout.";
                                } else if (error instanceof AuthFailureError) {
                                    message = "Autorization Failure.";
                                } else if (error instanceof ServerError) {
                                    message = "Server Error";
                                } else if (error instanceof NetworkError) {
                                    message = "Network Error.";
                                }
                                showAlertAndGoDashboard("Sorry",exceptionMsg+ " "+message+" !!");
                            }
                        }
                ) {

                    // Sends the prebuilt body as UTF-8 bytes; with no content-type override,
                    // Volley labels it application/x-www-form-urlencoded with UTF-8.
                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            showAlertAndGoDashboard("Sorry",exceptionCommonMsg);
                            return null;
                        }
                    }

                    // Adds HTTP Basic authorisation built from a string resource; NO_WRAP keeps
                    // the Base64 text on one line, as a header value must be.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> headers = new HashMap<String, String>();
                        String credentials = getResources().getString(R.string.credentialService);
                        String auth = "Basic "
                                + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        headers.put("Authorization", auth);
                        return headers;
                    }

                };
                // A 50000 ms first timeout, one retry and multiplier 1. Volley's retry adds the
                // current timeout times the multiplier, so the retry waits up to 100000 ms, about
                // 150 s in total before the error listener runs.
                int socketTimeout = 50000;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                stringRequest.setRetryPolicy(policy);

                // Add the realted request to the request queue
                requestQueue.add(stringRequest);
            }catch (Exception e) {
                progressDialog.dismiss();
                showAlertAndGoDashboard("Sorry",exceptionMsg+ " !!");
            }

        }//network connection
    }

    /**
     * Same request shape as fetchConcessionTypes against the ID-proof endpoint. A non-empty array
     * becomes the placeholder plus one name and code per record, and then the ID-type spinners are
     * built; the status replies and failures lead to the dashboard alert.
     */
    public void fetchIdProofTypes(){
        final String exceptionMsg = getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutMsg = getResources().getString(R.string.session_timeout_common);
        final String exceptionCommonMsg = getResources().getString(R.string.app_exception_text);
        final String app_invalid_data_text = getResources().getString(R.string.app_invalid_data_text);
        final String exception_common_text = getResources().getString(R.string.common_exception);
        if (!ConnectionUtil.isNetworkAvailable(appContext)) {
            ConnectionErrorHandler.showConnectionError(appContext);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(GuestEntryDetailsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try{
                SharedPreferences settings = getApplicationContext().getSharedPreferences("SharedPreferencesStation",
                        MODE_PRIVATE);
                String bookingToken = settings.getString("bookingToken", null);
                final String requestBody = "token="+bookingToken;
                RequestQueue requestQueue = Volley.newRequestQueue(GuestEntryDetailsActivity.this);
                String SERVICE_PATH = getResources().getString(R.string.service_path);
                SERVICE_PATH = SERVICE_PATH + "/GetPassengersIdProofs";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVICE_PATH,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                try{
                                    String corrected = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string " +
                                            "xmlns=\"http://tempuri.org/\">", "").replace("</string>", "");
                                    Log.d("Guest_Entry_ACT_API", "Response in getAllIdType > " +corrected);
                                    if(corrected.trim().equalsIgnoreCase("0")){
                                        showAlertAndGoDashboard("Sorry",exceptionMsg+".");
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("1")){
                                        showAlertAndGoDashboard("Sorry","Session Timeout.\n"+sessionTimeoutMsg);
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("2")){
                                        showAlertAndGoDashboard("Sorry",app_invalid_data_text);
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("3")){
                                        showAlertAndGoDashboard("Sorry",""+exceptionMsg);
                                    }
                                    else{
                                        try {
                                            JSONArray jArr = new JSONArray(corrected);
                                            if (jArr.length() < 1) {
                                            } else {
                                                String proofId = null, proofName = null;
                                                idProofNames.clear();
                                                idProofCodes.clear();

                                                // Placeholder at index 0 with the code text "null",
                                                // which validatePassenger treats as no proof chosen.
                                                idProofNames.add("Select ID Type");
                                                idProofCodes.add("null");

                                                for (int j = 0; j < jArr.length(); j++) {
                                                    try {
                                                        JSONObject jsonObject = jArr.getJSONObject(j);
                                                        // A record without PROOFID or PROOFNAME throws
                                                        // before either add, so that record is skipped with
                                                        // an alert while names and codes stay paired.
                                                        proofId = jsonObject.getString("PROOFID");
                                                        proofName = jsonObject.getString("PROOFNAME");

                                                        idProofNames.add(proofName);
                                                        idProofCodes.add(proofId);

                                                    } catch (org.json.JSONException e) {
                                                        e.printStackTrace();
                                                        Log.d("Dash_Board_Exception", "JSONException"+ e);
                                                        showAlertAndGoDashboard("Sorry",exception_common_text);
                                                    }
                                                }//for
                                                setupIdTypeSpinners("");
                                            }
                                        } catch (Throwable t) {
                                            Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                            Log.d("Dash_Board_Exception", "Throwable"+ t);
                                            showAlertAndGoDashboard("Sorry",exceptionMsg+"....");
                                        }
                                    }//else corrected not equal 0 1 2 3
                                }catch (Throwable t) {
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showAlertAndGoDashboard("Sorry",exception_common_text);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VOLLEY", error.toString());
                                progressDialog.dismiss();
                                String message = "";
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    message = "Connection timeout.";
                                } else if (error instanceof AuthFailureError) {
                                    message = "Autorization Failure.";
                                } else if (error instanceof ServerError) {
                                    message = "Server Error";
                                } else if (error instanceof NetworkError) {
                                    message = "Network Error.";
                                }
                                showAlertAndGoDashboard("Sorry",exceptionMsg+ " "+message+" !!");
                            }
                        }
                ) {

                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            showAlertAndGoDashboard("Sorry",exceptionCommonMsg);
                            return null;
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> headers = new HashMap<String, String>();
                        String credentials = getResources().getString(R.string.credentialService);
                        String auth = "Basic "
                                + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        headers.put("Authorization", auth);
                        return headers;
                    }

                };
                int socketTimeout = 50000;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                stringRequest.setRetryPolicy(policy);

                // Add the realted request to the request queue
                requestQueue.add(stringRequest);
            }catch (Exception e) {
                progressDialog.dismiss();
                showAlertAndGoDashboard("Sorry",exceptionMsg+ " !!");
            }

        }//network connection
    }

    /**
     * Posts service code, journey type and token; a JSON array reply becomes two parallel arrays
     * of station names and codes that feed the picker dialog. Unlike the other two fetches there
     * is no network check, only "0" and "1" are treated as status replies, and an empty array is
     * reported as no stations.
     */
    public void fetchBoardingStations(String spnTransactionServiceCode,String spnBusJourneyType,String spnBookingToken){
        final String exceptionMsg = getResources().getString(R.string.exception_common_text);

        final ProgressDialog progressDialog = new ProgressDialog(GuestEntryDetailsActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // Parameters are joined with "&&", e.g. "serviceCode=S&&journeyType=T&&token=K";
            // values are trimmed but not URL-encoded, and a null argument throws into the outer
            // catch.
            final String requestBody = "serviceCode="+spnTransactionServiceCode.trim()+"&&journeyType="+
                    spnBusJourneyType.trim()+"&&token="+spnBookingToken.trim();
            RequestQueue requestQueue = Volley.newRequestQueue(GuestEntryDetailsActivity.this);
            String BOARDING_STATION_SERVICE_PATH =getResources().getString(R.string.service_path);
            BOARDING_STATION_SERVICE_PATH=BOARDING_STATION_SERVICE_PATH+"/boardingStations";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, BOARDING_STATION_SERVICE_PATH,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try{
                                String corrected = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string " +
                                        "xmlns=\"http://tempuri.org/\">", "").replace("</string>", "");
                                Log.d("Guest_Entry_ACT_API", "Response in getBoardingStation > " +corrected);
                                // Any reply other than "0" or "1" is parsed as JSON, and a parse
                                // failure shows the no-stations alert.
                                if (corrected.trim().equalsIgnoreCase("0")) {
                                    showAlertAndGoDashboard("Sorry", ""+exceptionMsg);
                                } else if (corrected.trim().equalsIgnoreCase("1")) {
                                    showAlertAndGoDashboard("Sorry", "Session Timeout. "+exceptionMsg);
                                } else {
                                    try {
                                        JSONArray jArr = new JSONArray(corrected);
                                        if (jArr.length() < 1) {
                                            showAlertAndGoDashboard("Sorry","Boarding stations are not available.\n"+exceptionMsg);
                                        } else {
                                            String stationName = null, stationCode = null;
                                            // Arrays sized from the reply so index j pairs a name
                                            // with its code. A record missing STNAME or STCODE
                                            // throws out of the whole loop into the catch below,
                                            // so no dialog is shown.
                                            String[] stationNamesStr = new String[jArr.length()];
                                            String[] stationCodesStr = new String[jArr.length()];
                                            for (int j = 0; j < jArr.length(); j++) {
                                                JSONObject jsonObject = jArr.getJSONObject(j);
                                                stationName = jsonObject.getString("STNAME");
                                                stationCode = jsonObject.getString("STCODE");
                                                stationNamesStr[j] = stationName;
                                                stationCodesStr[j] = stationCode;
                                            }

                                            // Stored in the static fields first, and the same
                                            // arrays are handed to the dialog.
                                            boardingStationNames = stationNamesStr;
                                            boardingStationCodes = stationCodesStr;
                                            showBoardingStationDialog(boardingStationNames,boardingStationCodes);

                                        }
                                    }//try jArr start
                                    catch (Throwable t2) {
                                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                        showAlertAndGoDashboard("Sorry", "Boarding stations are not available.\n" + exceptionMsg);
                                    }
                                }
                            }catch(Throwable t){
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                showAlertAndGoDashboard("Sorry","Boarding stations are not available.\n"+exceptionMsg);
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = "";
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                message = "Connection timeout.";
                            } else if (error instanceof AuthFailureError) {
                                message = "Autorization Failure.";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error.";
                            }
                            // This error path also shows a short toast with the error type before
                            // the dashboard alert.
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            showAlertAndGoDashboard("Sorry","Boarding stations are not available.\n"+exceptionMsg);
                        }
                    }
            ) {

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        showAlertAndGoDashboard("Sorry","Boarding stations are not available.\n"+exceptionMsg);
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();
                    String credentials = getResources().getString(R.string.credentialService);
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }

            };
            Volley.newRequestQueue(GuestEntryDetailsActivity.this);

            // Add the realted request to the request queue
            requestQueue.add(stringRequest);
        }catch(Throwable t) {
            progressDialog.dismiss();
            t.printStackTrace();
            showAlertAndGoDashboard("Sorry","Boarding stations are not available.\n"+exceptionMsg);
        }
    }

    /**
     * Offline, every drawer item is blocked with a dismiss-only dialog and the method returns
     * before closing the drawer. Otherwise items map to options for navigateAfterConfirm:
     * dashboard 1, cancellation 2, refund 3, history 4, grievance 5, track bus 6, contact 7,
     * grievance list 8. Logout and quit show their own dialogs.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if(!ConnectionUtil.isNetworkAvailable(appContext)){
            AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(GuestEntryDetailsActivity.this);
            dialogBuilder.setMessage(R.string.checkConnectivity_text);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
            // Returning true marks the item handled while the drawer stays open.
            return true;
        }
        else if (id == R.id.nav_dashboard) {
            navigateAfterConfirm(1);
        } else if (id == R.id.nav_cancellation) {
            navigateAfterConfirm(2);
        }
        else if (id == R.id.nav_refund) {
            navigateAfterConfirm(3);
        }
        else if (id == R.id.nav_history) {
            navigateAfterConfirm(4);
        }
        else if (id == R.id.nav_grievance) {
            navigateAfterConfirm(5);
        }
        else if (id == R.id.nav_grievance_list) {
            navigateAfterConfirm(8);
        }
        else if (id == R.id.nav_TrackBus) {
            navigateAfterConfirm(6);
        }
        else if (id == R.id.nav_contact) {
            navigateAfterConfirm(7);
        }
        else if (id == R.id.nav_Logout) {
            // Logout closes the drawer and returns early, which ends the same way as the shared
            // path below.
            showLogoutDialog();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        else if (id == R.id.nav_quit) {
            showExitDialog();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Asks before leaving the booking flow. Only option 1 clears the saved booking preferences.
     * Options 2 to 6 and 8 pass the target class to sessionManager.authenticate and keep this
     * screen, while 1 and 7 start their screen and finish this one; any other number does nothing.
     */
    public void navigateAfterConfirm(final int menuOption){
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestEntryDetailsActivity.this);
        builder.setCancelable(false);
        builder.setMessage("Do you want cancel this booking process ?");
        builder.setPositiveButton(" Yes ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (menuOption == 1) {
                    // Clearing happens only on the way back to the dashboard, so the other exits
                    // keep the booking state in preferences.
                    ConnectionUtil.clearBookingPreferences(getApplicationContext());
                    intent = new Intent(GuestEntryDetailsActivity.this, DashboardSideMenuActivity.class);
                } else if (menuOption == 2) {
                    sessionManager.authenticate(CancelTicketActivity.class);
                    return;
                } else if (menuOption == 3) {
                    sessionManager.authenticate(RefundTicketActivity.class);
                    return;
                } else if (menuOption == 4) {
                    sessionManager.authenticate(HistoryActivity.class);
                    return;
                } else if (menuOption == 5) {
                    sessionManager.authenticate(ComplaintActivity.class);
                    return;
                } else if (menuOption == 8) {
                    sessionManager.authenticate(ComplaintStatusActivity.class);
                    return;
                } else if (menuOption == 6) {
                    sessionManager.authenticate(TrackBusActivity.class);
                    return;
                } else if (menuOption == 7) {
                    intent = new Intent(GuestEntryDetailsActivity.this, ContactUsActivity.class);
                } else {
                    return;
                }
                // Reached only for options 1 and 7, the two that build an intent here.
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(" No ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On confirm, clears the session through SessionHelper.logout and finishes this screen; the
     * method starts no screen itself.
     */
    public void showLogoutDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestEntryDetailsActivity.this);
        builder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SessionHelper.logout(appContext);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Yes finishes this activity and also moves the whole task to the background.
     */
    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestEntryDetailsActivity.this);
        builder.setMessage(R.string.exit_confirm_text);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                moveTaskToBack(true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Looks up one station name by code with a bound query argument, so the code is passed as a
     * value rather than joined into the SQL text. Returns null when no row matches or anything
     * throws, such as an unset database or a null code; callers that build text with it then show
     * "null".
     */
    public String getStationNameByCode(String sCode){
        String stationName=null;
        try{
            Cursor cursorStation = database.rawQuery("select STATIONNAME from  mBusStations where STATIONCODE = ?" ,new String[]{sCode});
            // Only the first matching row is read if a code appears more than once.
            if (cursorStation .moveToFirst()){
                stationName=cursorStation.getString(cursorStation.getColumnIndex("STATIONNAME"));
            }
            cursorStation.close();

        }catch(Exception e){
            stationName=null;
        }
        return stationName;
    }

    // Each passenger: name,gender,age,seat,category,fatherName,hasId,idProof,encryptedIdNumber; passengers joined by "_"
    public String buildPassengerDetailsString(String STRING_SelectedSeatFinal){

        try {
            passengerName1 = nameField1.getText().toString().trim();
            passengerName2 = nameField2.getText().toString().trim();
            passengerName3 = nameField3.getText().toString().trim();
            passengerName4 = nameField4.getText().toString().trim();
            passengerName5 = nameField5.getText().toString().trim();
            passengerName6 = nameField6.getText().toString().trim();
            guestAge1 = ageField1.getText().toString().trim();
            guestAge2 = ageField2.getText().toString().trim();
            guestAge3 = ageField3.getText().toString().trim();
            guestAge4 = ageField4.getText().toString().trim();
            guestAge5 = ageField5.getText().toString().trim();
            guestAge6 = ageField6.getText().toString().trim();
            guestFatherName1 = fatherNameField1.getText().toString().trim();
            guestFatherName2 = fatherNameField2.getText().toString().trim();
            guestFatherName3 = fatherNameField3.getText().toString().trim();
            guestFatherName4 = fatherNameField4.getText().toString().trim();
            guestFatherName5 = fatherNameField5.getText().toString().trim();
            guestFatherName6 = fatherNameField6.getText().toString().trim();
            guestIdNumber1 = idNumberField1.getText().toString().trim();
            guestIdNumber2 = idNumberField2.getText().toString().trim();
            guestIdNumber3 = idNumberField3.getText().toString().trim();
            guestIdNumber4 = idNumberField4.getText().toString().trim();
            guestIdNumber5 = idNumberField5.getText().toString().trim();
            guestIdNumber6 = idNumberField6.getText().toString().trim();
            // Seat n of the split list goes into record n, matching the slot order that
            // showSeatNumbers used for the labels.
            String[] seatsArr = STRING_SelectedSeatFinal.split(",");
            String buillFirstPassengerDetails = "";
            String builPassengerDetails = "";
            String passengerDetails = "";
            // Each ID number is trimmed, passed through AesEncryptor.encrypt and trimmed again;
            // names, ages, father names and codes go in as plain text.
            AesEncryptor encryptor = new AesEncryptor();
            String selectedIDNameForService = "";
            String secondSelectedIDNameForService = "";
            String thirdselectedIDNameForService = "";
            String fourselectedIDNameForService = "";
            String fiveselectedIDNameForService = "";
            String sixselectedIDNameForService = "";
            if(seatsArr.length == 1){//1 seat
                // getSelectedIdCode returns "0" when its spinner is unset or has no selection, so
                // the category part then reads "0" with no "-0,0" suffix.
                selectedIDNameForService = getSelectedIdCode(categorySpinner1,concessionNames,concessionCodes);

                buillFirstPassengerDetails = passengerName1+","+guestGender1+","+guestAge1+","+seatsArr[0].toString()+","+selectedIDNameForService;
                buillFirstPassengerDetails = buillFirstPassengerDetails+","+guestFatherName1+","+guestHasId1+","+guestIdProofCode1+","+encryptor.encrypt(guestIdNumber1.trim()).trim();
                passengerDetails = buillFirstPassengerDetails;
            }
            else if(seatsArr.length == 2){//2 seats
                selectedIDNameForService = getSelectedIdCode(categorySpinner1,concessionNames,concessionCodes);
                secondSelectedIDNameForService = getSelectedIdCode(categorySpinner2,concessionNames,concessionCodes);

                buillFirstPassengerDetails = passengerName1+","+guestGender1+","+guestAge1+","+seatsArr[0].toString()+","+selectedIDNameForService;
                buillFirstPassengerDetails = buillFirstPassengerDetails+","+guestFatherName1+","+guestHasId1+","+guestIdProofCode1+","+encryptor.encrypt(guestIdNumber1.trim()).trim();

                builPassengerDetails = buillFirstPassengerDetails+"_"+passengerName2+","+guestGender2+","+guestAge2+","+seatsArr[1].toString()+","+secondSelectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName2+","+guestHasId2+","+guestIdProofCode2+","+encryptor.encrypt(guestIdNumber2.trim()).trim();
                passengerDetails = builPassengerDetails;
            }
            else if(seatsArr.length == 3){//3 seats

                selectedIDNameForService = getSelectedIdCode(categorySpinner1,concessionNames,concessionCodes);
                secondSelectedIDNameForService = getSelectedIdCode(categorySpinner2,concessionNames,concessionCodes);
                thirdselectedIDNameForService = getSelectedIdCode(categorySpinner3,concessionNames,concessionCodes);

                buillFirstPassengerDetails = passengerName1+","+guestGender1+","+guestAge1+","+seatsArr[0].toString()+","+selectedIDNameForService;
                buillFirstPassengerDetails = buillFirstPassengerDetails+","+guestFatherName1+","+guestHasId1+","+guestIdProofCode1+","+encryptor.encrypt(guestIdNumber1.trim()).trim();

                builPassengerDetails = buillFirstPassengerDetails+"_"+ passengerName2+","+guestGender2+","+guestAge2+","+seatsArr[1].toString()+","+secondSelectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName2+","+guestHasId2+","+guestIdProofCode2+","+encryptor.encrypt(guestIdNumber2.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName3+","+guestGender3+","+guestAge3+","+seatsArr[2].toString()+","+thirdselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName3+","+guestHasId3+","+guestIdProofCode3+","+encryptor.encrypt(guestIdNumber3.trim()).trim();
                passengerDetails = builPassengerDetails;
            }
            else if(seatsArr.length == 4){//4 seats
                selectedIDNameForService = getSelectedIdCode(categorySpinner1,concessionNames,concessionCodes);
                secondSelectedIDNameForService = getSelectedIdCode(categorySpinner2,concessionNames,concessionCodes);
                thirdselectedIDNameForService = getSelectedIdCode(categorySpinner3,concessionNames,concessionCodes);
                fourselectedIDNameForService = getSelectedIdCode(categorySpinner4,concessionNames,concessionCodes);

                buillFirstPassengerDetails = passengerName1+","+guestGender1+","+guestAge1+","+seatsArr[0].toString()+","+selectedIDNameForService;
                buillFirstPassengerDetails = buillFirstPassengerDetails+","+guestFatherName1+","+guestHasId1+","+guestIdProofCode1+","+encryptor.encrypt(guestIdNumber1.trim()).trim();

                builPassengerDetails = buillFirstPassengerDetails+"_"+ passengerName2+","+guestGender2+","+guestAge2+","+seatsArr[1].toString()+","+secondSelectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName2+","+guestHasId2+","+guestIdProofCode2+","+encryptor.encrypt(guestIdNumber2.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName3+","+guestGender3+","+guestAge3+","+seatsArr[2].toString()+","+thirdselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName3+","+guestHasId3+","+guestIdProofCode3+","+encryptor.encrypt(guestIdNumber3.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName4+","+guestGender4+","+guestAge4+","+seatsArr[3].toString()+","+fourselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName4+","+guestHasId4+","+guestIdProofCode4+","+encryptor.encrypt(guestIdNumber4.trim()).trim();
                passengerDetails = builPassengerDetails;
            }
            else if(seatsArr.length == 5){//5 seats
                selectedIDNameForService = getSelectedIdCode(categorySpinner1,concessionNames,concessionCodes);
                secondSelectedIDNameForService = getSelectedIdCode(categorySpinner2,concessionNames,concessionCodes);
                thirdselectedIDNameForService = getSelectedIdCode(categorySpinner3,concessionNames,concessionCodes);
                fourselectedIDNameForService = getSelectedIdCode(categorySpinner4,concessionNames,concessionCodes);
                fiveselectedIDNameForService = getSelectedIdCode(categorySpinner5,concessionNames,concessionCodes);

                buillFirstPassengerDetails = passengerName1+","+guestGender1+","+guestAge1+","+seatsArr[0].toString()+","+selectedIDNameForService;
                buillFirstPassengerDetails = buillFirstPassengerDetails+","+guestFatherName1+","+guestHasId1+","+guestIdProofCode1+","+encryptor.encrypt(guestIdNumber1.trim()).trim();

                builPassengerDetails = buillFirstPassengerDetails+"_"+ passengerName2+","+guestGender2+","+guestAge2+","+seatsArr[1].toString()+","+secondSelectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName2+","+guestHasId2+","+guestIdProofCode2+","+encryptor.encrypt(guestIdNumber2.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName3+","+guestGender3+","+guestAge3+","+seatsArr[2].toString()+","+thirdselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName3+","+guestHasId3+","+guestIdProofCode3+","+encryptor.encrypt(guestIdNumber3.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName4+","+guestGender4+","+guestAge4+","+seatsArr[3].toString()+","+fourselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName4+","+guestHasId4+","+guestIdProofCode4+","+encryptor.encrypt(guestIdNumber4.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName5+","+guestGender5+","+guestAge5+","+seatsArr[4].toString()+","+fiveselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName5+","+guestHasId5+","+guestIdProofCode5+","+encryptor.encrypt(guestIdNumber5.trim()).trim();

                passengerDetails = builPassengerDetails;
            }
            else{//6 seats
                selectedIDNameForService = getSelectedIdCode(categorySpinner1,concessionNames,concessionCodes);
                secondSelectedIDNameForService = getSelectedIdCode(categorySpinner2,concessionNames,concessionCodes);
                thirdselectedIDNameForService = getSelectedIdCode(categorySpinner3,concessionNames,concessionCodes);
                fourselectedIDNameForService = getSelectedIdCode(categorySpinner4,concessionNames,concessionCodes);
                fiveselectedIDNameForService = getSelectedIdCode(categorySpinner5,concessionNames,concessionCodes);
                sixselectedIDNameForService = getSelectedIdCode(categorySpinner6,concessionNames,concessionCodes);

                buillFirstPassengerDetails = passengerName1+","+guestGender1+","+guestAge1+","+seatsArr[0].toString()+","+selectedIDNameForService;
                buillFirstPassengerDetails = buillFirstPassengerDetails+","+guestFatherName1+","+guestHasId1+","+guestIdProofCode1+","+encryptor.encrypt(guestIdNumber1.trim()).trim();

                builPassengerDetails = buillFirstPassengerDetails+"_"+ passengerName2+","+guestGender2+","+guestAge2+","+seatsArr[1].toString()+","+secondSelectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName2+","+guestHasId2+","+guestIdProofCode2+","+encryptor.encrypt(guestIdNumber2.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName3+","+guestGender3+","+guestAge3+","+seatsArr[2].toString()+","+thirdselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName3+","+guestHasId3+","+guestIdProofCode3+","+encryptor.encrypt(guestIdNumber3.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName4+","+guestGender4+","+guestAge4+","+seatsArr[3].toString()+","+fourselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName4+","+guestHasId4+","+guestIdProofCode4+","+encryptor.encrypt(guestIdNumber4.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName5+","+guestGender5+","+guestAge5+","+seatsArr[4].toString()+","+fiveselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName5+","+guestHasId5+","+guestIdProofCode5+","+encryptor.encrypt(guestIdNumber5.trim()).trim();

                builPassengerDetails = builPassengerDetails+"_"+ passengerName6+","+guestGender6+","+guestAge6+","+seatsArr[5].toString()+","+sixselectedIDNameForService;
                builPassengerDetails = builPassengerDetails+","+guestFatherName6+","+guestHasId6+","+guestIdProofCode6+","+encryptor.encrypt(guestIdNumber6.trim()).trim();
                passengerDetails = builPassengerDetails;
            }

            return passengerDetails;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Non-cancellable message with one Ok button that only closes it; the calling flow has already
     * returned, so the user stays on the form with the entries intact.
     */
    public void showAlert(String titleStr,String messageStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestEntryDetailsActivity.this);
        builder.setTitle(titleStr);
        builder.setMessage(messageStr)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ok starts the dashboard without calling finish, so this activity stays on the back stack;
     * the booking preferences are not cleared here, unlike menu option 1.
     */
    public void showAlertAndGoDashboard(String titleStr,String messageStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestEntryDetailsActivity.this);
        builder.setTitle(titleStr);
        builder.setCancelable(false);
        builder.setMessage(messageStr)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GuestEntryDetailsActivity.this, DashboardSideMenuActivity.class);
                        startActivity(intent);

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used for an expired login; Ok opens the mobile-entry screen and finishes this one, so back
     * does not return to the form.
     */
    public void showAlertAndGoToMobileEntry(String titleStr,String messageStr){
        AlertDialog.Builder builder = new AlertDialog.Builder(GuestEntryDetailsActivity.this);
        builder.setTitle(titleStr);
        builder.setCancelable(false);
        builder.setMessage(messageStr)
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GuestEntryDetailsActivity.this, GuestMobileNoGetActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back first closes an open drawer; otherwise it asks the same question as the dashboard menu
     * item, so a confirmed back clears the booking and goes to the dashboard.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            navigateAfterConfirm(1);
        }

    }

    /**
     * Guest insert request. Replies "0" to "3" end in dashboard alerts, with "2" meaning the seats
     * are already booked; INVALIDPASS and PASSALREADYUSED keep the user on the form to change a
     * pass number. Any other reply of at least 12 characters counts as the ticket number and opens
     * the confirmation screen.
     */
    public void savePassengerDetails(final String serviceCode,final String journeyDate,final String journeyType
            ,final String selectedSeats,final String boardingStation,final String passengerDetails,
                                     final String userDetail,final String mobileIMEI,final String bookingToken){

        String exceptionMsg = getResources().getString(R.string.server_exception_text);
        String sessionTimeoutMsg = getResources().getString(R.string.session_timeout_common);
        String exceptionCommonMsg = getResources().getString(R.string.app_exception_text);
        final String exception_common_text = getResources().getString(R.string.common_exception);
        if (!ConnectionUtil.isNetworkAvailable(appContext)) {
            ConnectionErrorHandler.showConnectionError(appContext);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(GuestEntryDetailsActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            try{
                // Fields are joined with "&&" and TotalFareUp is fixed at 0. The passenger string
                // and user detail are URL-encoded because they hold commas, underscores and
                // possibly "@" or spaces; a comma becomes %2C and "@" becomes %40. The other
                // values go in trimmed but unencoded, and mobileIMEI is neither trimmed nor
                // encoded.
                final String requestBody = "serviceCode="+serviceCode.trim()+"&&journeyDate="+journeyDate.trim()+"&&journeyType="+journeyType.trim()+
                        "&&selectedSeats="+selectedSeats.trim()+"&&boardingStation="+boardingStation.trim()+"&&TotalFareUp=0"+
                        "&&outputString="+URLEncoder.encode(passengerDetails.trim(),"utf-8")+"&&userDetail_IdMobileEmail="+URLEncoder.encode(userDetail.trim(),"utf-8")+"&&mobileIMEI="+mobileIMEI+"&&token="+bookingToken.trim();

                RequestQueue requestQueue = Volley.newRequestQueue(GuestEntryDetailsActivity.this);
                String INSERT_SERVICE_PATH = getResources().getString(R.string.service_path);
                INSERT_SERVICE_PATH = INSERT_SERVICE_PATH + "/insertPassengers";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, INSERT_SERVICE_PATH,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();
                                try{
                                    String corrected = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string " +
                                            "xmlns=\"http://tempuri.org/\">", "").replace("</string>", "");
                                    Log.d("Guest_Entry_ACT_API", "Response in savePassengerDetail > " +corrected);
                                    // A trimmed, case-insensitive match decides each status reply,
                                    // so surrounding whitespace from the service does not matter.
                                    if(corrected.trim().equalsIgnoreCase("0")){
                                        showAlertAndGoDashboard("Sorry",exceptionMsg+".");
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("1")){
                                        showAlertAndGoDashboard("Sorry","Session Timeout.\n"+sessionTimeoutMsg);
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("2")){
                                        showAlertAndGoDashboard("Sorry","Your selected seat(s) already booked. Please try again.");
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("3")){
                                        showAlertAndGoDashboard("Sorry",""+exceptionMsg);
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("INVALIDPASS")){
                                        // These two replies use showAlert instead of the dashboard
                                        // alert, so the form and its entries stay for a corrected
                                        // pass number.
                                        showAlert("Please Check", "Sr. Citizen Pass No. is invalid ");
                                    }
                                    else if(corrected.trim().equalsIgnoreCase("PASSALREADYUSED")){
                                        showAlert("Please Check", "Booking has already been made with same pass no\nPlease try try again with different pass no");
                                    }
                                    else{
                                        // Replies shorter than 12 characters fall to the generic
                                        // alert. The ticket number is passed on untrimmed, exactly
                                        // as received after unwrapping, along with the passenger
                                        // string and the boarding name shown in the field.
                                        if(corrected.trim().length()>=12){
                                            Intent intent = new Intent(GuestEntryDetailsActivity.this, GuestDetailConfirmationActivity.class);
                                            intent.putExtra("STRING_ticketNumber", corrected);
                                            intent.putExtra("STRING_passengersDetail", passengerDetails);
                                            intent.putExtra("STRING_boardingStationName",boardingStationField.getText().toString());
                                            startActivity(intent);
                                        }else{
                                            showAlertAndGoDashboard("Sorry",exception_common_text);
                                        }
                                    }
                                }catch (Throwable t) {
                                    Log.e("My App", "Could not parse malformed JSON: \"" + t + "\"");
                                    showAlertAndGoDashboard("Sorry",exception_common_text);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("VOLLEY", error.toString());
                                progressDialog.dismiss();
                                String message = "";
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    message = "Connection timeout.";
                                } else if (error instanceof AuthFailureError) {
                                    message = "Autorization Failure.";
                                } else if (error instanceof ServerError) {
                                    message = "Server Error";
                                } else if (error instanceof NetworkError) {
                                    message = "Network Error.";
                                }
                                showAlertAndGoDashboard("Sorry",exceptionMsg+ " "+message+" !!");
                            }
                        }
                ) {

                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            showAlertAndGoDashboard("Sorry",exceptionCommonMsg);
                            return null;
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        Map<String, String> headers = new HashMap<String, String>();
                        String credentials = getResources().getString(R.string.credentialService);
                        String auth = "Basic "
                                + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        headers.put("Authorization", auth);
                        return headers;
                    }

                };
                int socketTimeout = 50000;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                stringRequest.setRetryPolicy(policy);

                // Add the realted request to the request queue
                requestQueue.add(stringRequest);
            }catch (Exception e) {
                progressDialog.dismiss();
                Log.d("Guest_Entry_ACT_API", "Exception savePassengerDetail > "+e);
                showAlertAndGoDashboard("Sorry",exceptionMsg+ " !!");
            }

        }//network connection
    }

    /**
     * Registered-user insert request. It differs from savePassengerDetails in its endpoint, in
     * having no network check, no TotalFareUp field and no trimming of values, and in using one
     * message text for every failure; reply handling and the hand-off to the confirmation screen
     * match the guest path.
     */
    public void savePassengerDetailsRegUser(final String serviceCode,final String journeyDate,final String journeyType
            ,final String selectedSeats,final String boardingStation,final String passengerDetails,
                                            final String userDetail,final String mobileIMEI,final String bookingToken){


        final String exception_common_text = getResources().getString(R.string.exception_common_text);

        final ProgressDialog progressDialog = new ProgressDialog(GuestEntryDetailsActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            final String requestBody = "serviceCode="+serviceCode+"&&journeyDate="+journeyDate+"&&journeyType="+journeyType+
                    "&&selectedSeats="+selectedSeats+"&&boardingStation="+boardingStation+
                    "&&outputString="+URLEncoder.encode(passengerDetails,"utf-8")+"&&userDetail_IdMobileEmail="+URLEncoder.encode(userDetail,"utf-8")+ "&&mobileIMEI="+mobileIMEI+
                    "&&token="+bookingToken;
            RequestQueue requestQueue = Volley.newRequestQueue(GuestEntryDetailsActivity.this);
            String SERVICE_PATH =getResources().getString(R.string.service_path);
            SERVICE_PATH=SERVICE_PATH+"/insertPassengersRegUser";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVICE_PATH,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            try{
                                String corrected = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string " +
                                        "xmlns=\"http://tempuri.org/\">", "").replace("</string>", "");
                                Log.d("Response is: ", corrected);
                                Log.d("Guest_Entry_ACT_API", "Response in savePassengerDetailReg > " +corrected);
                                if(corrected.trim().equalsIgnoreCase("0")){
                                    showAlertAndGoDashboard("Sorry",exception_common_text);
                                }
                                else if(corrected.trim().equalsIgnoreCase("1")){
                                    showAlertAndGoDashboard("Sorry","Session Timeout.\n"+exception_common_text);
                                }
                                else if(corrected.trim().equalsIgnoreCase("2")){
                                    showAlertAndGoDashboard("Sorry","Your selected seat(s) already booked. Please try again.");
                                }
                                else if(corrected.trim().equalsIgnoreCase("3")){
                                    showAlertAndGoDashboard("Sorry",""+exception_common_text);
                                }
                                else if(corrected.trim().equalsIgnoreCase("INVALIDPASS")){
                                    showAlert("Please Check", "Sr. Citizen Pass No. is invalid ");
                                }
                                else if(corrected.trim().equalsIgnoreCase("PASSALREADYUSED")){
                                    showAlert("Please Check", "Booking has already been made with same pass no\nPlease try try again with different pass no");
                                }
                                else{
                                    if(corrected.trim().length()>=12){

                                        Intent intent = new Intent(GuestEntryDetailsActivity.this, GuestDetailConfirmationActivity.class);
                                        intent.putExtra("STRING_ticketNumber", corrected);
                                        intent.putExtra("STRING_passengersDetail", passengerDetails);
                                        intent.putExtra("STRING_boardingStationName",boardingStationField.getText().toString());
                                        startActivity(intent);
                                    }else{
                                        showAlertAndGoDashboard("Sorry",exception_common_text);
                                    }
                                }
                            }catch(Throwable t){
                                Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                showAlertAndGoDashboard("Sorry",exception_common_text);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VOLLEY", error.toString());
                            progressDialog.dismiss();
                            String message = "";
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                message = "Connection timeout.";
                            } else if (error instanceof AuthFailureError) {
                                message = "Autorization Failure.";
                            } else if (error instanceof ServerError) {
                                message = "Server Error";
                            } else if (error instanceof NetworkError) {
                                message = "Network Error.";
                            }
                            showAlertAndGoDashboard("Sorry",exception_common_text);
                        }
                    }
            ) {

                @Override
                public byte[] getBody() {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        showAlertAndGoDashboard("Sorry",exception_common_text);
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();
                    String credentials = getResources().getString(R.string.credentialService);
                    String auth = "Basic "
                            + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                }

            };
            int socketTimeout = 50000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
            stringRequest.setRetryPolicy(policy);
            // Add the realted request to the request queue
            requestQueue.add(stringRequest);
        }catch(Throwable t) {
            progressDialog.dismiss();
            t.printStackTrace();
            showAlertAndGoDashboard("Sorry", exception_common_text);
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                .matches();
    }

    /**
     * Characters blocked in pass-number fields; the "\\-" in the Java text puts both a backslash
     * and a hyphen in the list, and "\"" adds a double quote.
     */
    private String specialChars = "`~!@#$%^&*()_+=[]{};:',.?\"\\-";
    /**
     * Returning "" drops the inserted text and null keeps it. The whole inserted chunk is tested
     * as one substring of specialChars, so typing "@" is dropped, typing "a" is kept, and "!@" is
     * dropped because it appears in that order. A deletion has an empty source, which every string
     * contains, so "" is returned and the deletion proceeds.
     */
    private InputFilter specialCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (source != null && specialChars.contains(("" + source))) {
                return "";
            }

            return null;
        }
    };

    /**
     * Checks slots in order and stops at the first failure, showing its message under "For Seat "
     * plus that slot's seat, and returns true only when every checked slot gives "OK". The slot
     * count comes from the gender-wise extra, six or more using the last branch, so it and the
     * seat string must list the same seats in the same order.
     */
    public boolean validatePassengers(String STRING_SelectedSeatFinal, String finalSeatSelectionGenderwise){
        String validatedOutPut = "";
        String[] seatsArr = STRING_SelectedSeatFinal.split(",");
        String[] seatsArrGender = finalSeatSelectionGenderwise.split(",");

        if(seatsArrGender.length == 1){//1 seats
            //1 seat
            validatedOutPut = validatePassenger(nameField1,fatherNameField1,idNumberField1,ageField1,guestIdProofIndex1,guestIdNumber1);
            if(validatedOutPut.equalsIgnoreCase("OK")){
            }
            else{
                showAlert("For Seat "+seatsArr[0].toString(), validatedOutPut);
                return false;
            }
        }
        else if(seatsArrGender.length == 2){//2 seats
            //1 seat
            validatedOutPut = validatePassenger(nameField1,fatherNameField1,idNumberField1,ageField1,guestIdProofIndex1,guestIdNumber1);
            if(validatedOutPut.equalsIgnoreCase("OK")){
                //2 Seat

                validatedOutPut = validatePassenger(nameField2,fatherNameField2,idNumberField2,ageField2,guestIdProofCode2,guestIdNumber2);
                if(validatedOutPut.equalsIgnoreCase("OK")){
                }
                else{
                    showAlert("For Seat "+seatsArr[1].toString(), validatedOutPut);
                    return false;
                }

            }
            else{
                showAlert("For Seat "+seatsArr[0].toString(), validatedOutPut);
                return false;
            }
        }
        else if(seatsArrGender.length == 3){//3 seats

            validatedOutPut = validatePassenger(nameField1,fatherNameField1,idNumberField1,ageField1,guestIdProofIndex1,guestIdNumber1);
            if(validatedOutPut.equalsIgnoreCase("OK")){

                validatedOutPut = validatePassenger(nameField2,fatherNameField2,idNumberField2,ageField2,guestIdProofCode2,guestIdNumber2);
                if(validatedOutPut.equalsIgnoreCase("OK")){
                    //3 seat
                    validatedOutPut = validatePassenger(nameField3,fatherNameField3,idNumberField3,ageField3,guestIdProofCode3,guestIdNumber3);
                    if(validatedOutPut.equalsIgnoreCase("OK")){
                    }
                    else{
                        showAlert("For Seat "+seatsArr[2].toString(), validatedOutPut);
                        return false;
                    }
                }
                else{
                    showAlert("For Seat "+seatsArr[1].toString(), validatedOutPut);
                    return false;
                }

            }
            else{
                showAlert("For Seat "+seatsArr[0].toString(), validatedOutPut);
                return false;
            }
        }
        else if(seatsArrGender.length == 4){//4 seats
            //1 seat
            validatedOutPut = validatePassenger(nameField1,fatherNameField1,idNumberField1,ageField1,guestIdProofIndex1,guestIdNumber1);
            if(validatedOutPut.equalsIgnoreCase("OK")){
                //2 Seat
                validatedOutPut = validatePassenger(nameField2,fatherNameField2,idNumberField2,ageField2,guestIdProofCode2,guestIdNumber2);
                if(validatedOutPut.equalsIgnoreCase("OK")){
                    //3 seat
                    validatedOutPut = validatePassenger(nameField3,fatherNameField3,idNumberField3,ageField3,guestIdProofCode3,guestIdNumber3);
                    if(validatedOutPut.equalsIgnoreCase("OK")){
                        //4 seat
                        validatedOutPut = validatePassenger(nameField4,fatherNameField4,idNumberField4,ageField4,guestIdProofCode4,guestIdNumber4);
                        if(validatedOutPut.equalsIgnoreCase("OK")){
                        }
                        else{
                            showAlert("For Seat "+seatsArr[3].toString(), validatedOutPut);
                            return false;
                        }
                    }
                    else{
                        showAlert("For Seat "+seatsArr[2].toString(), validatedOutPut);
                        return false;
                    }
                }
                else{
                    showAlert("For Seat "+seatsArr[1].toString(), validatedOutPut);
                    return false;
                }

            }
            else{
                showAlert("For Seat "+seatsArr[0].toString(), validatedOutPut);
                return false;
            }
        }
        else{
            if(seatsArrGender.length == 5){//5 seats
                //1 seat
                validatedOutPut = validatePassenger(nameField1,fatherNameField1,idNumberField1,ageField1,guestIdProofIndex1,guestIdNumber1);
                if(validatedOutPut.equalsIgnoreCase("OK")){
                    //2 Seat
                    validatedOutPut = validatePassenger(nameField2,fatherNameField2,idNumberField2,ageField2,guestIdProofCode2,guestIdNumber2);
                    if(validatedOutPut.equalsIgnoreCase("OK")){
                        //3 seat
                        validatedOutPut = validatePassenger(nameField3,fatherNameField3,idNumberField3,ageField3,guestIdProofCode3,guestIdNumber3);
                        if(validatedOutPut.equalsIgnoreCase("OK")){
                            //4 seat
                            validatedOutPut = validatePassenger(nameField4,fatherNameField4,idNumberField4,ageField4,guestIdProofCode4,guestIdNumber4);
                            if(validatedOutPut.equalsIgnoreCase("OK")){
                                //5 seat
                                validatedOutPut = validatePassenger(nameField5,fatherNameField5,idNumberField5,ageField5,guestIdProofCode5,guestIdNumber5);
                                if(validatedOutPut.equalsIgnoreCase("OK")){
                                }
                                else{
                                    showAlert("For Seat "+seatsArr[4].toString(), validatedOutPut);
                                    return false;
                                }
                            }
                            else{
                                showAlert("For Seat "+seatsArr[3].toString(), validatedOutPut);
                                return false;
                            }
                        }
                        else{
                            showAlert("For Seat "+seatsArr[2].toString(), validatedOutPut);
                            return false;
                        }
                    }
                    else{
                        showAlert("For Seat "+seatsArr[1].toString(), validatedOutPut);
                        return false;
                    }

                }
                else{
                    showAlert("For Seat "+seatsArr[0].toString(), validatedOutPut);
                    return false;
                }
            }
            else {//6 seats
                //1 seat
                validatedOutPut = validatePassenger(nameField1,fatherNameField1,idNumberField1,ageField1,guestIdProofIndex1,guestIdNumber1);
                if(validatedOutPut.equalsIgnoreCase("OK")){
                    //2 Seat
                    validatedOutPut = validatePassenger(nameField2,fatherNameField2,idNumberField2,ageField2,guestIdProofCode2,guestIdNumber2);
                    if(validatedOutPut.equalsIgnoreCase("OK")){
                        //3 seat
                        validatedOutPut = validatePassenger(nameField3,fatherNameField3,idNumberField3,ageField3,guestIdProofCode3,guestIdNumber3);
                        if(validatedOutPut.equalsIgnoreCase("OK")){
                            //4 seat
                            validatedOutPut = validatePassenger(nameField4,fatherNameField4,idNumberField4,ageField4,guestIdProofCode4,guestIdNumber4);
                            if(validatedOutPut.equalsIgnoreCase("OK")){
                                //5 seat
                                validatedOutPut = validatePassenger(nameField5,fatherNameField5,idNumberField5,ageField5,guestIdProofCode5,guestIdNumber5);
                                if(validatedOutPut.equalsIgnoreCase("OK")){
                                    //6 seat
                                    validatedOutPut = validatePassenger(nameField6,fatherNameField6,idNumberField6,ageField6,guestIdProofCode6,guestIdNumber6);
                                    if(validatedOutPut.equalsIgnoreCase("OK")){
                                    }
                                    else{
                                        showAlert("For Seat "+seatsArr[5].toString(), validatedOutPut);
                                        return false;
                                    }
                                }
                                else{
                                    showAlert("For Seat "+seatsArr[4].toString(), validatedOutPut);
                                    return false;
                                }
                            }
                            else{
                                showAlert("For Seat "+seatsArr[3].toString(), validatedOutPut);
                                return false;
                            }
                        }
                        else{
                            showAlert("For Seat "+seatsArr[2].toString(), validatedOutPut);
                            return false;
                        }
                    }
                    else{
                        showAlert("For Seat "+seatsArr[1].toString(), validatedOutPut);
                        return false;
                    }

                }
                else{
                    showAlert("For Seat "+seatsArr[0].toString(), validatedOutPut);
                    return false;
                }
            }

        }//Else seat length
        return true;
    }

    /**
     * Returns "OK" or the message of the first failed rule, tested in this order: name 3 to 45
     * characters, name letters and spaces only, age 6 to 99, father name 3 to 45, father name
     * letters and spaces only, a proof chosen, ID number 5 to 25 characters. The ID-available
     * choice is not consulted, so every shown passenger needs an ID type and number.
     */
    public String validatePassenger(EditText namefield, EditText fatherfield, EditText idfield, EditText agefield, String idProof,String idNumber){
        String result = "";
        try {
            // Only ASCII letters and whitespace match, so digits and accented letters also get the
            // special-characters message.
            String namePatternStr = "[a-zA-Z\\s]*";
            String name = namefield.getText().toString().trim();
            String fathername = fatherfield.getText().toString().trim();
            String idno = idfield.getText().toString().trim();
            Pattern nameCheck = Pattern.compile(namePatternStr);
            Matcher matcher = nameCheck.matcher(name);
            Matcher fatherNameMatcher = nameCheck.matcher(fathername);
            String ageText = agefield.getText().toString().trim();
            // An empty age stays 0 and fails the range, "5" fails and "6" passes; non-numeric or
            // overflowing text throws and yields "Please enter valid values.".
            int age = 0;
            if (ageText.length() > 0) {
                age = Integer.parseInt(ageText);
            }
            // Length is tested on the trimmed name before the pattern, so a two-letter name gets
            // the length message even if its characters are valid.
            if (name.length() >= 3 && name.length() <= 45) {
                if (matcher.matches()) {
                    if (age >= 6 && age <= 99) {
                        if (fathername.length() >= 3 && fathername.length() <= 45) {
                            if (fatherNameMatcher.matches()) {
                                if (idProof.equalsIgnoreCase("0") || idProof.equalsIgnoreCase("") || idProof.equalsIgnoreCase("null")) {
                                    result = "Please Select Any ID Proof.";
                                } else {
                                    if (idno.length() >= 5 && idno.length() <= 25) {
                                        result = "OK";
                                    } else {
                                        result = "ID Proof Number length must be between 5 to 25 characters.";
                                    }
                                }
                            } else {
                                result = "Special characters are not allowed in Passenger's Father name.";
                            }
                        } else {
                            result = "Passenger's Father name length must be between 3 to 45 characters.";
                        }
                    } else {
                        result = "Passenger age must be between 6 to 99 years.";
                    }
                } else {
                    result = "Special characters are not allowed in Passenger name.";
                }
            } else {
                result = "Passenger name length must be between 3 to 45 characters.";
            }

        }catch(Exception e){
            result = "Please enter valid values.";
        }
        return result;
    }

    /**
     * For each of the six slots whose category spinner shows the text "Sr. Citizen", requires a
     * non-empty pass number that no earlier such slot used, and stops at the first problem with an
     * alert and false. All six spinners are read even for hidden slots, and the match is on the
     * shown name, not the code; an unset spinner throws to the caller's catch.
     */
    public boolean validateSeniorCitizenPassNos(){
        boolean result = true;

        String pass1 = scPassNoField1.getText().toString();
        String pass2 = scPassNoField2.getText().toString();
        String pass3 = scPassNoField3.getText().toString();
        String pass4 = scPassNoField4.getText().toString();
        String pass5 = scPassNoField5.getText().toString();
        String pass6 = scPassNoField6.getText().toString();
        String cat1 = categorySpinner1.getSelectedItem().toString();
        String cat2 = categorySpinner2.getSelectedItem().toString();
        String cat3 = categorySpinner3.getSelectedItem().toString();
        String cat4 = categorySpinner4.getSelectedItem().toString();
        String cat5 = categorySpinner5.getSelectedItem().toString();
        String cat6 = categorySpinner6.getSelectedItem().toString();

        // Used-number slots start as "0", so an entered pass number "0" is reported as used by
        // multiple passengers. Arrays.asList wraps this same array, so each new list view sees the
        // numbers already stored.
        String[] arrayP = {"0","0","0","0","0","0"};
        List<String> list;

        if(cat1.equalsIgnoreCase("Sr. Citizen")) {
            if (pass1.length()<1) {
                // Pass numbers are not trimmed and contains compares with equals, so " 123" and
                // "123", or "ab" and "AB", count as different numbers.
                showAlert("For "+passengerName1, "You select Sr. Citizen\nPlease enter valid Pass No.");
                return false;
            }
            else{
                list = Arrays.asList(arrayP);
                if (list.contains(pass1)) {
                    showAlert("Sr. Citizen Pass No.","Check Pass No.\nSame Pass No. used for multiple passengers");
                    return false;
                }
                else{
                    arrayP[0] = pass1;
                }
            }
        }
        if(cat2.equalsIgnoreCase("Sr. Citizen")) {
            if (pass2.length()<1) {
                showAlert("For "+passengerName2, "You select Sr. Citizen\nPlease enter valid Pass No.");
                return false;
            }
            else{
                list = Arrays.asList(arrayP);
                if (list.contains(pass2)) {
                    showAlert("Sr. Citizen Pass No.","Check Pass No.\nSame Pass No. used for multiple passengers");
                    return false;
                }
                else{
                    arrayP[1] = pass2;
                }

            }
        }
        if(cat3.equalsIgnoreCase("Sr. Citizen")) {
            if (pass3.length()<1) {
                showAlert("For "+passengerName3, "You select Sr. Citizen\nPlease enter valid Pass No.");
                return false;
            }
            else{
                list = Arrays.asList(arrayP);
                if (list.contains(pass3)) {
                    showAlert("Sr. Citizen Pass No.","Check Pass No.\nSame Pass No. used for multiple passengers");
                    return false;
                }
                else{
                    arrayP[2] = pass3;
                }
            }
        }
        if(cat4.equalsIgnoreCase("Sr. Citizen")) {
            if (pass4.length()<1) {
                showAlert("For "+passengerName4, "You select Sr. Citizen\nPlease enter valid Pass No.");
                return false;
            }
            else{
                list = Arrays.asList(arrayP);
                if (list.contains(pass4)) {
                    showAlert("Sr. Citizen Pass No.","Check Pass No.\nSame Pass No. used for multiple passengers");
                    return false;
                }
                else{
                    arrayP[3] = pass4;
                }
            }
        }
        if(cat5.equalsIgnoreCase("Sr. Citizen")) {
            if (pass5.length()<1) {
                showAlert("For "+passengerName5, "You select Sr. Citizen\nPlease enter valid Pass No.");
                return false;
            }
            else{
                list = Arrays.asList(arrayP);
                if (list.contains(pass5)) {
                    showAlert("Sr. Citizen Pass No.","Check Pass No.\nSame Pass No. used for multiple passengers");
                    return false;
                }
                else{
                    arrayP[4] = pass5;
                }
            }
        }
        if(cat6.equalsIgnoreCase("Sr. Citizen")) {
            if (pass6.length()<1) {
                showAlert("For "+passengerName6, "You select Sr. Citizen\nPlease enter valid Pass No.");
                return false;
            }
            else{
                list = Arrays.asList(arrayP);
                if (list.contains(pass6)) {
                    showAlert("Sr. Citizen Pass No.","Check Pass No.\nSame Pass No. used for multiple passengers");
                    return false;
                }
                else{
                    arrayP[5] = pass6;
                }
            }
        }

        return result;
    }

    /**
     * Presets each shown passenger's gender group from the gender-wise extra, entry n for slot n;
     * one to five entries use the matching branch and six or more use the last. Because the
     * listeners are already attached, each preset also fills guestGenderN.
     */
    public void setGenderSelections(String finalSeatSelectionGenderwise){
        String[] seatsArr = finalSeatSelectionGenderwise.split(",");
        if(seatsArr.length == 1){//1 seats
            selectGenderRadio(genderGroup1,seatsArr[0]);
        }
        else if(seatsArr.length == 2){//2 seats
            selectGenderRadio(genderGroup1,seatsArr[0].toString());
            selectGenderRadio(genderGroup2,seatsArr[1].toString());
        }
        else if(seatsArr.length == 3){//3 seats
            selectGenderRadio(genderGroup1,seatsArr[0].toString());
            selectGenderRadio(genderGroup2,seatsArr[1].toString());
            selectGenderRadio(genderGroup3,seatsArr[2].toString());
        }
        else if(seatsArr.length == 4){//4 seats
            selectGenderRadio(genderGroup1,seatsArr[0].toString());
            selectGenderRadio(genderGroup2,seatsArr[1].toString());
            selectGenderRadio(genderGroup3,seatsArr[2].toString());
            selectGenderRadio(genderGroup4,seatsArr[3].toString());
        }
        else if(seatsArr.length == 5){//5 seats
            selectGenderRadio(genderGroup1,seatsArr[0].toString());
            selectGenderRadio(genderGroup2,seatsArr[1].toString());
            selectGenderRadio(genderGroup3,seatsArr[2].toString());
            selectGenderRadio(genderGroup4,seatsArr[3].toString());
            selectGenderRadio(genderGroup5,seatsArr[4].toString());
        }
        else{//6 seats
            selectGenderRadio(genderGroup1,seatsArr[0].toString());
            selectGenderRadio(genderGroup2,seatsArr[1].toString());
            selectGenderRadio(genderGroup3,seatsArr[2].toString());
            selectGenderRadio(genderGroup4,seatsArr[3].toString());
            selectGenderRadio(genderGroup5,seatsArr[4].toString());
            selectGenderRadio(genderGroup6,seatsArr[5].toString());
        }
    }

    /**
     * Applies selectGenderRadio to the ID-available groups; with the all-"A" string from onCreate
     * each shown passenger starts on Yes, which sets guestHasIdN to "Y", and can still switch to
     * No.
     */
    public void setIdAvailableSelections(String finalSeatSelectionGenderwise){
        String[] seatsArr = finalSeatSelectionGenderwise.split(",");
        if(seatsArr.length == 1){//1 seats
            selectGenderRadio(idAvailableGroup1,seatsArr[0]);
        }
        else if(seatsArr.length == 2){//2 seats
            selectGenderRadio(idAvailableGroup1,seatsArr[0].toString());
            selectGenderRadio(idAvailableGroup2,seatsArr[1].toString());
        }
        else if(seatsArr.length == 3){//3 seats
            selectGenderRadio(idAvailableGroup1,seatsArr[0].toString());
            selectGenderRadio(idAvailableGroup2,seatsArr[1].toString());
            selectGenderRadio(idAvailableGroup3,seatsArr[2].toString());
        }
        else if(seatsArr.length == 4){//4 seats
            selectGenderRadio(idAvailableGroup1,seatsArr[0].toString());
            selectGenderRadio(idAvailableGroup2,seatsArr[1].toString());
            selectGenderRadio(idAvailableGroup3,seatsArr[2].toString());
            selectGenderRadio(idAvailableGroup4,seatsArr[3].toString());
        }
        else if(seatsArr.length == 5){//5 seats
            selectGenderRadio(idAvailableGroup1,seatsArr[0].toString());
            selectGenderRadio(idAvailableGroup2,seatsArr[1].toString());
            selectGenderRadio(idAvailableGroup3,seatsArr[2].toString());
            selectGenderRadio(idAvailableGroup4,seatsArr[3].toString());
            selectGenderRadio(idAvailableGroup5,seatsArr[4].toString());
        }
        else{//6 seats
            selectGenderRadio(idAvailableGroup1,seatsArr[0].toString());
            selectGenderRadio(idAvailableGroup2,seatsArr[1].toString());
            selectGenderRadio(idAvailableGroup3,seatsArr[2].toString());
            selectGenderRadio(idAvailableGroup4,seatsArr[3].toString());
            selectGenderRadio(idAvailableGroup5,seatsArr[4].toString());
            selectGenderRadio(idAvailableGroup6,seatsArr[5].toString());
        }
    }

    /**
     * Child 1 of the group is the "male"/"yes" choice and child 2 is the "female" choice, so the
     * group's layout order matters. "F" checks child 2 and "M" checks child 1, and both lock the
     * choice by disabling those two children. Any other value checks child 1 and leaves both
     * children enabled. The same method presets the ID-available groups, which are handed "A" for
     * every seat.
     */
    public void selectGenderRadio(RadioGroup radioGroup,String gender){
        if(gender.equalsIgnoreCase("F")){
            radioGroup.check(radioGroup.getChildAt(2).getId());
            radioGroup.getChildAt(1).setEnabled(false);
            radioGroup.getChildAt(2).setEnabled(false);
        }
        else if(gender.equalsIgnoreCase("M")){
            radioGroup.check(radioGroup.getChildAt(1).getId());
            radioGroup.getChildAt(1).setEnabled(false);
            radioGroup.getChildAt(2).setEnabled(false);
        }
        else{
            radioGroup.check(radioGroup.getChildAt(1).getId());
            radioGroup.getChildAt(1).setEnabled(true);
            radioGroup.getChildAt(2).setEnabled(true);
        }
    }

    /**
     * Maps the spinner's shown name to the code at the same index in codes and appends "-0,0";
     * e.g. a name at index 2 whose code is "5" gives "5-0,0". Any failure, such as an unset
     * spinner, no selection or a name not in names (index -1), returns "0".
     */
    public String getSelectedIdCode(Spinner spinner,ArrayList<String> names,ArrayList<String> codes){
        String selectedSpinnerValue ="";
        try{
            selectedSpinnerValue = spinner.getSelectedItem().toString();
            int spinnerSelectedIndex = names.indexOf(selectedSpinnerValue);
            String spinnerSelectedID = String.valueOf(codes.get(spinnerSelectedIndex));
            Log.d("spinnerSelectedID","spinnerValue > "+selectedSpinnerValue+"index > "+spinnerSelectedIndex+" spinnerSelectedID > "+spinnerSelectedID);
            return spinnerSelectedID+"-0,0";
        }catch (Exception e){
            return "0";
        }
    }
}
