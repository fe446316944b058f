package com.torvevan.homee.smartphone.fragments.Dashboard;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** The dashboard of the main screen: only the members other screens call. showPlanControls: plan screens show the plan's controls. */
public class DashboardFragment extends Fragment {

    public static boolean showPlanControls = false;
    public static ArrayList<Object> savedDashboardTiles = new ArrayList<>();
    public static SharedPreferences sharedPreferencesAllTiles;

    public void showDashboardScreen() {
    }
}
