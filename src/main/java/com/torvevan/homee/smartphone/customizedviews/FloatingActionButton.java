package com.torvevan.homee.smartphone.customizedviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.torvevan.homee.smartphone.R;

/** The app's round action button: a plain solid circle with the short word its layout gives. */
public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        setBackgroundResource(R.drawable.floating_action_button);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
