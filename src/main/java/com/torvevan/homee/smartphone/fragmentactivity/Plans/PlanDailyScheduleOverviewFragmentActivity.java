package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One day's schedule of a plan; extras dayValue (0 = Monday) and planID.
 */
public class PlanDailyScheduleOverviewFragmentActivity extends AppCompatActivity {
}
