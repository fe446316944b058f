/*
 * Hosts the fragment for logging in to a known hub, shows an up arrow in the action bar, and
 * routes both the back key and the up arrow to that fragment.
 */
package com.torvevan.homee.smartphone.fragmentactivity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragments.LoginWithExistingMacIdScreenFragment;

/**
 * Log in to a hub this phone knew before.
 */
public class LoginWithExistingMacIdScreenFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginWithExistingMacIdScreenFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Super is not called, so back does only what the fragment's onBackPressed does. The cast
     * requires the hosted fragment to be this type.
     */
    @Override
    public void onBackPressed() {
        ((LoginWithExistingMacIdScreenFragment) fragment).onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow goes to the fragment, and its return value becomes this method's. Any
        // other item takes the default path.
        if (item.getItemId() == android.R.id.home) {
            return fragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
