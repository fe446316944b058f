/*
 * Checks the two ways out of the launcher's welcome screen under Robolectric. Each test builds the
 * activity with a hub ID extra through start(), clicks one view and reads the next intent the
 * activity's shadow recorded. The setup button leads to the Wi-Fi connect screen and finishes the
 * launcher. The login row leads to the login screen and leaves the launcher running. Both paths
 * must pass the hub ID on unchanged.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeConnectTohomeeWifiFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeLoginFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the welcome screen and leads to setup or login. */
@RunWith(RobolectricTestRunner.class)
public class homeeStartSetupFragmentTest {

    /**
     * Runs the activity through its whole startup with a "homeeID" extra, then drains the main
     * looper so that work posted during startup has run before a test reads views or clicks.
     */
    private CreateNewHomeeFirstScreenFragmentActivity start() {
        Intent intent = new Intent().putExtra("homeeID", "001122AABBCC");
        CreateNewHomeeFirstScreenFragmentActivity activity = Robolectric
                .buildActivity(CreateNewHomeeFirstScreenFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void setupButtonOpensHubIdScreenAndFinishes() {
        CreateNewHomeeFirstScreenFragmentActivity activity = start();
        TextView text = activity.findViewById(R.id.homee_setup_main_button_text);
        // The main button is checked to carry the setup label before it is clicked, so the click
        // below is the setup path and not another use of the same layout.
        assertEquals(activity.getString(R.string.SETUP_SCREEN_SETUPORLOGIN_BUTTON_SETUP), text.getText().toString());

        activity.findViewById(R.id.homee_setup_main_button_layout).performClick();
        // getNextStartedActivity returns the intent the click recorded, so it is read after
        // performClick.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(homeeConnectTohomeeWifiFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("001122AABBCC", next.getStringExtra("homeeID"));
        // Only the setup path finishes the launcher; the login test below expects the opposite.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginRowOpensLoginAndKeepsLauncher() {
        CreateNewHomeeFirstScreenFragmentActivity activity = start();
        activity.findViewById(R.id.homee_login_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(homeeLoginFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("001122AABBCC", next.getStringExtra("homeeID"));
        assertFalse(activity.isFinishing());
    }
}
