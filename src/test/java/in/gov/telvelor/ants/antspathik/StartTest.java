package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.prefs;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.Activity.GuestMobileNoGetActivity;
import in.gov.telvelor.ants.antspathik.standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherWithNoUserOpensTheMobileNumberScreen() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher class is resolved from the manifest's launch intent rather than named, so
        // whichever activity is declared MAIN/LAUNCHER is tested.
        Activity home = TestSupport.launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // With no user stored, the launcher must already be finishing once setup is done.
        assertTrue(home.isFinishing());
        Activity next = TestSupport.followNext(home);
        assertTrue(next instanceof GuestMobileNoGetActivity);
        assertNotNull(next.findViewById(R.id.btnSend_OTP));
    }

    @Test
    public void dashboardLoadsTokenAndStationsForTheSignedInUser() {
        WebServiceStandIn service = TestSupport.service();
        TestSupport.signIn("9100000001", "G", "1234");
        DashboardSideMenuActivity home = TestSupport.launch(DashboardSideMenuActivity.class, new Intent());
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("9100000001", text(nav.getHeaderView(0), R.id.textViewDashUserId));

        // The stations arrive asynchronously, so the test waits for rows before comparing the
        // list.
        TestSupport.waitUntil(() -> !stationNames().isEmpty());
        assertEquals(List.of("Hyderabad", "Uppal", "Warangal", "Karimnagar", "Nizamabad"), stationNames());
        String token = prefs().getString("bookingToken", null);
        assertEquals("9100000001", service.userOfToken(token));
        assertEquals("30", prefs().getString("bookingAdvanceDays", null));
    }

    private List<String> stationNames() {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = app().openOrCreateDatabase("utcDatabase", Context.MODE_PRIVATE, null);
        // Until mBusStations exists, querying it would throw, so sqlite_master is checked first;
        // an empty list then means nothing has loaded yet.
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where name = 'mBusStations'", null)) {
            if (!cursor.moveToFirst()) {
                return names;
            }
        }
        try (Cursor cursor = db.rawQuery("select STATIONNAME from mBusStations", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
