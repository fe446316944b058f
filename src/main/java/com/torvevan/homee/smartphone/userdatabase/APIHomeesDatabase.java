/*
 * Stores in SQLite one row per hub this phone has logged in to, keyed by uid, with the token, user
 * and login details, and reads them back newest token first. Access goes through one shared
 * instance bound to the application context. addHomee writes a row and
 * getHomeesOnceConnectedFromDatabase returns every row as Homee objects.
 */
package com.torvevan.homee.smartphone.userdatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvevan.homee.smartphone.elements.Homee;

import java.util.ArrayList;

/** The hubs this phone has logged in to, the last login first. */
public class APIHomeesDatabase extends SQLiteOpenHelper {
    /**
     * Shared by all callers; getHomeeDatabaseAPIServiceInstance creates or replaces it under a
     * class-wide lock.
     */
    private static APIHomeesDatabase instance;
    /** The application this instance belongs to (a new one under a new application, as in tests). */
    private static Context owner;

    private APIHomeesDatabase(Context context) {
        // Version 1 of the schema; SQLiteOpenHelper calls onCreate once, when the file does not
        // exist yet.
        super(context, "homees.db", null, 1);
    }

    public static synchronized APIHomeesDatabase getHomeeDatabaseAPIServiceInstance(Context context) {
        // A null context reuses the application already bound; a different application context
        // builds a fresh helper on the same file name.
        Context app = context == null ? owner : context.getApplicationContext();
        if (instance == null || app != owner) {
            owner = app;
            instance = new APIHomeesDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so there is at most one row per hub and addHomee can update by
        // uid.
        db.execSQL("CREATE TABLE homees (uid TEXT PRIMARY KEY, homee_name TEXT, access_token TEXT, user_id INTEGER,"
                + " device_id TEXT, expires INTEGER, token_time INTEGER, user_name TEXT, user_password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the hub, or updates the row of the same uid (keeping a stored name if this one is empty). */
    public boolean addHomee(Homee homee) {
        ContentValues values = new ContentValues();
        values.put("uid", homee.getUid());
        // Leaving homee_name out of the values means the update below keeps the stored name, while
        // an insert leaves the column null.
        if (homee.getHomeeName() != null && !homee.getHomeeName().isEmpty()) {
            values.put("homee_name", homee.getHomeeName());
        }
        values.put("access_token", homee.getAccessToken());
        values.put("user_id", homee.getUserID());
        values.put("device_id", homee.getDeviceID());
        values.put("expires", homee.getExpires());
        values.put("token_time", homee.getGetAccessTokenTimestampInSec());
        values.put("user_name", homee.getUserName());
        values.put("user_password", homee.getUserPassword());
        SQLiteDatabase db = getWritableDatabase();
        // Update first: a row count above 0 means this uid existed and is now refreshed. Otherwise
        // the insert adds it, and -1 from insert means it failed.
        if (db.update("homees", values, "uid = ?", new String[]{homee.getUid()}) > 0) {
            return true;
        }
        return db.insert("homees", null, values) != -1;
    }

    public ArrayList<Homee> getHomeesOnceConnectedFromDatabase() {
        ArrayList<Homee> homees = new ArrayList<>();
        // Newest token_time first puts the last login at index 0; the try closes the cursor.
        try (Cursor c = getReadableDatabase().query("homees", null, null, null, null, null, "token_time DESC")) {
            while (c.moveToNext()) {
                Homee h = new Homee();
                h.setUid(c.getString(c.getColumnIndexOrThrow("uid")));
                String name = c.getString(c.getColumnIndexOrThrow("homee_name"));
                // A null name, as left by an insert without a name, reads back as "".
                h.setHomeeName(name == null ? "" : name);
                h.setAccessToken(c.getString(c.getColumnIndexOrThrow("access_token")));
                h.setUserID(c.getInt(c.getColumnIndexOrThrow("user_id")));
                h.setDeviceID(c.getString(c.getColumnIndexOrThrow("device_id")));
                h.setExpires(c.getInt(c.getColumnIndexOrThrow("expires")));
                h.setGetAccessTokenTimestampInSec(c.getInt(c.getColumnIndexOrThrow("token_time")));
                h.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
                h.setUserPassword(c.getString(c.getColumnIndexOrThrow("user_password")));
                homees.add(h);
            }
        }
        return homees;
    }
}
