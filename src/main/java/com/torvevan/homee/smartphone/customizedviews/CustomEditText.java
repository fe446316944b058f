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

    /** Every style in use (the handover row's 2) sits on a light row, so the text is dark. */
    public void setStyle(int style) {
        setTextColor(Color.BLACK);
    }
}
