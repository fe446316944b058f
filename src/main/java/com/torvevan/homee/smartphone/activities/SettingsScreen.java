/*
 * Builds the settings screen in code as one row holding the handover button, and stores that row
 * in a static field so other screens can reach it. Tapping the button starts
 * SettingsHandoverFragmentActivity.
 */
package com.torvevan.homee.smartphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.Settings.SettingsHandoverFragmentActivity;

/**
 * Settings; its row opens the handover, which hides the row once the hub is handed over.
 */
public class SettingsScreen extends AppCompatActivity {

    /**
     * Reassigned on every onCreate, so it points at the row of the most recently created settings
     * screen. It is null until the first onCreate.
     */
    public static View handoverButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout row = new RelativeLayout(this);
        Button handover = new Button(this);
        handover.setText(R.string.SETTINGS_SCREEN_HANDOVER_BUTTON);
        handover.setOnClickListener(v -> startActivity(new Intent(this, SettingsHandoverFragmentActivity.class)));
        row.addView(handover);
        handoverButtonLayout = row;
        setContentView(row);
    }
}
