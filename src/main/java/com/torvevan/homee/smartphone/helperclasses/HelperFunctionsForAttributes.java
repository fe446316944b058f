package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.homee.smartphone.R;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.text.DecimalFormat;

/** Display texts of attributes. */
public class HelperFunctionsForAttributes {

    /** The value with up to two decimals and the attribute's unit, e.g. "0.25 EUR/kWh". */
    public static String getAttributeStringValueFromAttributeWithValue(Attribute attribute, float value, Context context) {
        return (new DecimalFormat("0.##").format(value) + " " + Functions.decodeUTF(attribute.getUnit())).trim();
    }

    /** The name of the attribute's type; only the type is read. */
    public static String getAttributeName(Attribute attribute, Context context) {
        return context.getString(R.string.ATTRIBUTE_TYPE_NAME, attribute.getAttributeType());
    }
}
