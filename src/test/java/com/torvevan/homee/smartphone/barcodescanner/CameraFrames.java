/*
 * Builds an NV21 preview frame at the size of the scanner camera's preview and passes it to the
 * camera's preview callback through Robolectric's camera shadow. The frame is white with neutral
 * colour; when text is non-null, its QR code is drawn black into the top-left square of the luma
 * plane. The scanner must already have opened its camera, since feed reads it from the scanner's
 * camera field.
 */
package com.torvevan.homee.smartphone.barcodescanner;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Test helper: feeds the scanner's open camera an NV21 preview frame, blank or showing a QR code. */
public final class CameraFrames {

    private CameraFrames() {
    }

    public static void feed(BarcodeViewActivity scanner, String text) throws Exception {
        // The scanner's camera field is read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by interleaved VU at half width and height, so
        // 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in the VU plane means no colour; the first width*height bytes are then set to 255,
        // white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is square and fits the shorter side, for example 480x480 on a 640x480
            // preview.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // A dark module sets luma 0 at row y and column x, with the frame width as
                        // the row stride.
                        frame[y * size.width + x] = 0;
                    }
                }
            }
        }
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
    }
}
