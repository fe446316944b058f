package com.torvevan.homee.smartphone.fragmentactivity.Setup;

import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;

/** Scans a device's EAN code; the code goes back to the caller as extra "uid". */
public class homeeEanCodeScanFragmentActivity extends BarcodeViewActivity {
}
