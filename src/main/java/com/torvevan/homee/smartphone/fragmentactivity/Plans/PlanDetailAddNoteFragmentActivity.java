package com.torvevan.homee.smartphone.fragmentactivity.Plans;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Note of a plan; extra planID.
 */
public class PlanDetailAddNoteFragmentActivity extends AppCompatActivity {
}
