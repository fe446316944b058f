package com.torvevan.homee.smartphone.fragmentactivity.Settings;

import com.torvevan.homee.smartphone.activities.SetUpWifiNetworkScreen;

/** The hub's network settings: the same screen, opened from the settings. */
public class SettingsWlanFragmentActivity extends SetUpWifiNetworkScreen {
}
