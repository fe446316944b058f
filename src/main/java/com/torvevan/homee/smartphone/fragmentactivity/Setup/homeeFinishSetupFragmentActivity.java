package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import androidx.appcompat.app.AppCompatActivity;

/** Setup finished. */
public class homeeFinishSetupFragmentActivity extends AppCompatActivity {
}
