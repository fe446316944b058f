package com.torvevan.homee.smartphone.helperclasses;

/** Resource ids by name. */
public class IconManager {

    /** The id of the field resName of an R class (e.g. R.drawable.class), or -1 if there is none. */
    public static int getResId(String resName, Class<?> resClass) {
        return DashboardManager.getResId(resName, resClass);
    }
}
