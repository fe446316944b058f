/*
 * Builds display texts from hub data: one maps a restriction level to a visible-or-restricted
 * label, the other turns an owner's user ID into the decoded user name taken from the local data
 * store.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.homee.smartphone.R;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.helperclasses.Functions;

/** Display texts built from the hub's data. */
public class StringManager {

    /** 0: everyone sees the object; above 0: restricted users do not. */
    public static String getRestrictionLevelString(int restriction, Context context) {
        return context.getString(restriction > 0 ? R.string.USER_RESTRICTION_RESTRICTED : R.string.USER_RESTRICTION_NONE);
    }

    public static String getOwnerName(int ownerUserID, Context context) {
        User user = APILocalData.getAPILocalDataReference(context).getUser(ownerUserID);
        // A user the local store does not know, such as a deleted owner, shows the fallback owner
        // text instead of a name.
        return user == null ? context.getString(R.string.GENERAL_OWNER_FALLBACK) : Functions.decodeUTF(user.getUsername());
    }
}
