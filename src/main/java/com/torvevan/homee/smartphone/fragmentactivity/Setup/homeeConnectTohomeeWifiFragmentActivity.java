/*
 * Hosts the fragment for entering a new hub's ID and passes the back key to it.
 */
package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.CreateNewHomeePutMACAddressScreenFragment;

/**
 * Setup: enter the ID of the new hub.
 */
public class homeeConnectTohomeeWifiFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CreateNewHomeePutMACAddressScreenFragment();
    }

    /**
     * Super is not called, so leaving the screen on back is entirely up to the fragment's
     * onBackPressed.
     */
    @Override
    public void onBackPressed() {
        ((CreateNewHomeePutMACAddressScreenFragment) fragment).onBackPressed();
    }
}
