package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;

/**
 * Scans a hub ID with the barcode scanner and opens the screen named by the extra "activityName"
 * (a class name relative to the app package) again, with the ID as extra "uid".
 */
public class homeeIDScanFragmentActivity extends AppCompatActivity {

    private static final int SCAN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, BarcodeViewActivity.class), SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN && resultCode == RESULT_OK && data != null) {
            startActivity(new Intent().setClassName(this, getPackageName() + "." + getIntent().getStringExtra("activityName"))
                    .putExtra("uid", data.getStringExtra("uid")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
