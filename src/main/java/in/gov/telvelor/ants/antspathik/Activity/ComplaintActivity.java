/*
 * Runs the screen where a logged-in user files a complaint that carries a ticket number or a bus
 * number, up to two photos and a remark. onCreate checks the stored user id, asks for permissions,
 * creates the local mGrievanceCategory table, fetches category rows from the web service into it
 * and starts a five-minute countdown; when the countdown expires the user is sent back to the
 * dashboard. The two picker dialogs read distinct rows from that table and set the shared
 * categoryId and subCategoryId, which hold "0" until a choice is made. Submit validates those
 * choices, encodes any kept photos and hands twelve strings to a background task, and the reply
 * decides the closing dialog.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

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

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.util.ConnectionErrorHandler;
import in.gov.telvelor.ants.antspathik.util.GrievanceSoapClient;
import in.gov.telvelor.ants.antspathik.util.SessionHelper;
import in.gov.telvelor.ants.antspathik.util.Sha1Hasher;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drawer item clicks come back to this activity itself. The fields below hold the form views, the
 * photo state, the open database and the timer, and the listeners set up in onCreate all share
 * them.
 */
public class ComplaintActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    LinearLayout ticketNumberLayout, busNoLayout;
    Context appContext;
    /**
     * Thumbnail bitmaps filled by onActivityResult for request codes 1 and 2 and read only by the
     * submit handler.
     */
    private Bitmap photo1Bitmap, photo2Bitmap;
    EditText categoryInput, subCategoryInput, busNoInput, remarkInput, ticketNoInput;
    /**
     * Opened in onCreate and closed in onDestroy. It stays null when the login check in onCreate
     * fails, which is why onDestroy tests it.
     */
    SQLiteDatabase database;
    Button submitButton;
    TextView timerText;
    /**
     * The single five-minute timer, started at the end of onCreate. The paths that leave the
     * screen on purpose cancel it, so its finish dialog does not appear over a screen the user has
     * already left.
     */
    CountDownTimer countDownTimer;
    /**
     * Integer flags: 1 means the matching bitmap is shown and will be encoded on submit; 0 means
     * the slot is empty or was removed.
     */
    int photo1Taken = 0, photo2Taken = 0;
    /**
     * The "0" defaults are replaced in onCreate, and again on submit, by whatever
     * SharedPreferencesLocation holds. That value is null when nothing was ever stored there.
     */
    String imagePath1, imagePath2, latitude = "0", longitude = "0";
    /**
     * Both ids hold "0" until a dialog choice is made. Validation parses them with Integer.valueOf
     * and treats any value below 1 as not chosen.
     */
    private String categoryId;
    private String subCategoryId;
    SessionHelper session;
    ImageView pic1View, pic2View, pic1PreviewView, pic2PreviewView;
    ImageButton removePic1Button, removePic2Button;
    static String subCategoryNames[], subCategoryIds[];
    TelephonyManager telephonyManager;

    /**
     * Compresses the bitmap to JPEG at quality 70 and Base64-encodes it with DEFAULT flags, which
     * break the text into lines. Any exception, such as one from a null bitmap, yields null
     * instead of a string, and the caller passes that null on to the upload as it is.
     */
    private String encodeBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] byteArray = baos.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK opens this app's system
     * details page and then finishes the activity, so the half-filled form is lost.
     */
    private void showSettingsPermissionDialog(Context context, String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:in.gov.telvelor.ants.antspathik"));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }
    /**
     * Counts down 300000 ms (five minutes) with one tick per second. Each tick builds an mm:ss
     * string: the minutes are total minutes minus whole hours, and the seconds are total seconds
     * minus whole minutes. For 125000 ms remaining that gives 2 minutes and 125 - 120 = 5 seconds,
     * shown as 02:05. Ticks write to timerText, so that view must be bound before this starts.
     */
    private void startCountDown() {
        countDownTimer = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {

                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                timerText.setText("You have only " + hms + " Minute(s) to complete this complaint");
            }

            // Runs only if nothing cancelled the timer. The timeout dialog then forces the user
            // back to the dashboard.
            public void onFinish() {
                showSessionTimeoutDialog();
            }
        }.start();
    }

    /**
     * Returns false without asking when Android says a rationale should be shown, which means the
     * user refused before. Otherwise it requests CAMERA with code 1 and returns true. True
     * therefore means "asked or already granted", not "granted", so callers check the permission
     * again before opening the camera. Permission code 1 arrives in onRequestPermissionsResult, so
     * it never mixes with activity result code 1.
     */
    public boolean requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(ComplaintActivity.this, Manifest.permission.CAMERA)) {
            Toast.makeText(ComplaintActivity.this, "CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();
            return false;
        } else {
            ActivityCompat.requestPermissions(ComplaintActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
            return true;
        }
    }

    /**
     * Yes hands the logout to SessionHelper and finishes this screen, whose onDestroy then stops
     * the timer. No only closes the dialog.
     */
    public void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintActivity.this);
        builder.setMessage("Are you sure, you want to logout?\nYou will be returned to the login screen.");
        builder.setPositiveButton("Yes! Logout Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                SessionHelper.logout(appContext);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });


        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * A one-button notice used for server and parse errors. It is not cancelable, so the user must
     * press Ok.
     */
    public void showMessage(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message...!");
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Yes finishes this activity and moves the whole task to the background, instead of returning
     * to the previous screen.
     */
    public void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_confirm_text);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                finish();
                moveTaskToBack(true);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the countdown ends. It cannot be dismissed, so OK is the only path: it opens the
     * dashboard and finishes this screen, discarding any half-filled form.
     */
    public void showSessionTimeoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Session Timeout.\nPlease try again.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                Intent intent = new Intent(ComplaintActivity.this, DashboardSideMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });


         final AlertDialog alert = builder.create();
         alert.show();
    }

    /**
     * Used by the back button. Continue has an empty handler, so the dialog just closes and the
     * timer keeps running. Cancel it stops the timer and opens the dashboard; this method does not
     * finish the activity.
     */
    public void showConfirmDialog(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
            }
        });
        builder.setNegativeButton("Cancel it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                countDownTimer.cancel();
                Intent intent = new Intent(ComplaintActivity.this,
                        DashboardSideMenuActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it asks with request code
     * 99 and returns false; when Android reports that a rationale is due, it first shows an
     * explanatory dialog. The answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(ComplaintActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ComplaintActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(ComplaintActivity.this)
                        .setTitle("Location Permission")
                        .setMessage("Allow Location Permission for your complaint")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(
                                        ComplaintActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        99);
                            }
                        }).create().show();
            } else {
                // With no rationale due, the request goes straight to the system prompt with the
                // same code 99.
                ActivityCompat.requestPermissions(ComplaintActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            return false;
        }
        return true;
    }

    /**
     * Fetches the category and subcategory list and stores it in mGrievanceCategory for the picker
     * dialogs. When offline, it only shows the connection error. Otherwise a progress dialog
     * blocks the screen until Volley delivers the reply or the error. Both arrive on the main
     * thread, so they can show dialogs directly.
     */
    public void loadGrievanceTypes(String token) {

        // These strings are read up front into finals so the anonymous listeners below can use
        // them.
        final String serverExceptionText = getResources().getString(R.string.server_exception_text);
        final String sessionTimeoutText = getResources().getString(R.string.session_timeout_common);
        final String appExceptionText = getResources().getString(R.string.app_exception_text);
        final String commonExceptionText = getResources().getString(R.string.common_exception);

        if (!in.gov.telvelor.ants.antspathik.model.ConnectionUtil.isNetworkAvailable(appContext)) {
            ConnectionErrorHandler.showConnectionError(appContext);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // The dialog is not cancelable, so the form cannot be used until the request ends.
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            try {
                // StringRequest labels its body as form-encoded by default, so the server receives
                // a single token field.
                final String requestBody = "token=" + (token.trim());

                RequestQueue queue = Volley.newRequestQueue(this);

                String serviceUrl = getResources().getString(R.string.service_path);
                String requestUrl = serviceUrl + "/GetGrievanceType";
                Request<String> request = new StringRequest(Request.Method.POST, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Dismissed first so that every branch below, including the catch,
                                // leaves the screen usable.
                                progressDialog.dismiss();
                                try {
                                    // Strip the SOAP XML wrapper around the payload
                                    String responseText = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                                            "<string xmlns=\"http://tempuri.org/\">", "");
                                    responseText = responseText.replace("</string>", "");
                                    Log.d("Complain_API", "Response in  getGrievanceType >" + responseText);
                                    // After stripping, the body is either a status code or a JSON
                                    // array. "0" means a server-side failure, "1" an expired
                                    // session and NOGRIEVANCE an empty list. Anything else must
                                    // parse as JSON, or the catch below reports it.
                                    if (responseText.equalsIgnoreCase("0")) {
                                        showMessage("Sorry\n" + serverExceptionText + ".");
                                    } else if (responseText.equalsIgnoreCase("1")) {
                                        showMessage("Session Timeout.\n"
                                                + sessionTimeoutText + "..");
                                    } else if (responseText
                                            .equalsIgnoreCase("NOGRIEVANCE")) {
                                        showMessage("Issue list is not available.\n" + commonExceptionText);
                                    } else {
                                        // Each element is one subcategory row that also carries
                                        // its parent category's id and name. A missing key throws
                                        // JSONException, which ends the loop in the catch.
                                        JSONArray subCategoryRows = new JSONArray(responseText);

                                        // An empty array gets the same message as NOGRIEVANCE.
                                        if (subCategoryRows.length() < 1) {
                                            showMessage("Issue list is not available." + '\n'
                                                    + commonExceptionText + ".");
                                        } else {
                                            Map<String, String> categoryNameById = new HashMap<String, String>();
                                            List<String> categoryIdList = new ArrayList<String>();
                                            List<String> categoryList = new ArrayList<String>();

                                            String[] categoryNames = new String[subCategoryRows.length()];
                                            String[] categoryIds = new String[subCategoryRows.length()];
                                            String[] subCategoryNameArray = new String[subCategoryRows.length()];
                                            String[] subCategoryIdArray = new String[subCategoryRows.length()];
                                            for (int i = 0; i < subCategoryRows.length(); i++) {
                                                JSONObject jSubCategory = subCategoryRows.getJSONObject(i);
                                                String subCategoryId = jSubCategory.getString("SUBCATEGORYID");
                                                String subCategoryName = jSubCategory.getString("SUBCATEGORYNAME");
                                                String categoryId = jSubCategory.getString("CATEGORYID");
                                                String categoryName = jSubCategory.getString("CATEGORYNAME");

                                                // The argument order matches the column order of the
                                                // CREATE TABLE in onCreate. Rows are appended on
                                                // every load without clearing the table, which is
                                                // why the pickers use select distinct to collapse
                                                // repeats. Rows written before a parse failure stay
                                                // in the table.
                                                database.execSQL(
                                                        "INSERT INTO mGrievanceCategory VALUES(?,?,?,?);",
                                                        new Object[]{
                                                                subCategoryId,
                                                                subCategoryName,
                                                                categoryId,
                                                                categoryName});

                                                // Keeps the first name seen for each category id,
                                                // with ids and names in first-seen order. For rows
                                                // 1/A, 1/A, 2/B the lists become [1, 2] and [A, B].
                                                if (!categoryNameById.containsKey(categoryId)) {
                                                    categoryNameById.put(categoryId, categoryName);
                                                    categoryIdList.add(categoryId);
                                                    categoryList.add(categoryName);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable t) {
                                    // Any failure in this handler, whether from JSON or from the
                                    // database, is logged with the raw response and shown as a
                                    // server exception.
                                    Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    showMessage("Sorry" + '\n'
                                            + serverExceptionText + "....");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Maps the Volley error type to a short text. Timeouts and missing
                                // connections share one message. Any other subclass, such as a
                                // parse error, leaves the text empty, so the toast is blank and
                                // the dialog shows only the generic server text.
                                Log.e("VOLLEY", error.toString());
                                progressDialog.dismiss();
                                String message = "";
                                if (error instanceof TimeoutError
                                        || error instanceof NoConnectionError) {
                                    message = "Connection timeout.";
                                } else if (error instanceof AuthFailureError) {
                                    message = "Autorization Failure.";
                                } else if (error instanceof ServerError) {
                                    message = "Server Error";
                                } else if (error instanceof NetworkError) {
                                    message = "Network Error.";
                                }
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                showMessage("Sorry" + '\n' + serverExceptionText + " " + message + " !");

                            }
                        }) {

                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                                    requestBody, "utf-8");
                            showMessage("Sorry" + '\n'
                                    + appExceptionText);
                            return null;
                        }
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        String creds = getResources().getString(R.string.credentialService);
                        String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                        headers.put("Authorization", auth);
                        return headers;
                    }
                };
                // Allows a 50000 ms timeout and one retry. With a backoff multiplier of 1.0,
                // Volley adds the current timeout again, so the retry may wait up to 100000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(50000,
                        1,
                        1.0F));
                queue.add(request);
            } catch (Throwable e) {
                // Failures before the request is queued end here, such as the exception thrown
                // when trim is called on a null token. The progress dialog must be dismissed here
                // because no listener will run.
                progressDialog.dismiss();
                e.printStackTrace();
                showMessage("Sorry" + '\n'
                        + serverExceptionText
                        + " !!");
            }
        }
    }
    /**
     * Used when the camera permission was refused earlier. Ok opens this app's system details
     * page, where the permission can be granted. Unlike showSettingsPermissionDialog, it leaves
     * this screen open.
     */
    public void showAppSettingsDialog(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:in.gov.telvelor.ants.antspathik"));
                        startActivity(intent);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when no user id is stored. It cannot be dismissed; Ok opens GuestMobileNoGetActivity
     * and finishes this screen, which has set up no timer or database in that case.
     */
    public void showLoginExpiredDialog(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message).setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final Intent registrationIntent = new Intent(ComplaintActivity.this,
                                GuestMobileNoGetActivity.class);
                        startActivity(registrationIntent);
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;

        int id = item.getItemId();
        if (!in.gov.telvelor.ants.antspathik.model.ConnectionUtil.isNetworkAvailable(appContext)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintActivity.this);
            builder.setMessage(R.string.checkConnectivity_text);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();

            return true;
        }
        // Cancelling before leaving keeps the timeout dialog from appearing after the user has
        // moved to another screen. Logout and quit may be answered No, so the timer runs on.
        if (id != R.id.nav_Logout && id != R.id.nav_quit) {
            countDownTimer.cancel();
        }

        // Dashboard and contact are opened directly, and the other screens are passed to
        // session.authenticate as classes. None of these branches calls finish here.
        if (id == R.id.nav_dashboard) {
            intent = new Intent(this, DashboardSideMenuActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_refund) {
            session.authenticate(RefundTicketActivity.class);
        } else if (id == R.id.nav_cancellation) {
            session.authenticate(CancelTicketActivity.class);
        } else if (id == R.id.nav_history) {
            session.authenticate(HistoryActivity.class);
        } else if (id == R.id.nav_grievance) {
            session.authenticate(ComplaintActivity.class);
        } else if (id == R.id.nav_grievance_list) {
            session.authenticate(ComplaintStatusActivity.class);

        } else if(id == R.id.nav_TrackBus) {
            session.authenticate(TrackBusActivity.class);

        } else if (id == R.id.nav_contact) {
            intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_Logout) {
            showLogoutDialog();
        } else if (id == R.id.nav_quit) {
            showExitDialog();
        }
        // The drawer is closed after every online selection, including logout and quit, whose
        // dialogs appear over the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the category picker from the local table, so it lists items only after
     * loadGrievanceTypes has stored rows; with an empty table the dialog opens with no items.
     * CategoryId is a varchar column, so rows are ordered as text: ids 1, 2 and 10 come out as 1,
     * 10, 2.
     */
    public void showIssueDialog() {
        try {
            Cursor distinctCategory
                    = database.rawQuery("select distinct CategoryId, CategoryName from "
                    + " mGrievanceCategory order by CategoryId ASC", null);
            // Both arrays are sized from the cursor count, so index i stays in step with the
            // cursor row during the walk.
            final String categoryNames[] = new String[distinctCategory.getCount()],
                    categoryIds[] = new String[distinctCategory.getCount()];
            String categoryNameValue, categoryIdValue;
            int i = 0;
        if (distinctCategory.moveToFirst()) {
            while (distinctCategory.isAfterLast() == false) {
                categoryNameValue = distinctCategory.getString(distinctCategory.getColumnIndex("CategoryName"));
                categoryIdValue = distinctCategory.getString(distinctCategory.getColumnIndex("CategoryId"));
                categoryNames[i] = categoryNameValue;
                categoryIds[i] = categoryIdValue;
                distinctCategory.moveToNext();
                i++;
            }
        }
        distinctCategory.close();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View titleView = inflater.inflate(R.layout.custom_boarding_dialog_title, null);
        TextView textViewTitle = (TextView)titleView.findViewById(R.id.textViewTitleText);
        textViewTitle.setText("Issue Reported");
        builder.setCustomTitle(titleView);
        builder.setItems(categoryNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                // Dialog positions match array indices, so id selects the same row in both arrays.
                // Category id "1" shows the ticket number field; every other category shows the
                // bus number field instead.
                categoryInput.setText(categoryNames[id].trim());
                categoryId = categoryIds[id].trim();
                if (categoryId.equalsIgnoreCase("1")) {
                    ticketNumberLayout.setVisibility(View.VISIBLE);
                    busNoLayout.setVisibility(View.GONE);
                } else {
                    ticketNumberLayout.setVisibility(View.GONE);
                    busNoLayout.setVisibility(View.VISIBLE);
                }
                // The subcategory is cleared because the earlier choice belonged to the previous
                // category. "0" makes the submit check fail until a new one is picked.
                subCategoryInput.setText("");
                subCategoryId = "0";
            }
        });
        builder.create().show();
    } catch (Exception e) {
        showMessage(e.toString());
    }
    }

    /**
     * Lists the subcategories of the chosen category from the local table. When categoryId is "0"
     * (nothing chosen yet), it shows a toast instead of a dialog. A non-numeric id throws
     * NumberFormatException, which the catch shows as a message.
     */
    public void showSubCategoryDialog(final String subCategoryNames[], final String subCategoryIds[]) {

        try {
            if (Integer.valueOf(categoryId)
                    < 1) {
                Toast.makeText(appContext, "Please select Issue Reported.",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Filters on the chosen categoryId so only its subcategories appear, and distinct
                // collapses the repeated rows left by earlier loads.
                Cursor distinctSubCategoryCursor
                        = database.rawQuery("select distinct subCategoryId, subCategoryName from "
                        + " mGrievanceCategory where CategoryId='" + categoryId
                        + "' order by CategoryId ASC", null);
                final String subCategoryNameValues[] = new String[distinctSubCategoryCursor.getCount()],
                        subCategoryIdValues[] = new String[distinctSubCategoryCursor.getCount()];
                String subCategoryName, subCategoryIdValue;
                int i = 0;

                if (distinctSubCategoryCursor.moveToFirst()) {
                    while (distinctSubCategoryCursor.isAfterLast() == false) {
                        subCategoryName = distinctSubCategoryCursor.getString(
                                distinctSubCategoryCursor.getColumnIndex("subCategoryName"));
                        subCategoryIdValue = distinctSubCategoryCursor.getString(
                                distinctSubCategoryCursor.getColumnIndex("subCategoryId"));
                        subCategoryNameValues[i] = subCategoryName;
                        subCategoryIdValues[i] = subCategoryIdValue;
                        distinctSubCategoryCursor.moveToNext();
                        i++;
                    }
                }
                distinctSubCategoryCursor.close();

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View titleView = inflater.inflate(R.layout.custom_boarding_dialog_title, null);
                TextView textViewTitle = (TextView) titleView.findViewById(R.id.textViewTitleText);
                textViewTitle.setText("Want to report upon");
                builder.setCustomTitle(titleView);
                builder.setItems(subCategoryNameValues, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        // The stored values are trimmed, as in the category picker.
                        subCategoryInput.setText(subCategoryNameValues[id].trim());
                        subCategoryId = subCategoryIdValues[id].trim();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            showMessage(e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data ) {

        try {
            if(requestCode == 1 && resultCode == RESULT_OK) {
                photo1Bitmap = (Bitmap)data.getExtras().get("data");
                pic1View.setVisibility(View.GONE);
                pic1PreviewView.setVisibility(View.VISIBLE);
                pic1PreviewView.setImageBitmap(photo1Bitmap);
                // Setting this flag is what makes submit encode the bitmap; the remove button
                // shown next is the only thing that clears it.
                photo1Taken = 1;
                removePic1Button.setVisibility(View.VISIBLE);
            } else if(requestCode == 2 && resultCode == RESULT_OK) {
                photo2Bitmap = (Bitmap)data.getExtras().get("data");
                pic2View.setVisibility(View.GONE);
                pic2PreviewView.setVisibility(View.VISIBLE);
                pic2PreviewView.setImageBitmap(photo2Bitmap);
                photo2Taken = 1;
                removePic2Button.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showConfirmDialog("Note", "You can't continue this Grievance after go back. " +
                    "Next time you will start a new Grievance");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (database != null) {
            database.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Register Complaint");

        // A stored id of "0" means no login. In that branch only the expired dialog is shown, and
        // none of the fields below are set.
        String userId = SessionHelper.getUserId(this);
        if (userId.equalsIgnoreCase("0")) {
            showLoginExpiredDialog("Login Expire !",
                    "Sorry for inconvenience. you required to login again. If " +
                            "you face this problem again and again than feel free to " +
                            "contact Helpline.");
        } else {

        SharedPreferences sharedPreferencesLocation = getApplicationContext().
                getSharedPreferences("SharedPreferencesLocation", Context.MODE_PRIVATE);
        // May be null when no location was stored; submit reads the value again.
        latitude = sharedPreferencesLocation.getString("latitude",null);
        longitude = sharedPreferencesLocation.getString("longitude",null);

        Log.d("LatLong", " > " + latitude + " : " + longitude);

        appContext = this;
        session = new SessionHelper(this);

        requestCameraPermission();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        TextView navDashUserId = (TextView) headerView.findViewById(R.id.textViewDashUserId);

        // The drawer header shows the stored user id as it is.
        navDashUserId.setText(userId);

        navigationView.setNavigationItemSelectedListener(this);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }

            checkLocationPermission();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10000);
            }

            // The column order here defines the positional INSERT in loadGrievanceTypes:
            // subcategory id, subcategory name, category id, category name. All four columns are
            // varchar, so ids compare and sort as text.
            database = openOrCreateDatabase("utcDatabase", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS mGrievanceCategory("
                    + "subCategoryId varchar, "
                    + "subCategoryName varchar, "
                    + "CategoryId varchar, "
                    + "CategoryName varchar);");

            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            // The booking token is read from SharedPreferencesStation and may be null. It is both
            // sent to GetGrievanceType and passed to the submit task.
            String token = getApplicationContext().getSharedPreferences("SharedPreferencesStation", Context.MODE_PRIVATE)
                    .getString("bookingToken", null);

            pic1View = (ImageView) findViewById(R.id.pic1);
            pic2View = (ImageView) findViewById(R.id.pic2);
            pic1PreviewView = (ImageView) findViewById(R.id.pic11);
            pic2PreviewView = (ImageView) findViewById(R.id.pic22);
            removePic1Button = (ImageButton) findViewById(R.id.imageButtonRemovePic1);
            removePic2Button = (ImageButton) findViewById(R.id.imageButtonRemovePic2);
            timerText = (TextView) findViewById(R.id.textViewTimer);
            categoryInput = (EditText) findViewById(R.id.etGrievanceCategory);
            subCategoryInput = (EditText) findViewById(R.id.etGrievanceSubCategory);
            busNoInput = (EditText) findViewById(R.id.etBusNo);
            remarkInput = (EditText) findViewById(R.id.etRemark);
            ticketNoInput = (EditText) findViewById(R.id.etTicketNo);
            ticketNumberLayout = (LinearLayout) findViewById(R.id.llTicketNumber);
            busNoLayout = (LinearLayout) findViewById(R.id.llBusNo);


            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the status list abandons this form, so the timer is stopped first.
                    countDownTimer.cancel();
                    Intent intent = new Intent(ComplaintActivity.this,
                            ComplaintStatusActivity.class);
                    startActivity(intent);
                }
            });

            // Sentinels meaning "nothing chosen". Submit and the subcategory picker both test them
            // with Integer.valueOf(...) < 1.
            categoryId = "0";
            subCategoryId = "0";

            categoryInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIssueDialog();
                }
            });

            subCategoryInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubCategoryDialog(subCategoryNames, subCategoryIds);
                }
            });

            pic1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On a first tap the permission is often only being requested, so the granted
                    // check below fails and the camera opens only when the user taps again after
                    // allowing it. A false result means the user refused before, so the settings
                    // dialog is offered instead.
                    boolean cameraPermission = requestCameraPermission();
                    if (!cameraPermission) {
                        showAppSettingsDialog("Note",
                                "To upload photos app required permission to access the camera");
                    } else if (ContextCompat.checkSelfPermission(ComplaintActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent goToCamera = new Intent();
                        goToCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture intent starts only if some app can handle it; otherwise the
                        // tap does nothing.
                        if (goToCamera.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(goToCamera, 1);
                    }
                }
            });

            pic2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean cameraPermission = requestCameraPermission();
                    if (!cameraPermission) {
                        showAppSettingsDialog("Note",
                                "To upload photos app required permission to access the camera");
                    } else if (ContextCompat.checkSelfPermission(ComplaintActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent goToCamera = new Intent();
                        goToCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (goToCamera.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(goToCamera, 2);
                    }
                }
            });

            // Tapping a preview retakes the photo into the same slot, reusing request code 1.
            pic1PreviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean cameraPermission = requestCameraPermission();
                    if (!cameraPermission) {
                        showAppSettingsDialog("Note",
                                "To upload photos app required permission to access the camera");
                    } else if (ContextCompat.checkSelfPermission(ComplaintActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent goToCamera = new Intent();
                        goToCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (goToCamera.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(goToCamera, 1);
                    }
                }
            });

            pic2PreviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean cameraPermission = requestCameraPermission();
                    if (!cameraPermission) {
                        showAppSettingsDialog("Note",
                                "To upload photos app required permission to access the camera");
                    } else if (ContextCompat.checkSelfPermission(ComplaintActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent goToCamera = new Intent();
                        goToCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (goToCamera.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(goToCamera, 2);
                    }
                }
            });

            removePic1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the preview and shows the empty placeholder again, so the next tap on
                    // it takes a fresh photo.
                    photo1Taken = 0;
                    imagePath1 = "";
                    removePic1Button.setVisibility(View.GONE);
                    pic1View.setVisibility(View.VISIBLE);
                    pic1PreviewView.setVisibility(View.GONE);
                }
            });

            removePic2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo2Taken = 0;
                    imagePath2 = "";
                    removePic2Button.setVisibility(View.GONE);
                    pic2View.setVisibility(View.VISIBLE);
                    pic2PreviewView.setVisibility(View.GONE);
                }
            });

            submitButton = (android.widget.Button) findViewById(R.id.buttonSubmit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    try {

                        String categoryInputString, subCategoryInputString;
                        String busNoString, remarkString, ticketNumberString;

                        categoryInputString = categoryInput.getText().toString().trim();
                        subCategoryInputString = subCategoryInput.getText().toString().trim();
                        busNoString = busNoInput.getText().toString().trim();
                        remarkString = remarkInput.getText().toString().trim();
                        ticketNumberString = ticketNoInput.getText().toString().trim();
                        // The checks run in this order and stop at the first failure: category
                        // text of at least two characters, categoryId above 0, the same two checks
                        // for the subcategory, and for category "1" a ticket number of at least
                        // ten characters. For example, category "1" with ticket "12345" has length
                        // 5 and is rejected. For other categories the ticket and bus fields are
                        // not checked.
                        if (categoryInputString.length() < 2) {
                            Toast.makeText(appContext, "Please select Issue Reported.", Toast.LENGTH_SHORT).show();
                        } else if (Integer.valueOf(categoryId) < 1) {
                            Toast.makeText(appContext, "Please select Issue Reported.", Toast.LENGTH_SHORT).show();
                        } else if (subCategoryInputString.length() < 2) {
                            Toast.makeText(appContext, "Please select 'Want to report upon'.", Toast.LENGTH_SHORT).show();
                        } else if (Integer.valueOf(subCategoryId) < 1) {
                            Toast.makeText(appContext, "Please select 'Want to report upon'.", Toast.LENGTH_SHORT).show();
                        } else if ((categoryId).equalsIgnoreCase("1") && (ticketNumberString.length() < 10)) {
                            Toast.makeText(appContext, "Please enter valid ticket no.", Toast.LENGTH_SHORT).show();
                        } else {
                                // These locals are separate from the imagePath fields. A
                                // photo is encoded only while its taken flag is 1. The remove
                                // buttons reset the flag but keep the bitmap, so a removed photo
                                // is not sent.
                                String encodedPhoto1 = "";
                                if (photo1Taken == 1) {
                                    encodedPhoto1 = encodeBitmap(photo1Bitmap);
                                }
                                String encodedPhoto2 = "";
                                if (photo2Taken == 1) {
                                    encodedPhoto2 = encodeBitmap(photo2Bitmap);
                                }

                                // Location is read again here so the latest stored coordinates are
                                // sent, not the ones read in onCreate.
                                SharedPreferences sharedPreferencesLocation = getApplicationContext().
                                        getSharedPreferences("SharedPreferencesLocation", Context.MODE_PRIVATE);
                                latitude = sharedPreferencesLocation.getString("latitude", null);
                                longitude = sharedPreferencesLocation.getString("longitude", null);

                                String deviceId = "";
                                // Without READ_PHONE_STATE, the permission is requested for a
                                // later try and this submission goes ahead with an empty id.
                                // getDeviceId can also throw, for example a SecurityException on
                                // newer Android versions, which likewise leaves the id empty.
                                try {
                                    int phoneStatePermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE);
                                    if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(ComplaintActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                                    } else {
                                        deviceId = telephonyManager.getDeviceId();
                                    }
                                } catch (Exception eX) {

                                }
                                // The id is passed through Sha1Hasher before it leaves the device,
                                // including when it is empty.
                                deviceId = Sha1Hasher.sha1(deviceId);
                                // The twelve arguments are positional and must stay in the order
                                // doInBackground reads them, from params[0] categoryId to
                                // params[11] token. userId and token are the values captured in
                                // onCreate.
                                new SubmitGrievanceTask().execute(categoryId,
                                        remarkString,
                                        userId,
                                        deviceId,
                                        subCategoryId,
                                        busNoString,
                                        latitude,
                                        longitude,
                                        encodedPhoto1,
                                        encodedPhoto2,
                                        ticketNumberString,
                                        token);
                            }
                    } catch (Exception e) {
                        // A NumberFormatException from parsing the ids ends here and is shown as a
                        // toast with the exception text.
                        Toast.makeText(appContext, e.toString() + "/", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            loadGrievanceTypes(token);
            startCountDown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            // Only request code 99 (fine location from checkLocationPermission) is handled here.
            // Denial sends the user to app settings and closes this screen; empty results mean the
            // request was interrupted, not denied. Codes 100 and 10000 are not handled.
            case 99:
                if (grantResults.length > 0
                        && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                } else if (grantResults.length > 0) {
                    showSettingsPermissionDialog(ComplaintActivity.this,
                            "Note", "Please allow Location Permission for your complaint");
                }
                break;
        }
    }

    /**
     * Runs the upload off the main thread. Only doInBackground does network work; onPostExecute
     * and the result dialog run on the main thread.
     */
    private class SubmitGrievanceTask extends AsyncTask<String, Void, String> {

        /**
         * The same dialog serves success and failure. Ok opens the dashboard and finishes this
         * screen, whose onDestroy stops the countdown, so a failed submission also leaves the
         * form.
         */
        public void showResultDialog(String message) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ComplaintActivity.this);
            builder.setTitle("Done");
            builder.setMessage(message).setCancelable(false)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(ComplaintActivity.this,
                                    DashboardSideMenuActivity.class);
                            startActivity(intent);
                            dialog.cancel();
                            finish();
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // The indices mirror the execute call in the submit handler; changing the order there
            // swaps fields here without any error.
            try {
                String categoryId = params[0];
                String remarks = params[1];
                String userId = params[2];
                String deviceId = params[3];
                String subCategoryId = params[4];
                String busNo = params[5];
                String latitude = params[6];
                String longitude = params[7];
                String photo1 = params[8];
                String photo2 = params[9];
                String ticketNumber = params[10];
                String bookingToken = params[11];

                // An exception from building or sending the call is logged and turned into an
                // empty string, which onPostExecute treats as failure.
                GrievanceSoapClient soapClient = new GrievanceSoapClient();
                String response = soapClient.insertGrievancePic(
                        categoryId,
                        remarks,
                        userId,
                        deviceId,
                        subCategoryId,
                        busNo,
                        latitude,
                        longitude,
                        photo1,
                        photo2,
                        ticketNumber,
                        bookingToken);
                Log.d("Complain_Act_API", "Response in submitGrivance >" + response);
                return response;
            } catch (Exception e) {
                Log.d("Complain_Act_API", "Exception in submitGrivance >" + e);
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String message = "";
            // Only a reply of Y, in any letter case, counts as success. Any other text, including
            // the empty string from a failed call, gives the retry message.
            if (result.equalsIgnoreCase("Y")) {
                message = "Complaint has been submitted successfully.";
            } else {
                message = "Something went wrong. Please try again.";
            }
            showResultDialog(message);
        }
    }
}
