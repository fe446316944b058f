package com.torvevan.homee.smartphone.fragmentactivity.Setup;

/**
 * Setup: enter the ID of the new hub, under the name the login screen uses.
 */
public class homeeIDScreenFragmentActivity extends homeeConnectTohomeeWifiFragmentActivity {
}
