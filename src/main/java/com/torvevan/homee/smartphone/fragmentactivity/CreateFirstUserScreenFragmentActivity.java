package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragments.CreateFirstUserScreenFragment;

/**
 * Setup: create the first user of the new hub (extras uid, clientMode).
 */
public class CreateFirstUserScreenFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new CreateFirstUserScreenFragment();
    }

    @Override
    public void onBackPressed() {
        ((CreateFirstUserScreenFragment) fragment).onBackPressed();
    }
}
