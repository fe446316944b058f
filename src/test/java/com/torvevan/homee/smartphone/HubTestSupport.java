package com.torvevan.homee.smartphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helpers around the hub stand-in (standin.hub.HubStandIn, started by the test). */
public final class HubTestSupport {
    public static final String UID = "001122AABBCC";

    private HubTestSupport() {
    }

    /** Idles the main looper until the condition holds (at most about 10 s); false if it never does. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper, its clock included, until the condition holds (at most about 15 s); asserts that it does. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps and returns what any thread threw uncaught meanwhile (a worker's crash). */
    public static List<Throwable> workerCrashes(Steps steps) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** The text views of the snackbars the activity shows. */
    public static List<TextView> snackbars(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectSnackbars(View view, List<TextView> found) {
        if (view.getId() == R.id.snackbar_text) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectSnackbars(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The value of "key=value" in the lines, or null. */
    public static String value(ArrayList<String> lines, String key) {
        for (String line : lines) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * Logs in as the stand-in's admin, keeps token, user and uid in MyPrefsFile as the login screens
     * do, opens the WebSocket and waits until the hub's full data is in APILocalData.
     */
    public static void loginAndConnect(MyApplication app) {
        ArrayList<String> lines = APICoreCommunication.getAPIReference(app)
                .authentification(UID, "", "homee", "admin", "secret", "", "", 7, false);
        String token = value(lines, "access_token");
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("access_token", token)
                .putString("user_id", value(lines, "user_id")).putString("uid", UID).commit();
        app.startWebsocketConnection(token, UID);
        assertTrue(idleUntil(() -> APILocalData.getAPILocalDataReference(app).getHomeeSettings() != null));
    }
}
