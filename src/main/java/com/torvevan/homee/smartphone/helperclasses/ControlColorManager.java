package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Switch;

/**
 * Tints controls in the app's colours.
 */
public class ControlColorManager {

    /** On: thumb and track in the hub colour; off: grey. */
    public static void setHomeeImageColor(Switch control, Context context, boolean checked) {
        int color = checked ? HelperFunctions.getActionbarColorDepandentOfHomeeImage(context, "") : Color.LTGRAY;
        control.setThumbTintList(ColorStateList.valueOf(color));
        control.setTrackTintList(ColorStateList.valueOf(color));
    }
}
