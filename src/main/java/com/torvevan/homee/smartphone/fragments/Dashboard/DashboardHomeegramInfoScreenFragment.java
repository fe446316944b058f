package com.torvevan.homee.smartphone.fragments.Dashboard;

import androidx.fragment.app.Fragment;

/** Info screen of a homeegram opened from the dashboard. */
public class DashboardHomeegramInfoScreenFragment extends Fragment {
}
