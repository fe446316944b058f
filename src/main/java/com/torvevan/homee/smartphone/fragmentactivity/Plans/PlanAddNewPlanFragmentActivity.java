package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start of the new-plan flow; activity is the running instance.
 */
public class PlanAddNewPlanFragmentActivity extends AppCompatActivity {
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
