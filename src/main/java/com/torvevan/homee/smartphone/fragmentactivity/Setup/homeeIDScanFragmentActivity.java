package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import androidx.appcompat.app.AppCompatActivity;

public class homeeIDScanFragmentActivity extends AppCompatActivity {
}
