package com.torvevan.homee.smartphone.fragmentactivity.Observations;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Observations.NewObservationAttributeToObserveFragment;

/** Host of NewObservationAttributeToObserveFragment, the last step of the new link wizard. */
public class NewObservationAttributeToObserveFragmentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new NewObservationAttributeToObserveFragment();
    }
}
