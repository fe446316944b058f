/*
 * Checks that BarcodeViewActivity asks for the camera as its first requested permission and, when
 * that request comes back denied, finishes with RESULT_CANCELED and no result intent.
 */
package com.torvevan.homee.smartphone.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The scanner asks for the camera; without it, it closes with no code. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeViewActivityTest {

    @Test
    public void deniedCameraClosesWithoutCode() {
        BarcodeViewActivity scanner = Robolectric.buildActivity(BarcodeViewActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers with the request code and permissions the scanner sent and a single denied
        // result.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        // With no result intent, no scanned code reaches the caller.
        assertNull(shadowOf(scanner).getResultIntent());
    }
}
