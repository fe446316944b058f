/*
 * Holds one lazily created shared instance and a static lookup that turns an app package name into
 * an integer code, with 0 when nothing matches.
 */
package com.torvevan.homee.smartphone.settings;

public class AppSettingsDependentonFlavour {

    private static AppSettingsDependentonFlavour settingsRef = null;

    private AppSettingsDependentonFlavour(){
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AppSettingsDependentonFlavour getSettingsRef(){
        if(settingsRef == null){
            settingsRef = new AppSettingsDependentonFlavour();
        }
        return settingsRef;
    }

    /**
     * Only the first test is an exact, case-insensitive comparison; the rest are case-sensitive
     * substring checks tried in order, so the first hit wins: a name containing both "pum" and
     * "ten" returns 5. A null name throws NullPointerException.
     */
    public static int getCADeviceApp(String appPackageName){
        if(appPackageName.equalsIgnoreCase("com.torvevan.homee.smartphone")){
            return 1;
        } else if(appPackageName.contains("afriso")){
            return 2;
        } else if(appPackageName.contains("pum")){
            return 5;
        } else if(appPackageName.contains("steiermark")){
            return 3;
        } else if(appPackageName.contains("nvb")){
            return 7;
        } else if(appPackageName.contains("new40")){
            return 8;
        } else if(appPackageName.contains("ten")){
            return 9;
        } else if(appPackageName.contains("quarz")){
            return 12;
        } else if(appPackageName.contains("donexon")){
            return 13;
        } else if(appPackageName.contains("hoermann")){
            return 10;
        }
        return 0;
    }

}
