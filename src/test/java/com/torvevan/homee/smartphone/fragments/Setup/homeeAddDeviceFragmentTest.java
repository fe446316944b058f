/*
 * Exercises the add-device catalogue in homeeAddDeviceFragmentActivity with a hub session already
 * logged in, so APILocalData holds the hub's cubes when the screen is built. setUp finds the
 * fragment in android.R.id.content after idling the main looper. shown() flattens the adapter's
 * current groups into strings, and every test compares those strings after searching, scanning or
 * expanding. The camera permission, bottom sheets and started activities are driven and inspected
 * through Robolectric shadows.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.addDevice.DeviceChild;
import com.torvevan.homee.smartphone.addDevice.DeviceGroup;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeAddDeviceFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeEanCodeScanFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.shopFragmentActivity;
import com.torvevan.smartphone.library.api.APILocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Choose the kind of device to add, from homeeAddDeviceFragmentActivity with the hub's cubes from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class homeeAddDeviceFragmentTest {
    private HubSession session;
    private homeeAddDeviceFragmentActivity activity;
    private homeeAddDeviceFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The session must exist before the activity, because the catalogue reads the cubes when
        // it is built.
        session = new HubSession();
        activity = Robolectric.buildActivity(homeeAddDeviceFragmentActivity.class).setup().get();
        // Lets the fragment transaction commit, so findFragmentById no longer returns null.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (homeeAddDeviceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /** "Group: child, child (grey)" per shown group. */
    private List<String> shown() {
        // Children are joined by spaces, for example "Lights: Dimmer plug D4012 Colour bulb
        // (grey)" for two children, one of them unavailable.
        List<String> groups = new ArrayList<>();
        for (DeviceGroup group : fragment.adapter.getGroups()) {
            StringBuilder text = new StringBuilder(group.getTitle() + ":");
            for (DeviceChild child : group.getItems()) {
                text.append(" ").append(child.getDeviceName()).append(child.isAvailable() ? "" : " (grey)");
            }
            groups.add(text.toString());
        }
        return groups;
    }

    /**
     * Indices refer to the adapter's current groups, which searching narrows.
     */
    private DeviceChild child(int group, int index) {
        return fragment.adapter.getGroups().get(group).getItems().get(index);
    }

    private void search(String query) {
        // false sets the query without submitting it. Idling then runs the filtering posted by the
        // query listener.
        fragment.searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    @Test
    public void catalogueListsGroupsAndDevicesForTheHubsCubes() {
        // With the single cube the hub reports, only the two plugs are available; every other
        // device is grey.
        assertEquals(List.of("Heating: Radiator thermostat (grey)", "Lights: Dimmer plug D4012 Colour bulb (grey)",
                "Various: Wi-Fi plug", "Other devices: Radio bridge (grey)"), shown());
        assertEquals(color(R.color.cube_type_color_1), child(1, 0).getColor());
        assertEquals(color(R.color.cube_type_color_8), child(2, 0).getColor());
        assertEquals(color(R.color.cube_type_color_151), child(3, 0).getColor());
        assertEquals(1, APILocalData.getAPILocalDataReference(activity).getHomeeSettings().getCubes().size());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Collapsed, the list holds only the four group headers. Expanding Lights adds its two
        // children, giving 6.
        assertEquals(4, list.getAdapter().getItemCount());
        fragment.expandGroup(1);
        assertTrue(fragment.adapter.isGroupExpanded(1));
        assertEquals(6, list.getAdapter().getItemCount());
        // No view holders exist until the list is measured and laid out. After that, position 2 is
        // Dimmer plug and position 3 is Colour bulb.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View greyBulb = list.findViewHolderForAdapterPosition(3).itemView;
        TextView name = greyBulb.findViewById(R.id.add_device_child_name);
        assertEquals("Colour bulb", name.getText().toString());
        assertEquals(color(R.color.device_unavailable_color), name.getCurrentTextColor());
        assertEquals(color(R.color.black), ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.add_device_child_name)).getCurrentTextColor());
        // Tapping a grey child opens the bottom sheet that explains grey devices, not the device
        // setup.
        greyBulb.performClick();
        assertEquals(activity.getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SHEET_GREYDEVICES_TITLE),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottomsheet_title)).getText().toString());
    }

    @Test
    public void searchByNameOrEanNarrowsAndClearingRestores() {
        search("plug");
        // A non-empty query hides the favourites row. Matching groups are shown expanded, so there
        // are 2 headers and 2 children, giving 4 items.
        assertEquals(View.GONE, activity.findViewById(R.id.add_device_favorite_layout).getVisibility());
        assertEquals(List.of("Lights: Dimmer plug D4012", "Various: Wi-Fi plug"), shown());
        assertTrue(fragment.adapter.isGroupExpanded(0));
        assertEquals(4, fragment.adapter.getItemCount());
        // Each extra word narrows the match, and removing it widens the match again.
        search("plug d");
        assertEquals(List.of("Lights: Dimmer plug D4012"), shown());
        search("plug");
        assertEquals(List.of("Lights: Dimmer plug D4012", "Various: Wi-Fi plug"), shown());

        search("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_device_favorite_layout).getVisibility());
        assertEquals(4, shown().size());
        search("4012");
        assertEquals(List.of("Lights: Dimmer plug D4012"), shown());
        search("");
        // "4005" matches no visible name but finds the thermostat, which the scanned code
        // "40058891" also finds. "40059" then finds nothing, so the query must be contained in
        // that text.
        search("4005");
        assertEquals(List.of("Heating: Radiator thermostat (grey)"), shown());
        search("40059");
        assertEquals(List.of(), shown());
    }

    @Test
    public void scanRowAsksForCameraThenOpensEanScannerWhoseCodeIsSearched() {
        activity.findViewById(R.id.barcode_scanner_image_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The scan row asks for the camera with request code 125, and the test answers with that
        // same code.
        assertEquals(125, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(125, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(homeeEanCodeScanFragmentActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Once the permission is granted, the scanner starts for a result with request code 1.
        assertEquals(1, scan.requestCode);

        // The scanner's "uid" extra is used as the search query.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("uid", "40058891"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Heating: Radiator thermostat (grey)"), shown());

        // With the permission already granted, a second tap starts the scanner without asking
        // again.
        activity.findViewById(R.id.barcode_scanner_image_layout).performClick();
        assertEquals(homeeEanCodeScanFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deniedCameraOffersTheAppSettings() {
        activity.onRequestPermissionsResult(125, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_BUTTON_CLOSE),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens this app's details page in the system settings and finishes
        // the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoSheetLeadsToTheShop() {
        activity.findViewById(R.id.add_device_info).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SHEET_GREYDEVICES_TEXT),
                ((TextView) sheet.findViewById(R.id.bottomsheet_description)).getText().toString());
        assertEquals(activity.getString(R.string.DEVICES_SCREEN_ADDDEVICESELECT_SHEET_GREYDEVICES_BUTTON_SHOP),
                ((TextView) sheet.findViewById(R.id.homee_setup_main_button_text)).getText().toString());
        sheet.findViewById(R.id.homee_setup_main_button_layout).performClick();
        // The shop button dismisses the sheet before opening the shop.
        assertFalse(sheet.isShowing());
        assertEquals(shopFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
