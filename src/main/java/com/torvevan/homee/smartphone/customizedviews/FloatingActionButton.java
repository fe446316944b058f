package com.torvevan.homee.smartphone.customizedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** The app's round action button (a plain button-like view). */
public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
