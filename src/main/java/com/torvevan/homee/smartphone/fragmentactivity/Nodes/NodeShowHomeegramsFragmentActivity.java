package com.torvevan.homee.smartphone.fragmentactivity.Nodes;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Homeegrams using a plan or node; extras planID and isGroup.
 */
public class NodeShowHomeegramsFragmentActivity extends AppCompatActivity {
}
