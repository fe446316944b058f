/*
 * Static tint helpers. Switches get one colour for both thumb and track, chosen from the checked
 * flag the caller passes, and progress bars get an indeterminate tint. A single-colour list does
 * not follow state changes, so callers must call again whenever the state changes.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.torvevan.homee.smartphone.R;

/**
 * Tints controls in the app's colours.
 */
public class ControlColorManager {

    /** On: thumb and track in the hub colour; off: grey. */
    public static void setHomeeImageColor(Switch control, Context context, boolean checked) {
        // HelperFunctions returns R.color.homee_blue whatever image name it is given, here an
        // empty one.
        int color = checked ? HelperFunctions.getActionbarColorDepandentOfHomeeImage(context, "") : Color.LTGRAY;
        control.setThumbTintList(ColorStateList.valueOf(color));
        control.setTrackTintList(ColorStateList.valueOf(color));
    }

    public static void setPlanColor(Switch planSwitch, Context context, boolean checked) {
        // The same tint goes to thumb and track: plan_main_color when on, plan_switch_off when
        // off.
        ColorStateList tint = ColorStateList.valueOf(context.getResources().getColor(checked ? R.color.plan_main_color : R.color.plan_switch_off));
        planSwitch.setThumbTintList(tint);
        planSwitch.setTrackTintList(tint);
    }

    public static void setProgressbarColor(ProgressBar progressBar, int color) {
        // color must be a resolved ARGB value, not a resource id.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
