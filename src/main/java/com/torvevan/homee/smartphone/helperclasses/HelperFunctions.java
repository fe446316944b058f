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

    /** The colour of a hub cube (radio module), by its type. */
    public static int getCubeColor(com.torvevan.smartphone.library.elements.Cube cube, Context context) {
        return getCubeColorFromType(cube.getType(), context);
    }

    /** The colour of a cube type; types without their own colour share one. */
    public static int getCubeColorFromType(int cubeType, Context context) {
        int[] types = {1, 2, 3, 8, 151};
        int[] colors = {com.torvevan.homee.smartphone.R.color.cube_type_color_1, com.torvevan.homee.smartphone.R.color.cube_type_color_2,
                com.torvevan.homee.smartphone.R.color.cube_type_color_3, com.torvevan.homee.smartphone.R.color.cube_type_color_8,
                com.torvevan.homee.smartphone.R.color.cube_type_color_151};
        for (int i = 0; i < types.length; i++) {
            if (types[i] == cubeType) {
                return androidx.core.content.ContextCompat.getColor(context, colors[i]);
            }
        }
        return androidx.core.content.ContextCompat.getColor(context, com.torvevan.homee.smartphone.R.color.cube_type_color_other);
    }

    /** The installer user of the new40 setup (user name "new40"); a user with ID -1 if there is none. */
    public static User getNew40User(Context context) {
        for (User user : APILocalData.getAPILocalDataReference(context).getUsers()) {
            if ("new40".equalsIgnoreCase(user.getUsername())) {
                return user;
            }
        }
        User none = new User();
        none.setUserID(-1);
        return none;
    }

    /** Ends the session with the hub and returns to the first screen. */
    public static void logout(android.app.Activity activity, Context context, android.content.SharedPreferences pref) {
        ((com.torvevan.homee.smartphone.application.MyApplication) context.getApplicationContext()).stoppWebsocketConnection();
        pref.edit().remove("access_token").remove("user_id").apply();
        activity.startActivity(new android.content.Intent(context, com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /** The hub's theme colour. */
    public static int getActionbarColorDepandentOfHomeeImage(Context context, String homeeImage) {
        return androidx.core.content.ContextCompat.getColor(context, com.torvevan.homee.smartphone.R.color.homee_blue);
    }

    public static void setStatusbarColorDepandentOfHomeeImage(android.app.Activity activity) {
        activity.getWindow().setStatusBarColor(getActionbarColorDepandentOfHomeeImage(activity, ""));
    }
}
