/*
 * Drives the user reset screen through its three instruction steps. Each test opens
 * RemoveAllUsersFromHomeeScreenFragmentActivity with or without a "uid" extra, finds the steps as
 * children of one instruction layout and checks their texts and hidden parts. The first test
 * follows the scan path: the camera permission request, the ID scanner, the barcode result and the
 * return to the reset screen with the scanned ID. The second types a hub ID and checks that the
 * hub of the HubSession ends with no users. The third covers an empty ID and a refused camera
 * permission.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.fragmentactivity.RemoveAllUsersFromHomeeScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeIDScanFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The user reset steps, from RemoveAllUsersFromHomeeScreenFragmentActivity as the login screens open it. */
@RunWith(RobolectricTestRunner.class)
public class homeeUserResetFragmentTest {
    /**
     * Created fresh in setUp and stopped in tearDown; the delete test reads its hub's state, and
     * HubSession.UID is the ID the screens are given.
     */
    private HubSession session;

    @Before
    public void setUp() throws Exception {
        session = new HubSession();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /**
     * Starts the activity fully and drains the main looper so that views filled by posted work are
     * in place; the intent the scanner sends back is also opened through here.
     */
    private RemoveAllUsersFromHomeeScreenFragmentActivity open(Intent intent) {
        RemoveAllUsersFromHomeeScreenFragmentActivity activity =
                Robolectric.buildActivity(RemoveAllUsersFromHomeeScreenFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Steps are found by position, so index 0 to 2 follow the order of the three instructions;
     * getChildAt returns null for any other index.
     */
    private static View step(RemoveAllUsersFromHomeeScreenFragmentActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.instruction_parent_layout)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void threeStepsShowTheHubIdAndScanOpensTheIdScanner() {
        RemoveAllUsersFromHomeeScreenFragmentActivity activity = open(new Intent().putExtra("uid", HubSession.UID));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.instruction_parent_layout)).getChildCount());
        int[] texts = {R.string.SETUP_SCREEN_USERRRESET_STEP0, R.string.SETUP_SCREEN_USERRRESET_STEP1, R.string.SETUP_SCREEN_USERRRESET_STEP2};
        for (int i = 0; i < 3; i++) {
            // Headers count from 1, so index 0 shows "1 von 3" and index 2 shows "3 von 3".
            assertEquals((i + 1) + " von 3", text(step(activity, i), R.id.add_device_instructions_header));
            assertEquals(activity.getString(texts[i]), text(step(activity, i), R.id.add_device_instructions_description));
        }
        assertEquals(HubSession.UID, text(step(activity, 0), R.id.homee_setup_textlayout_editetxt));
        // Every step uses the same layout, so the parts a step doesn't need are hidden: step 1's
        // connect button and step 2's ID field.
        assertEquals(View.GONE, step(activity, 1).findViewById(R.id.add_device_instructions_connect_button).getVisibility());
        assertEquals(View.GONE, step(activity, 2).findViewById(R.id.enter_homee_id_layout).getVisibility());
        assertEquals(activity.getString(R.string.SETUP_SCREEN_ENTERUID_BUTTON_SCAN), text(step(activity, 0), R.id.homee_setup_main_button_text));

        // The first click has no camera permission yet, so it only requests it with request code
        // 125; the scanner starts only once the granted result comes back.
        step(activity, 0).findViewById(R.id.homee_setup_main_button_layout).performClick();
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(125, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(homeeIDScanFragmentActivity.class.getName(), scan.getComponent().getClassName());
        // This extra tells the scanner which screen to return to.
        assertEquals("fragmentactivity.RemoveAllUsersFromHomeeScreenFragmentActivity", scan.getStringExtra("activityName"));

        // With the permission now granted, a second click starts the scanner at once, without
        // another request.
        step(activity, 0).findViewById(R.id.homee_setup_main_button_layout).performClick();
        assertEquals(homeeIDScanFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        homeeIDScanFragmentActivity scanner = Robolectric.buildActivity(homeeIDScanFragmentActivity.class, scan).setup().get();
        // The scanner in turn starts the barcode view for a result; answering RESULT_OK with a
        // "uid" extra makes it start the reset screen again.
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(BarcodeViewActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("uid", "AABBCCDDEEFF"));
        Intent back = shadowOf(scanner).getNextStartedActivity();
        assertEquals(RemoveAllUsersFromHomeeScreenFragmentActivity.class.getName(), back.getComponent().getClassName());
        // The mask isolates CLEAR_TOP among any other flags, so the reset screen already on the
        // stack is reused, not stacked twice.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The returned intent shows the scanned ID, not HubSession.UID, in step 0's field.
        assertEquals("AABBCCDDEEFF", text(step(open(back), 0), R.id.homee_setup_textlayout_editetxt));
    }

    @Test
    public void thirdStepButtonDeletesAllUsersOfTheTypedHub() {
        RemoveAllUsersFromHomeeScreenFragmentActivity activity = open(new Intent());
        View delete = step(activity, 2).findViewById(R.id.homee_setup_main_button_layout);
        assertEquals(activity.getString(R.string.SETUP_SCREEN_USERRRESET_BUTTON_DELETEALLUSERS), text(delete, R.id.homee_setup_main_button_text));
        ((TextView) step(activity, 0).findViewById(R.id.homee_setup_textlayout_editetxt)).setText(HubSession.UID);
        delete.performClick();
        // The deletion reaches the hub asynchronously, so the test polls until its user list is
        // empty and then expects the hub state "uninitialized".
        HubTestSupport.waitUntil(() -> session.hub.state().optJSONArray("users").length() == 0);
        assertEquals("uninitialized", session.hub.state().optString("state"));
    }

    @Test
    public void withoutHubIdTheFieldIsEmptyAndDeniedCameraExplains() {
        RemoveAllUsersFromHomeeScreenFragmentActivity activity = open(new Intent());
        assertEquals("", text(step(activity, 0), R.id.homee_setup_textlayout_editetxt));
        // The denied result is fed in directly, as the permission dialog would return it, and the
        // screen answers with a bottom sheet whose detail text explains the camera permission.
        activity.onRequestPermissionsResult(125, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_TEXT), text(sheet.getWindow().getDecorView(), R.id.error_bottomsheet_description_detail_text));
        // The sheet's main button closes it.
        sheet.findViewById(R.id.homee_setup_main_button_layout).performClick();
        assertEquals(false, sheet.isShowing());
    }
}
