package com.torvevan.homee.smartphone.activities;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Setup.homeeConnectToWifiFragment;

/** Setup: connect the hub to a Wi-Fi network or to LAN. */
public class SetUpWifiNetworkScreen extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new homeeConnectToWifiFragment();
    }
}
