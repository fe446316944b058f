package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Remove all users from a hub.
 */
public class RemoveAllUsersFromHomeeScreenFragmentActivity extends AppCompatActivity {
}
