package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragments.CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment;

/**
 * Setup: name the new hub and pick its icon (extra clientMode).
 */
public class CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment();
    }
}
