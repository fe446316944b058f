package com.torvevan.homee.smartphone.fragmentactivity.Observations;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Observations.ObservationOverviewFragment;

/** Host of ObservationOverviewFragment (extras nodeID, cube_type); the list is built each time it shows. */
public class ObservationOverviewFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ObservationOverviewFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ObservationOverviewFragment) fragment).updateScreen();
    }
}
