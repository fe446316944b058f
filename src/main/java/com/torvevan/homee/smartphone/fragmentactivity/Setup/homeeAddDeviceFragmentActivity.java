/*
 * Hosts the device catalogue fragment and passes two asynchronous results into it. The camera
 * permission answer either starts the fragment's scanner or shows its permission error. A
 * successful scan result has its uid extra written into the fragment's search view.
 */
package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Setup.homeeAddDeviceFragment;

/**
 * Add a device: hosts the catalogue. Answers the camera permission request (125) and puts the
 * code scanned by the EAN scanner (request 1) into the search.
 */
public class homeeAddDeviceFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new homeeAddDeviceFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The cast relies on the hosted fragment being homeeAddDeviceFragment, which
        // createFragment supplies.
        if (requestCode == homeeAddDeviceFragment.REQUEST_CAMERA_CODE) {
            homeeAddDeviceFragment addDevice = (homeeAddDeviceFragment) fragment;
            // An empty grantResults, as from a cancelled request, goes to the error branch just
            // like a denied first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addDevice.startScannerActivity();
            } else {
                addDevice.permissionError(getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_TITLE),
                        getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_TEXT));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data leaves the search unchanged. Passing false to setQuery
        // fills the field without submitting the query.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ((homeeAddDeviceFragment) fragment).searchView.setQuery(data.getStringExtra("uid"), false);
        }
    }
}
