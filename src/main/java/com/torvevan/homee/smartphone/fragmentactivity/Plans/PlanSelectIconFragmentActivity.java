package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Icon of a plan; extras planID and detailScreen.
 */
public class PlanSelectIconFragmentActivity extends AppCompatActivity {
}
