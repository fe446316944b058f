package com.torvevan.homee.smartphone.fragmentactivity.Users;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Restriction level of an object; extras object, object_name and object_id.
 */
public class UserRestrictionFragmentActivity extends AppCompatActivity {
}
