package com.torvevan.homee.smartphone.activities;

import androidx.appcompat.app.AppCompatActivity;

/** Info screen of a homeegram. */
public class HomeegramInfoScreen extends AppCompatActivity {
}
