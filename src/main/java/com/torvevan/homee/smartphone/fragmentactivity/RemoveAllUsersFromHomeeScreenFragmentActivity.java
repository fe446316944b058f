/*
 * Hosts the user-reset fragment and completes its camera permission request. A grant opens the hub
 * ID scanner, passing this screen's package-relative class name so the scanner can reopen it with
 * the ID. A refusal shows the fragment's error layout with a close button and empty further texts.
 */
package com.torvevan.homee.smartphone.fragmentactivity;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeIDScanFragmentActivity;
import com.torvevan.homee.smartphone.fragments.Setup.homeeUserResetFragment;

/** Remove all users from a hub: the reset instructions. Answers the camera permission request (125). */
public class RemoveAllUsersFromHomeeScreenFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new homeeUserResetFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fragment's camera request is handled here. Any other request code ends after
        // the base handling above.
        if (requestCode != homeeUserResetFragment.REQUEST_CAMERA_CODE) {
            return;
        }
        // A cancelled request gives an empty grantResults and falls to the error branch, like a
        // denial. Only the first result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, homeeIDScanFragmentActivity.class).putExtra("activityName", getLocalClassName()));
            // This must follow startActivity to apply to that transition: the scanner slides in
            // from the right while this screen leaves to the left.
            overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
        } else {
            ((homeeUserResetFragment) fragment).showErrorLayout(getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_TITLE),
                    getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_TEXT),
                    getString(R.string.SETUP_SCREEN_ENTERUID_ERROR_CAMERAPERMISSION_BUTTON_CLOSE), "", "");
        }
    }
}
