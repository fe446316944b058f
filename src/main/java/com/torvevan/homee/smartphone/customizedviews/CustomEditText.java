package com.torvevan.homee.smartphone.customizedviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An edit text that always has a background (callers tint it); setStyle picks a colour variant. */
public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** 2 = light text for a dark row; any other value the dark default. */
    public void setStyle(int style) {
        setTextColor(style == 2 ? Color.WHITE : Color.BLACK);
    }
}
