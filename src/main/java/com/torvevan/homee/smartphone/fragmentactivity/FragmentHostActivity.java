/*
 * Hosts one fragment in android.R.id.content. A fresh start builds it with createFragment() and
 * gives it the Intent's extras, while a recreated activity reuses the fragment the manager
 * restored. Subclasses then reach it through the fragment field.
 */
package com.torvevan.homee.smartphone.fragmentactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Shows one fragment, created by createFragment(), and hands the Intent's extras to it as its
 * arguments.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    protected Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = createFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            // commitNow attaches the fragment before onCreate returns, so subclass code after
            // super.onCreate can already use it.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }
}
