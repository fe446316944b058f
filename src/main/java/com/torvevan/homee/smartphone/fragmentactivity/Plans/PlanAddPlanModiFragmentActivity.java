package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Away mode of a heating plan; extras planID and detailScreen.
 */
public class PlanAddPlanModiFragmentActivity extends AppCompatActivity {
}
