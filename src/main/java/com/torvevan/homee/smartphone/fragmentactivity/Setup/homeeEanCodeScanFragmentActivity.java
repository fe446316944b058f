package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import androidx.appcompat.app.AppCompatActivity;

public class homeeEanCodeScanFragmentActivity extends AppCompatActivity {
}
