package com.torvevan.homee.smartphone.fragmentactivity;

import androidx.appcompat.app.AppCompatActivity;

/** The shop. */
public class shopFragmentActivity extends AppCompatActivity {
}
