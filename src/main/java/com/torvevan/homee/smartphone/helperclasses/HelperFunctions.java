package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.User;

/** Static helpers of the app. */
public class HelperFunctions {

    /** The logged-in user (user_id in MyPrefsFile) from the local data, or null. */
    public static User getCurrentLogedUser(Context context) {
        String userID = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("user_id", "");
        try {
            return APILocalData.getAPILocalDataReference(context).getUser(Integer.parseInt(userID));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static void setNewProxy(boolean useNewProxy, Context context) {
        AppSettings.getSettingsRef().setUseNewProxy(useNewProxy);
    }
}
