package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Setup: log in to an existing hub.
 */
public class homeeLoginFragmentActivity extends AppCompatActivity {
}
