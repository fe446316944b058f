package com.torvevan.homee.smartphone.fragments.Dashboard;

import androidx.fragment.app.Fragment;

/** The dashboard. showPlanControls: plan screens show the plan's controls. */
public class DashboardFragment extends Fragment {
    public static boolean showPlanControls = false;
}
