/*
 * A Robolectric test that checks the complaint-status screen before and after a complaint is
 * registered. It reuses ComplaintTest's helpers to pick the category and sub-category and to
 * submit. It then reads the stored record back from the service, so the status row can be compared
 * with the number and date the service assigned.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.listOf;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import in.gov.telvelor.ants.antspathik.Activity.ComplaintActivity;
import in.gov.telvelor.ants.antspathik.Activity.ComplaintStatusActivity;
import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ComplaintStatusTest {
    @Test
    public void statusShowsNoRecordThenTheUsersComplaint() {
        DashboardSideMenuActivity home = TestSupport.signInWithToken("9480000003", "R");
        Activity empty = TestSupport.openFromDrawer(home, "Complaint Status");
        assertTrue(empty instanceof ComplaintStatusActivity);
        // A user with no complaints sees an empty list and the no-record panel.
        assertEquals(0, listOf(empty).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llNoRecord).getVisibility());

        ComplaintActivity complaint = (ComplaintActivity) TestSupport.openFromDrawer(home, "Register Complaint");
        // The pickers need the loaded issue list, so this waits before picking.
        ComplaintTest.awaitIssues(complaint);
        ComplaintTest.pick(complaint, R.id.etGrievanceCategory, "Staff");
        ComplaintTest.pick(complaint, R.id.etGrievanceSubCategory, "Rude behaviour");
        TestSupport.type(complaint, R.id.etBusNo, "TS09Z1234");
        assertEquals("Complaint has been submitted successfully.", ComplaintTest.submit(complaint));
        // The complaint number and date are assigned by the service, so the expected row text is
        // built from the stored record.
        Map<String, String> stored = ComplaintTest.lastComplaint("9480000003");
        assertEquals("TS09Z1234", stored.get("busNo"));

        // The floating button on the complaint screen leads to the status screen.
        complaint.findViewById(R.id.fab).performClick();
        Activity status = TestSupport.followNext(complaint);
        ListView list = listOf(status);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(stored.get("number") + " - OPEN", text(row, android.R.id.text1));
        // The second line is "category / sub-category", then a newline, then the stored date.
        assertEquals("Staff / Rude behaviour\n" + stored.get("date"), text(row, android.R.id.text2));
        assertEquals(View.GONE, status.findViewById(R.id.llNoRecord).getVisibility());
    }
}
