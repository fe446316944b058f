package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Temperatures of a heating plan; extra planID.
 */
public class PlanChangeTempValuesFragmentActivity extends AppCompatActivity {
}
