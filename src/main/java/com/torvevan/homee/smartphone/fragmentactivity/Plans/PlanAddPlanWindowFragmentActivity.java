package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Window automatic of a heating plan; extras planID and detailScreen.
 */
public class PlanAddPlanWindowFragmentActivity extends AppCompatActivity {
}
