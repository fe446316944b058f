/*
 * Hosts PlanInfoScreenFragment. FragmentHostActivity gives it the Intent's extras, including
 * planID, as arguments, or an empty Bundle when there are none.
 */
package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Plans.PlanInfoScreenFragment;

/**
 * Shows one plan's info screen; extra planID.
 */
public class PlanDetailScreenFragmentActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new PlanInfoScreenFragment();
    }
}
