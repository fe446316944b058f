/*
 * Boots the launcher activity under Robolectric and dumps its visible view tree to standard
 * output. start builds and sets up the activity, drains the main looper so posted work has run,
 * prints the application class and the screen title, then hands the decor view to print, which
 * walks the tree depth first.
 */
package com.torvevan.homee.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android does (MyApplication, then the launcher activity)
 * and prints what the launcher screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        CreateNewHomeeFirstScreenFragmentActivity activity =
                Robolectric.buildActivity(CreateNewHomeeFirstScreenFragmentActivity.class).setup().get();
        // Runs the tasks the activity posted during setup, so the printed tree reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden view ends the walk for its whole subtree, because the return comes before the
        // child loop.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no assigned id (0 or negative here) gets an empty name, which skips a
        // resource lookup that would throw for an unknown id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only views with an id or text print a line, but their children are still visited, each
        // level indented two more spaces.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
