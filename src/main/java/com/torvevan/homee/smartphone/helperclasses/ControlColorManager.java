package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.torvevan.homee.smartphone.R;

/** Tints of controls. */
public class ControlColorManager {

    public static void setPlanColor(Switch planSwitch, Context context, boolean checked) {
        ColorStateList tint = ColorStateList.valueOf(context.getResources().getColor(checked ? R.color.plan_main_color : R.color.plan_switch_off));
        planSwitch.setThumbTintList(tint);
        planSwitch.setTrackTintList(tint);
    }

    public static void setProgressbarColor(ProgressBar progressBar, int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
