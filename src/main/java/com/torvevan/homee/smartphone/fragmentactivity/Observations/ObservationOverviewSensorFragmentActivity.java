package com.torvevan.homee.smartphone.fragmentactivity.Observations;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Observations.ObservationOverviewSensorFragment;

/** Host of ObservationOverviewSensorFragment (extras nodeID, cube_type); the list is built each time it shows. */
public class ObservationOverviewSensorFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new ObservationOverviewSensorFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ObservationOverviewSensorFragment) fragment).updateScreen();
    }
}
