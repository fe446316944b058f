package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;

/** The main (dashboard) screen; here only the plainest activity that opens. */
public class MainFragmentActivity extends AppCompatActivity {
    public static boolean hideDrawer = false;

    public List<Fragment> getFragments() {
        return getSupportFragmentManager().getFragments();
    }
}
