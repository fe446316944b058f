/*
 * Shared setup for the link-screen tests. start() adds the NODES devices and a "Hall" group to a
 * fresh HubStandIn, sets user 1's role and logs the app in. open() builds a screen and lets queued
 * work run. rows() turns each child of a list into one string, so tests compare whole rows. The
 * JSON uses single quotes, and its names contain "%20", which the screens show as spaces, for
 * example "Hall sensor".
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.hub.HubStandIn;

/** The hub stand-in with linked devices, and the texts of the rows a link screen shows. */
final class LinkTestHub {
    /** 30 observes 311 and 321; 40 observes 311 (type 5) and 312 (type 8); 41 has no link. */
    static final String NODES = "["
            + "{'id':30,'name':'Heating%20actuator','cube_type':1,'attributes':["
            + " {'id':301,'node_id':30,'type':5,'can_observe':true,'observable_attribute_types':[5],'observed_attribute_ids':[311,321]}]},"
            + "{'id':31,'name':'Hall%20sensor','cube_type':1,'attributes':["
            + " {'id':311,'node_id':31,'type':5,'observed':true,'observed_by_attribute_ids':[301,401]},"
            + " {'id':312,'node_id':31,'type':8,'observed':true,'observed_by_attribute_ids':[402]}]},"
            + "{'id':32,'name':'Bath%20sensor','cube_type':1,'attributes':["
            + " {'id':321,'node_id':32,'type':5,'observed':true,'observed_by_attribute_ids':[301]},"
            + " {'id':322,'node_id':32,'type':5},{'id':323,'node_id':32,'type':8}]},"
            + "{'id':40,'name':'Wall%20display','cube_type':1,'attributes':["
            + " {'id':401,'node_id':40,'type':5,'can_observe':true,'observable_attribute_types':[5,8],'observed_attribute_ids':[311]},"
            + " {'id':402,'node_id':40,'type':8,'can_observe':true,'observable_attribute_types':[8],'observed_attribute_ids':[312]}]},"
            + "{'id':41,'name':'Window%20contact','cube_type':1,'attributes':[{'id':411,'node_id':41,'type':9}]}]";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LinkTestHub() {
    }

    /** Starts the stand-in with these devices, a group "Hall" of node 31, the admin in the given role, and logs in. */
    static HubStandIn start(int role) throws Exception {
        HubStandIn hub = HubStandIn.start();
        synchronized (hub) {
            JSONObject state = hub.state();
            JSONArray nodes = new JSONArray(NODES);
            for (int i = 0; i < nodes.length(); i++) {
                // Each node is appended to the hub's existing "nodes" array, so the nodes the hub
                // already holds stay.
                state.getJSONArray("nodes").put(nodes.get(i));
            }
            // Group 2 contains node 31, which is why Hall sensor rows end in " | Hall".
            state.getJSONArray("groups").put(new JSONObject("{'id':2,'name':'Hall','owner':1,'node_ids':[31]}"));
            // The role is set before the login below, while the state is still locked.
            hub.find("user", 1).put("role", role);
        }
        // The login happens after the state is complete, so the app's data already holds these
        // links.
        HubTestSupport.loginAndConnect((MyApplication) RuntimeEnvironment.getApplication());
        return hub;
    }

    static <T extends Activity> T open(Class<T> host, Intent intent) {
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        // A condition that is always true only lets queued main-thread work and hub replies run
        // before the activity is returned.
        HubTestSupport.idleUntil(() -> true);
        return activity;
    }

    /** The texts of the list's rows: each row's TextViews that show text, joined with " | ". */
    static List<String> rows(Activity activity, int listID) {
        ViewGroup list = activity.findViewById(listID);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * A TextView gives its text. A ViewGroup joins its children's non-empty texts with " | ". Any
     * other view gives "". For example, children "Hall sensor", "" and "Hall" give "Hall sensor |
     * Hall".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain View skips the loop without a
        // failed cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    /**
     * Waits until the overview list has exactly count rows, and returns whether it got there.
     */
    static boolean waitForRows(Activity activity, int count) {
        return HubTestSupport.idleUntil(() -> rows(activity, R.id.observation_overview_parent_layout).size() == count);
    }
}
