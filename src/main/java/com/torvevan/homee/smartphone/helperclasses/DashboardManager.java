package com.torvevan.homee.smartphone.helperclasses;

import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

/** Helpers of the dashboard. */
public class DashboardManager {

    /** The id of the resource named resName in an R inner class (R.string.class, R.drawable.class), or -1. */
    public static int getResId(String resName, Class<?> rInnerClass) {
        try {
            return rInnerClass.getField(resName).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /** A node with a target temperature (attribute type 6) is a thermostat. */
    public static boolean isHeatingNode(Node node) {
        return Functions.getSpecialAttribute(node, 6) != null;
    }
}
