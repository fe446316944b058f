/*
 * Hosts NewObservationAttributeFragment and publishes itself through a static field before the
 * base class creates the fragment.
 */
package com.torvevan.homee.smartphone.fragmentactivity.Observations;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Observations.NewObservationAttributeFragment;

/** Host of NewObservationAttributeFragment; the last wizard step closes it through {@link #activity}. */
public class NewObservationAttributeFragmentActivity extends FragmentHostActivity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so the field already points here while the fragment
        // is created and attached. Each onCreate overwrites it, including after recreation.
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new NewObservationAttributeFragment();
    }
}
