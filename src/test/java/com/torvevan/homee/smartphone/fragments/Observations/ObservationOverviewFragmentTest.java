/*
 * Opens the link overview for a node on a hub from LinkTestHub.start and checks its rows. Tapping
 * a row deletes one link and the delete-all button removes every link, each after confirming the
 * latest alert dialog, and the hub's arrays are checked afterwards. Role 4 gets no dialog and
 * hidden controls. A value change on another node must leave the list unchanged. Each test starts
 * its own hub with the role it needs, so there is no @Before, and tearDown closes the app's
 * connection before stopping the hub.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.ObservationOverviewFragmentActivity;
import com.torvevan.smartphone.library.api.APILocalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.hub.HubStandIn;

/** An actor's links, delete one and delete all on the hub; role 4 reads only. */
@RunWith(RobolectricTestRunner.class)
public class ObservationOverviewFragmentTest {
    private HubStandIn hub;

    @After
    public void tearDown() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).stoppWebsocketConnection();
        hub.stop();
    }

    private ObservationOverviewFragmentActivity open(int nodeID) {
        return LinkTestHub.open(ObservationOverviewFragmentActivity.class,
                new Intent().putExtra("nodeID", nodeID).putExtra("cube_type", 1));
    }

    /**
     * Clicks the dialog's positive button, then resets ShadowAlertDialog so a later
     * getLatestDialog does not return this dialog again.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    @Test
    public void listsWhatTheActorObservesAndDeletesOneThenAll() throws Exception {
        hub = LinkTestHub.start(2);
        ObservationOverviewFragmentActivity activity = open(30);
        // Node 30's value 301 observes 311 (Hall sensor, in group Hall) and 321 (Bath sensor),
        // giving two rows with add and delete-all visible.
        assertEquals(Arrays.asList("Value of type 5 | Value of type 5 from Hall sensor | Hall",
                "Value of type 5 | Value of type 5 from Bath sensor"), LinkTestHub.rows(activity, R.id.observation_overview_parent_layout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delet_all_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.observation_overview_add_new_observation).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.observation_overview_parent_layout)).getChildAt(0).performClick();
        // Confirming the row-0 delete removes the link from 301 to 311 on both sides; 311 keeps
        // only its other observer, 401.
        confirm();
        assertTrue(HubTestSupport.idleUntil(() -> LinkTestHub.rows(activity, R.id.observation_overview_parent_layout).size() == 1));
        assertEquals("[321]", hub.find("attribute", 301).getJSONArray("observed_attribute_ids").toString());
        assertEquals("[401]", hub.find("attribute", 311).getJSONArray("observed_by_attribute_ids").toString());

        // Delete all empties 301's list and clears 321's observed flag. The list falls back to a
        // single fallback row and hides the delete-all layout.
        activity.findViewById(R.id.delet_all_button).performClick();
        confirm();
        assertTrue(HubTestSupport.idleUntil(() -> LinkTestHub.rows(activity, R.id.observation_overview_parent_layout)
                .equals(Arrays.asList(activity.getString(R.string.GENERAL_LINK_FALLBACK)))));
        assertEquals(0, hub.find("attribute", 301).getJSONArray("observed_attribute_ids").length());
        assertEquals(false, hub.find("attribute", 321).getBoolean("observed"));
        assertEquals(View.GONE, activity.findViewById(R.id.delet_all_layout).getVisibility());
    }

    @Test
    public void roleFourSeesLinksButCannotDeleteOrAdd() throws Exception {
        hub = LinkTestHub.start(4);
        ObservationOverviewFragmentActivity activity = open(30);
        ((ViewGroup) activity.findViewById(R.id.observation_overview_parent_layout)).getChildAt(0).performClick();
        // Under role 4 a row tap opens no dialog. Add is INVISIBLE, so it keeps its space, while
        // delete-all is GONE, and the description shows the links header.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.delet_all_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.observation_overview_add_new_observation).getVisibility());
        assertEquals(activity.getString(R.string.DEVICES_SCREEN_LINKS_HEADER),
                ((android.widget.TextView) activity.findViewById(R.id.observation_overview_description_text)).getText().toString());
    }

    @Test
    public void aChangeOfAnotherNodeLeavesTheListAsItIs() throws Exception {
        hub = LinkTestHub.start(2);
        ObservationOverviewFragmentActivity activity = open(40);
        APILocalData data = APILocalData.getAPILocalDataReference(activity);
        // 401's links are cleared only in the app's local data. A rebuild from that data would
        // drop the 401 row, so still having 2 rows after node 30's value change arrives shows the
        // list was not rebuilt.
        data.getAttribute(401).getObservedAttributeIDs().clear();
        hub.setAttributeValue(301, 1);
        assertTrue(HubTestSupport.idleUntil(() -> data.getAttribute(301).getCurrentValue() == 1f));
        // One more idle lets any list update queued by the value change run before the rows are
        // counted.
        HubTestSupport.idleUntil(() -> true);
        assertEquals(2, LinkTestHub.rows(activity, R.id.observation_overview_parent_layout).size());
    }
}
