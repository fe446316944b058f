package com.torvevan.homee.smartphone.fragmentactivity.Settings;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Settings.SettingsHandoverFragment;

/**
 * Settings: the installer hands the hub over to a customer.
 */
public class SettingsHandoverFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsHandoverFragment();
    }
}
