package com.torvevan.homee.smartphone.fragments.Dashboard;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** The dashboard of the main screen: only the members the helpers call. */
public class DashboardFragment extends Fragment {

    public static ArrayList<Object> savedDashboardTiles = new ArrayList<>();
    public static SharedPreferences sharedPreferencesAllTiles;

    public void showDashboardScreen() {
    }
}
