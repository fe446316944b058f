package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragments.Setup.homeeStartSetupFragment;

/**
 * The launcher: set up a new hub or log in to one.
 */
public class CreateNewHomeeFirstScreenFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new homeeStartSetupFragment();
    }
}
