/*
 * Walks the add-link wizard for the Wall display (node 40) on a hub started with role 2. The path
 * goes from the overview's add button to a list of value types, then a list of devices, then the
 * chosen device's values. Each step's started intent is opened by hand through tap() or
 * LinkTestHub.open. After the last choice, the tests check the hub's observed_attribute_ids and
 * observed_by_attribute_ids in both directions and the overview's rows. Unknown ids must give a
 * fallback row or an empty list.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationAttributeFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationAttributeToObserveFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationNodeFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.ObservationOverviewFragmentActivity;
import com.torvevan.smartphone.library.api.APILocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.hub.HubStandIn;

/** The add button's three steps create a link on the hub and the overview shows it. */
@RunWith(RobolectricTestRunner.class)
public class NewObservationWizardTest {
    /**
     * The list view id that all three wizard screens use.
     */
    private static final int LIST = R.id.observation_attribute_parent_layout;
    private HubStandIn hub;

    @Before
    public void setUp() throws Exception {
        // Role 2 is the role under which ObservationOverviewFragmentTest finds the add and delete
        // controls visible.
        hub = LinkTestHub.start(2);
    }

    @After
    public void tearDown() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).stoppWebsocketConnection();
        hub.stop();
    }

    /** Taps row i of the list and opens the screen it starts, as Android would. */
    private static <T extends Activity> T tap(Activity activity, int list, int i, Class<T> next) {
        ((ViewGroup) activity.findViewById(list)).getChildAt(i).performClick();
        // The tap must have started exactly the expected screen before it is opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return LinkTestHub.open(next, intent);
    }

    private static ObservationOverviewFragmentActivity overview() {
        return LinkTestHub.open(ObservationOverviewFragmentActivity.class, new Intent().putExtra("nodeID", 40).putExtra("cube_type", 1));
    }

    @Test
    public void threeStepsLinkAnotherDevicesValueAndCloseBackToTheOverview() throws Exception {
        ObservationOverviewFragmentActivity overview = overview();
        overview.findViewById(R.id.observation_overview_add_new_observation).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        assertEquals(40, intent.getIntExtra("nodeID", 0));
        NewObservationAttributeFragmentActivity types = LinkTestHub.open(NewObservationAttributeFragmentActivity.class, intent);
        // There is one row per observable type of each observing value: 401 lists types 5 and 8,
        // and 402 lists 8, giving 5, 8, 8.
        assertEquals(Arrays.asList("Value of type 5", "Value of type 8", "Value of type 8"), LinkTestHub.rows(types, LIST));

        NewObservationNodeFragmentActivity devices = tap(types, LIST, 0, NewObservationNodeFragmentActivity.class);
        // For type 5, the device step lists Hall sensor, with its group, and Bath sensor.
        assertEquals(Arrays.asList("Hall sensor | Hall", "Bath sensor"), LinkTestHub.rows(devices, LIST));

        NewObservationAttributeToObserveFragmentActivity values = tap(devices, LIST, 1, NewObservationAttributeToObserveFragmentActivity.class);
        // Bath sensor has two type-5 values, 321 and 322; tapping row 1 picks 322.
        assertEquals(Arrays.asList("Value of type 5", "Value of type 5"), LinkTestHub.rows(values, LIST));
        ((ViewGroup) values.findViewById(LIST)).getChildAt(1).performClick();

        // All three wizard screens finish. The overview grows from 2 rows (401 to 311 and 402 to
        // 312) to 3 once the hub's update arrives.
        assertTrue(types.isFinishing() && devices.isFinishing() && values.isFinishing());
        assertTrue(HubTestSupport.idleUntil(() -> LinkTestHub.rows(overview, R.id.observation_overview_parent_layout).size() == 3));
        // The new link is stored on both sides: 401 now observes 322, and 322 is observed by 401.
        assertEquals("[311,322]", hub.find("attribute", 401).getJSONArray("observed_attribute_ids").toString());
        assertEquals("[401]", hub.find("attribute", 322).getJSONArray("observed_by_attribute_ids").toString());
        assertEquals("Value of type 5 | Value of type 5 from Bath sensor",
                LinkTestHub.rows(overview, R.id.observation_overview_parent_layout).get(1));
    }

    @Test
    public void aValueWithOneObservableTypeIsLinkedFromTheDeviceStep() throws Exception {
        NewObservationAttributeFragmentActivity types = LinkTestHub.open(NewObservationAttributeFragmentActivity.class,
                new Intent().putExtra("cube_type", 1).putExtra("nodeID", 40));
        // Row 1 is 402, whose only observable type is 8. Tapping Bath sensor links it straight to
        // Bath's single type-8 value 323, with no value step.
        NewObservationNodeFragmentActivity devices = tap(types, LIST, 1, NewObservationNodeFragmentActivity.class);
        assertEquals(Arrays.asList("Hall sensor | Hall", "Bath sensor"), LinkTestHub.rows(devices, LIST));
        ((ViewGroup) devices.findViewById(LIST)).getChildAt(1).performClick();

        assertTrue(types.isFinishing() && devices.isFinishing());
        assertTrue(HubTestSupport.idleUntil(() -> hub.find("attribute", 323).optBoolean("observed")));
        assertEquals("[312,323]", hub.find("attribute", 402).getJSONArray("observed_attribute_ids").toString());
    }

    @Test
    public void anObservableTypeTheNodeHasNoValueOfGetsNoRow() {
        // Type 9 is added only to the app's local copy of 301. The list must still show just the
        // type-5 row.
        APILocalData.getAPILocalDataReference(RuntimeEnvironment.getApplication()).getAttribute(301).getObservableAttributeTypes().add(9);
        assertEquals(Collections.singletonList("Value of type 5"), LinkTestHub.rows(LinkTestHub.open(NewObservationAttributeFragmentActivity.class,
                new Intent().putExtra("nodeID", 30)), LIST));
    }

    @Test
    public void unknownOrMissingIdsShowTheFallbackOrNothing() {
        // Node 999 and attribute 0 are missing from the data and each gives one fallback row,
        // while an unknown selected node gives an empty value list.
        List<String> noType = LinkTestHub.rows(LinkTestHub.open(NewObservationAttributeFragmentActivity.class,
                new Intent().putExtra("nodeID", 999)), LIST);
        List<String> noDevice = LinkTestHub.rows(LinkTestHub.open(NewObservationNodeFragmentActivity.class,
                new Intent().putExtra("nodeID", 40).putExtra("attributeID", 0)), LIST);
        List<String> noValue = LinkTestHub.rows(LinkTestHub.open(NewObservationAttributeToObserveFragmentActivity.class,
                new Intent().putExtra("nodeID", 40).putExtra("attributeID", 401).putExtra("attribute_type", 5)
                        .putExtra("selected_nodeID", 999)), LIST);
        // The fallback strings are resolved through NewObservationAttributeFragmentActivity's
        // static activity field.
        Activity any = NewObservationAttributeFragmentActivity.activity;
        assertEquals(Collections.singletonList(any.getString(R.string.GENERAL_LINK_FALLBACK)), noType);
        assertEquals(Collections.singletonList(any.getString(R.string.DEVICES_SCREEN_ADDLINK_SOURCEDEVICE_FALLBACK)), noDevice);
        assertEquals(Collections.emptyList(), noValue);
    }
}
