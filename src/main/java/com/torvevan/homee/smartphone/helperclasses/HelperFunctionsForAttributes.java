package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.homee.smartphone.R;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.math.BigDecimal;
import java.util.Locale;

/** Display texts of attributes. */
public class HelperFunctionsForAttributes {

    /** The name of the attribute's type; only the type is read. */
    public static String getAttributeName(Attribute attribute, Context context) {
        return context.getString(R.string.ATTRIBUTE_TYPE_NAME, attribute.getAttributeType());
    }

    /** The value with as many decimals as the step value has, and the decoded unit. */
    public static String getAttributeStringValueFromAttributeWithValue(Attribute attribute, float value, Context context) {
        int decimals = Math.max(0, new BigDecimal(Float.toString(attribute.getStepValue())).stripTrailingZeros().scale());
        String unit = Functions.decodeUTF(attribute.getUnit());
        return String.format(Locale.getDefault(), "%." + decimals + "f", value) + (unit.isEmpty() ? "" : " " + unit);
    }
}
