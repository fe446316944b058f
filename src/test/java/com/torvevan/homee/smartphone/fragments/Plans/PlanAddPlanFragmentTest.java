/*
 * Checks the screen that picks which devices belong to a plan, opened the way the plan's detail
 * screen opens it. Rows are read through the RecyclerView's laid-out children, and the selection
 * changes by clicking rows or the select-all and select-none buttons. The Done button sends the
 * selection. Success is judged by counting type 30 messages that arrive after a saved index, and
 * by the plan's node_ids in the hub.
 */
package com.torvevan.homee.smartphone.fragments.Plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanFragmentActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanAddPlanFragmentTest {
    private PlanTestHub t;

    @Before
    public void setUp() throws Exception {
        t = new PlanTestHub();
    }

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    private Activity open(int planID) {
        // setup() takes the activity through create, start and resume, so the list is bound and
        // laid out before the test reads it.
        return Robolectric.buildActivity(PlanAddPlanFragmentActivity.class, new Intent(t.app, PlanAddPlanFragmentActivity.class)
                .putExtra("planID", planID).putExtra("detailScreen", true)).setup().get();
    }

    /**
     * getChildAt indexes the views currently laid out. These match adapter positions here only
     * because these short lists fit on screen without scrolling.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.select_node_list_row_name)).getText().toString();
    }

    private static boolean ticked(RecyclerView list, int position) {
        return ((CheckBox) list.getChildAt(position).findViewById(R.id.select_node_list_row_checkbox)).isChecked();
    }

    private String nodeIDs(int planID) throws Exception {
        // Reads node_ids while holding the hub's lock, the same lock the tests take around pushes.
        synchronized (t.hub) {
            JSONArray ids = t.hub.find("plan", planID).getJSONArray("node_ids");
            return ids.toString();
        }
    }

    @Test
    public void devicesOfThePlanAreTickedAndDoneSendsTheSelection() throws Exception {
        Activity a = open(1);
        RecyclerView list = a.findViewById(R.id.fragment_settings_extension_available_objects_listview);
        assertEquals(a.getString(R.string.PLANS_SCREEN_EDIT_NODES_HEATING_DESCRIPTION), ((TextView) a.findViewById(R.id.plan_add_plan_description)).getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Living room thermostat", row(list, 0));
        assertTrue(ticked(list, 0));
        assertEquals("Bedroom thermostat", row(list, 1));
        assertFalse(ticked(list, 1));
        assertEquals("", row(list, 2));

        list.getChildAt(1).performClick();
        assertTrue(ticked(list, 1));
        // Pushes plan 2 back unchanged. A message about another plan must not close this screen,
        // and settle gives that message time to arrive.
        synchronized (t.hub) {
            t.hub.push("plan", t.hub.find("plan", 2));
        }
        PlanTestHub.settle();
        assertFalse(a.isFinishing());
        // The mark is taken after settle, so the pushed plan's traffic falls before it and only
        // the Done click's messages are counted.
        int before = t.messages.size();
        a.findViewById(R.id.fragment_list_groups_add_button).performClick();
        PlanTestHub.waitFor(() -> t.messagesOfType(30, before).size() == 1);
        // After the update the hub's node_ids hold both ticked devices, and only then does the
        // screen finish.
        assertEquals("[1,4]", nodeIDs(1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectAllAndNoneChangeTheSelection() throws Exception {
        Activity a = open(2);
        RecyclerView list = a.findViewById(R.id.fragment_settings_extension_available_objects_listview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dishwasher plug", row(list, 0));

        a.findViewById(R.id.plan_select_thermostats_select_none).performClick();
        PlanTestHub.settle();
        assertFalse(ticked(list, 0));
        int before = t.messages.size();
        a.findViewById(R.id.fragment_list_groups_add_button).performClick();
        PlanTestHub.settle();
        // With nothing ticked, Done shows a snackbar instead of sending. The test waits for the
        // snackbar view to exist before reading its text.
        HubTestSupport.waitUntil(() -> a.findViewById(R.id.snackbar_text) != null);
        assertEquals(a.getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_NOSELECTION), ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(0, t.messagesOfType(30, before).size());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.plan_select_thermostats_select_all).performClick();
        PlanTestHub.settle();
        assertTrue(ticked(list, 0));
        a.findViewById(R.id.fragment_list_groups_add_button).performClick();
        // before is reused from the failed attempt, which sent nothing, so exactly one update must
        // follow the second click.
        PlanTestHub.waitFor(() -> t.messagesOfType(30, before).size() == 1);
        assertEquals("[3]", nodeIDs(2));
    }
}
