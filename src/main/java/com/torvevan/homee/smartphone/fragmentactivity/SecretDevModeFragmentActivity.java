package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Developer settings.
 */
public class SecretDevModeFragmentActivity extends AppCompatActivity {
}
