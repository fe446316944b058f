/*
 * Holds helpers for the setup screens. They spin a waiting icon and switch a text field's
 * placeholder and the keyboard on focus changes. They set up the hub ID field and load the bundled
 * device catalogue JSON into product groups, each holding its device entries. The catalogue is
 * read fresh on every call and nothing is cached.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torvevan.homee.smartphone.R;
import com.torvevan.smartphone.library.elements.DeviceListElement;
import com.torvevan.smartphone.library.elements.ProductListElement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Helpers of the setup screens. */
public class homeeSetupManager {

    /** Turns the icon of a "please wait" sheet until the sheet goes away. */
    public static void startAnimation(ImageView icon) {
        // The pivot is the middle of the icon (0.5 of its own width and height), so it turns in
        // place instead of swinging around a corner.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 1.5 seconds; with endless repeats and a linear interpolator it spins
        // at a steady speed, without slowing at each turn.
        rotate.setDuration(1500);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        icon.startAnimation(rotate);
    }

    /**
     * Shows the placeholder in the field while it has the focus, and hides the keyboard when it
     * loses it. The only caller passes null, false and null for the other arguments, which are not
     * used.
     */
    public static View.OnFocusChangeListener onFocusChangeListener(final TextInputEditText editText, final String placeholder, View other,
                                                                   final Activity activity, boolean flag, final TextInputLayout layout, View another) {
        View.OnFocusChangeListener listener = (view, hasFocus) -> {
            // Clearing the placeholder on focus loss lets the floating hint stand alone again.
            layout.setPlaceholderText(hasFocus ? placeholder : null);
            if (!hasFocus) {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        };
        // The same listener is both installed on the field and returned, so a caller that replaces
        // it later can still reuse it.
        editText.setOnFocusChangeListener(listener);
        return listener;
    }

    /** Sets up a hub ID field: one line of capital letters and digits. */
    public static void homeeEnterIDEdittext(TextInputLayout layout, TextInputEditText editText, Context context) {
        layout.setHint(context.getString(R.string.SETUP_SCREEN_ENTERUID_HINT));
        editText.setSingleLine(true);
        // Cap-characters only asks the keyboard for capitals and no-suggestions turns off
        // autocorrect; neither flag rejects lowercase text typed by other means.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /** The device catalogue that ships with the app (res/raw/device_catalogue.json). */
    public static ArrayList<ProductListElement> createDeviceList(Context context) {
        ArrayList<ProductListElement> products = new ArrayList<>();
        // The try-with-resources closes the raw resource stream even when parsing throws.
        try (InputStream in = context.getResources().openRawResource(R.raw.device_catalogue)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole file is copied into memory before decoding, so a multi-byte UTF-8
            // character split across two 4096-byte reads is still decoded whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONArray types = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                ProductListElement product = new ProductListElement();
                // type_key, type_icon, name_key, export and cube_types are required, and a missing
                // one throws; node_protocol becomes 0 and ean_codes an empty list when absent.
                product.setTypeKey(type.getString("type_key"));
                product.setTypeIcon(type.getString("type_icon"));
                JSONArray devices = type.getJSONArray("devices");
                for (int j = 0; j < devices.length(); j++) {
                    JSONObject d = devices.getJSONObject(j);
                    DeviceListElement device = new DeviceListElement();
                    device.setNameKey(d.getString("name_key"));
                    device.setNodeProtocol(d.optInt("node_protocol"));
                    device.setExport(d.getString("export"));
                    device.setCubeTypes(ints(d.getJSONArray("cube_types")));
                    device.setEanCode(ints(d.optJSONArray("ean_codes")));
                    product.getDevices().add(device);
                }
                products.add(product);
            }
        } catch (Exception e) {
            // Any read or JSON failure becomes an unchecked IllegalStateException, so the caller
            // gets no partial list.
            throw new IllegalStateException("device catalogue", e);
        }
        return products;
    }

    private static ArrayList<Integer> ints(JSONArray array) throws Exception {
        ArrayList<Integer> list = new ArrayList<>();
        // A null array, as optJSONArray returns for a missing key, gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getInt(i));
        }
        return list;
    }
}
