/*
 * Drives the observation overview screen for a sensor node against a hub started by LinkTestHub,
 * reading its rows as text and checking its buttons' visibility. Deletions go through a
 * confirmation dialog and reach the hub asynchronously, so each check of hub state comes after an
 * idleUntil wait on the rows. tearDown stops the app's connection and then the hub.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.ObservationOverviewSensorFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import standin.hub.HubStandIn;

/** Who observes a sensor, grouped by type; delete one and all reach the hub; no link shows the fallback. */
@RunWith(RobolectricTestRunner.class)
public class ObservationOverviewSensorFragmentTest {
    private HubStandIn hub;

    @Before
    public void setUp() throws Exception {
        hub = LinkTestHub.start(2);
    }

    @After
    public void tearDown() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).stoppWebsocketConnection();
        // Runs only after the app's websocket connection is stopped, so no test leaves a
        // connection open for the next test's hub.
        hub.stop();
    }

    private static ObservationOverviewSensorFragmentActivity open(int nodeID) {
        // The node comes from the nodeID extra, and cube_type is fixed at 1 for every test here.
        return LinkTestHub.open(ObservationOverviewSensorFragmentActivity.class,
                new Intent().putExtra("nodeID", nodeID).putExtra("cube_type", 1));
    }

    private static List<String> rows(ObservationOverviewSensorFragmentActivity activity) {
        return LinkTestHub.rows(activity, R.id.observation_overview_parent_layout);
    }

    /**
     * Presses the positive button of the most recently shown dialog, so it must directly follow
     * the click that opened the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsObserversByTypeAndDeletesOneThenAll() throws Exception {
        ObservationOverviewSensorFragmentActivity activity = open(31);
        // Each value type gets a header row followed by one row per observer, which gives five
        // rows in all for node 31.
        assertEquals(Arrays.asList("Value of type 5", "Value of type 5 from Heating actuator", "Value of type 5 from Wall display",
                "Value of type 8", "Value of type 8 from Wall display"), rows(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.observation_overview_add_new_observation).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.observation_overview_parent_layout)).getChildAt(4).performClick();
        confirm();
        // Child 4 is the last row, the type 8 observer from Wall display. Once it is deleted its
        // header goes too, which leaves three rows.
        assertTrue(HubTestSupport.idleUntil(() -> rows(activity).size() == 3));
        // The deletion shows on both ends of the link: the observer's list of observed attributes
        // empties, and the observed attribute is no longer flagged.
        assertEquals(0, hub.find("attribute", 402).getJSONArray("observed_attribute_ids").length());
        assertEquals(false, hub.find("attribute", 312).getBoolean("observed"));

        activity.findViewById(R.id.delet_all_button).performClick();
        confirm();
        assertTrue(HubTestSupport.idleUntil(() -> rows(activity).equals(Arrays.asList(activity.getString(R.string.GENERAL_LINK_FALLBACK)))));
        // Delete all leaves the hub's other observations alone, so attribute 301 still lists 321.
        assertEquals("[321]", hub.find("attribute", 301).getJSONArray("observed_attribute_ids").toString());
        assertEquals(0, hub.find("attribute", 401).getJSONArray("observed_attribute_ids").length());
        assertEquals(View.GONE, activity.findViewById(R.id.delet_all_layout).getVisibility());
    }

    @Test
    public void aSensorWithoutLinksShowsTheFallbackRow() {
        ObservationOverviewSensorFragmentActivity activity = open(41);
        assertEquals(Arrays.asList(activity.getString(R.string.GENERAL_LINK_FALLBACK)), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.delet_all_layout).getVisibility());
    }
}
