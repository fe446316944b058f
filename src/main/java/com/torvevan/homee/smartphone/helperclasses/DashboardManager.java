package com.torvevan.homee.smartphone.helperclasses;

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
}
