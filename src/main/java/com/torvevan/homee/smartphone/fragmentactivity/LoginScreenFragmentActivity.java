package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Log in to a hub.
 */
public class LoginScreenFragmentActivity extends AppCompatActivity {
}
