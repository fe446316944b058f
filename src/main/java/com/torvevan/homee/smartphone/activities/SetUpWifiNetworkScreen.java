package com.torvevan.homee.smartphone.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Setup: connect the hub to Wi-Fi or LAN.
 */
public class SetUpWifiNetworkScreen extends AppCompatActivity {
}
