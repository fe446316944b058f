package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Setup: enter the ID of the new hub.
 */
public class homeeConnectTohomeeWifiFragmentActivity extends AppCompatActivity {
}
