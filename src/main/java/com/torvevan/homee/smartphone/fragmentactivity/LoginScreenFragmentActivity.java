package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragments.LoginScreenFragment;

/**
 * Log in with hub ID, user name and password.
 */
public class LoginScreenFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginScreenFragment();
    }
}
