/*
 * Hosts PlanAddPlanFragment, which receives the launching Intent's extras, such as planID and
 * detailScreen, as its arguments through FragmentHostActivity.
 */
package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.fragmentactivity.FragmentHostActivity;
import com.torvevan.homee.smartphone.fragments.Plans.PlanAddPlanFragment;

/**
 * Chooses a plan's devices; extras planID and detailScreen.
 */
public class PlanAddPlanFragmentActivity extends FragmentHostActivity {
    @Override
    protected Fragment createFragment() {
        return new PlanAddPlanFragment();
    }
}
