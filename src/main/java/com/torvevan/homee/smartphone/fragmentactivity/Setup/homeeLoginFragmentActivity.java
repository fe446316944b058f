package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import com.torvevan.homee.smartphone.fragmentactivity.LoginWithExistingMacIdScreenFragmentActivity;

/**
 * Setup: log in to an existing hub.
 */
public class homeeLoginFragmentActivity extends LoginWithExistingMacIdScreenFragmentActivity {
}
