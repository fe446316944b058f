/*
 * Shows a camera preview on a SurfaceView and tries to decode every preview frame with ZXing until
 * one succeeds. The preview needs both an open camera, from onResume or the permission result, and
 * an existing surface, from surfaceCreated. For that reason startPreview is called from both sides
 * and returns early until both are present. The camera is released in onPause and reopened in
 * onResume. A camera error, a refused permission or a failed preview finishes the activity with no
 * result set, which the caller receives as cancelled.
 */
package com.torvevan.homee.smartphone.barcodescanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.torvevan.homee.smartphone.R;

import java.io.IOException;

/**
 * Camera scanner for the code on a hub: decodes the camera's preview frames and returns the text
 * as extra "uid".
 */
public class BarcodeViewActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 11;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * One reader is reused across frames and reset after every decode attempt in onPreviewFrame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_view);
        ((SurfaceView) findViewById(R.id.barcode_view_preview)).getHolder().addCallback(this);
        // Without permission, only the request is made here; startCamera then returns early, and
        // the camera opens from onRequestPermissionsResult once permission is granted.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview callback is cleared before stopping, so no frame is delivered for a camera
        // about to be released. Setting the field to null lets startCamera open the camera again
        // on resume.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startCamera() {
        // Keeps the camera from being opened twice, since both onResume and the permission result
        // call this.
        if (camera != null || !hasCameraPermission()) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera cannot be opened; both cases end in finish().
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finish();
            return;
        }
        // Rotates only the on-screen preview; the byte frames passed to onPreviewFrame keep the
        // sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Returns until the second of camera and surface arrives; the later caller starts the
        // preview.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Crops nothing: left and top are 0 and the full preview width and height are used, not
        // reversed. Only the luminance plane at the start of the data is read, which matches the
        // default NV21 preview format.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The first decoded frame's text is returned as the "uid" extra, and the activity
            // finishes.
            setResult(RESULT_OK, new Intent().putExtra("uid", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Runs after success and failure alike, so no reader state carries over from one frame
            // to the next.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        // Clearing the holder keeps startPreview from using a destroyed surface; the camera itself
        // is released in onPause.
        holder = null;
    }
}
