/*
 * Robolectric tests for registering a complaint. The first test registers a fake camera app,
 * grants the camera permission, fills the form, takes and removes photos, and checks what the
 * service stored. The second test walks through each validation toast, checks the
 * location-permission outcomes, and runs the five-minute countdown until it ends the complaint.
 * The static helpers awaitIssues, pick, submit and lastComplaint are shared with
 * ComplaintStatusTest. awaitIssues must come before any pick, because the pickers show the loaded
 * issues.
 */
package in.gov.telvelor.ants.antspathik;

import static in.gov.telvelor.ants.antspathik.TestSupport.app;
import static in.gov.telvelor.ants.antspathik.TestSupport.openFromDrawer;
import static in.gov.telvelor.ants.antspathik.TestSupport.signInWithToken;
import static in.gov.telvelor.ants.antspathik.TestSupport.text;
import static in.gov.telvelor.ants.antspathik.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import in.gov.telvelor.ants.antspathik.Activity.ComplaintActivity;
import in.gov.telvelor.ants.antspathik.Activity.DashboardSideMenuActivity;
import in.gov.telvelor.ants.antspathik.standin.ComplaintCalls;

@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    /** Waits for the issue list to load into the local table. */
    static void awaitIssues(ComplaintActivity screen) {
        // This relies on the latest dialog being the loading one. If another dialog opened in
        // between, it would wait on that dialog instead.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens a picker by tapping the field and picks the named entry. */
    static void pick(ComplaintActivity screen, int field, String name) {
        screen.findViewById(field).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Items are matched by their visible label. A label that is not in the list gives index
        // -1.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf(name));
    }

    /** Submits and waits for the outcome dialog; returns its message. */
    static String submit(ComplaintActivity screen) {
        screen.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitUntil(() -> "Done".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The user's last complaint as the service stored it. */
    static Map<String, String> lastComplaint(String userId) {
        List<Map<String, String>> all = ComplaintCalls.complaints();
        // Scanning from the end means the most recent complaint of the user wins. The method
        // returns null when the user has none, which the validation test relies on.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (userId.equals(all.get(i).get("userId"))) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Takes a picture for the slot by tapping it and answering the camera's request. */
    private static void takePhoto(ComplaintActivity screen, int slot) {
        screen.findViewById(slot).performClick();
        // Consumes the request the tap started and checks that it asks for an image capture.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answers with an 8 by 8 bitmap in the "data" extra, the form a capture result takes.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void complaintWithPhotoIsSentAndStored() {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for the capture intent, so the screen finds a camera handler under
        // Robolectric's package manager.
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        ComplaintActivity screen = (ComplaintActivity) openFromDrawer(signInWithToken("9480000001", "R"), "Register Complaint");
        awaitIssues(screen);
        // Without the camera permission a tap only asks for it.
        screen.findViewById(R.id.pic1).performClick();
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
        // Granting here lets the later photo taps launch the camera.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);

        pick(screen, R.id.etGrievanceCategory, "Ticket");
        // Choosing the ticket category shows the ticket number field and hides the bus number
        // field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llTicketNumber).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llBusNo).getVisibility());
        pick(screen, R.id.etGrievanceSubCategory, "Wrong fare charged");
        type(screen, R.id.etTicketNo, "HYDT2501202500001");
        type(screen, R.id.etRemark, "Charged twice");
        takePhoto(screen, R.id.pic1);
        takePhoto(screen, R.id.pic2);
        // After the second photo, pic22 is shown. Removing that photo brings pic2 back and hides
        // pic22, while the first photo's pic11 stays.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pic22).getVisibility());
        screen.findViewById(R.id.imageButtonRemovePic2).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pic2).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pic22).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pic11).getVisibility());

        assertEquals("Complaint has been submitted successfully.", submit(screen));
        Map<String, String> stored = lastComplaint("9480000001");
        // The category is stored by id, here "1", while the sub-category is stored by name.
        assertEquals("1", stored.get("categoryId"));
        assertEquals("Wrong fare charged", stored.get("subCategory"));
        assertEquals("HYDT2501202500001", stored.get("ticketNumber"));
        assertEquals("Charged twice", stored.get("remarks"));
        assertFalse(stored.get("photo1").isEmpty());
        // The second photo was removed before submitting, so only photo1 carries data.
        assertEquals("", stored.get("photo2"));
        assertEquals("OPEN", stored.get("state"));

        // The negative button on the outcome dialog returns to the dashboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DashboardSideMenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitStopsAtEachMistakeAndTheTimerEndsTheComplaint() {
        signInWithToken("9480000002", "R");
        // Launched directly rather than from the drawer, after a token sign-in.
        ComplaintActivity screen = TestSupport.launch(ComplaintActivity.class, new Intent());
        awaitIssues(screen);
        TextView timer = screen.findViewById(R.id.textViewTimer);
        // The countdown already shows 04:59, one second below five minutes. One minute later it
        // reads 03:59, and four minutes after that the time is up.
        assertEquals("You have only 04:59 Minute(s) to complete this complaint", timer.getText().toString());

        screen.findViewById(R.id.buttonSubmit).performClick();
        // Each submit stops at the first missing or invalid field and shows a toast for it, in
        // form order.
        assertEquals("Please select Issue Reported.", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.etGrievanceCategory, "Ticket");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please select 'Want to report upon'.", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.etGrievanceSubCategory, "Refund not received");
        // This number is shorter than the one accepted in the other test, so it is rejected as
        // invalid.
        type(screen, R.id.etTicketNo, "HYDT25012");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please enter valid ticket no.", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.etGrievanceCategory, "Bus");
        // Changing the category clears the sub-category already picked, so the next submit asks
        // for it again.
        assertEquals("", text(screen, R.id.etGrievanceSubCategory));
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please select 'Want to report upon'.", ShadowToast.getTextOfLatestToast());
        // None of the failed submits reached the service.
        assertEquals(null, lastComplaint("9480000002"));

        // A location request interrupted by the others in flight is no denial.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // An interrupted request arrives with empty permission and result arrays. It must open no
        // dialog.
        screen.onRequestPermissionsResult(99, new String[0], new int[0]);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // idleFor advances the main looper's clock, which drives the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("You have only 03:59 Minute(s) to complete this complaint", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Session Timeout.\nPlease try again.", String.valueOf(shadowOf(timeout).getMessage()));
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(DashboardSideMenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Denying location closes the screen, and its timer with it.
        ActivityController<ComplaintActivity> denied = Robolectric.buildActivity(ComplaintActivity.class, new Intent()).setup();
        // A fine-location denial with the same request code opens the dialog asking the user to
        // allow the permission.
        denied.get().onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow Location Permission for your complaint", String.valueOf(shadowOf(settings).getMessage()));
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Destroys the denied screen after the dialog is answered.
        denied.pause().stop().destroy();
        // Six minutes is past the five-minute limit. No timeout dialog appears, which shows the
        // timer stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertSame(settings, ShadowAlertDialog.getLatestAlertDialog());
    }
}
