package in.gov.telvelor.ants.antspathik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import in.gov.telvelor.ants.antspathik.Activity.ComplaintActivity;
import in.gov.telvelor.ants.antspathik.Activity.ComplaintStatusActivity;
import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ComplaintStatusTest {
    private static ListView listOf(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewRecords);
        TestSupport.waitUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.llNoRecord).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void statusShowsNoRecordThenTheUsersComplaint() {
        DashboardSideMenuActivity home = ComplaintTest.signInWithToken("9480000003");
        Activity empty = ComplaintTest.openFromDrawer(home, "Complaint Status");
        assertTrue(empty instanceof ComplaintStatusActivity);
        assertEquals(0, listOf(empty).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llNoRecord).getVisibility());

        ComplaintActivity complaint = (ComplaintActivity) ComplaintTest.openFromDrawer(home, "Register Complaint");
        ComplaintTest.awaitIssues(complaint);
        ComplaintTest.pick(complaint, R.id.etGrievanceCategory, "Staff");
        ComplaintTest.pick(complaint, R.id.etGrievanceSubCategory, "Rude behaviour");
        ComplaintTest.type(complaint, R.id.etBusNo, "TS09Z1234");
        assertEquals("Complaint has been submitted successfully.", ComplaintTest.submit(complaint));
        Map<String, String> stored = ComplaintTest.lastComplaint("9480000003");
        assertEquals("TS09Z1234", stored.get("busNo"));

        complaint.findViewById(R.id.fab).performClick();
        Activity status = TestSupport.followNext(complaint);
        ListView list = listOf(status);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(stored.get("number") + " - OPEN", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Staff / Rude behaviour\n" + stored.get("date"), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, status.findViewById(R.id.llNoRecord).getVisibility());
    }
}
