package com.torvevan.homee.smartphone.fragmentactivity.Settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings: the hub's firmware version.
 */
public class SettingsHomeeVersionFragmentActivity extends AppCompatActivity {
}
