/*
 * Tests the attribute history helpers against a live hub session and against histories built in
 * memory. setUp starts the hub, logs the app in and registers a receiver that keeps each websocket
 * payload of message type 17. answeredPoints sends one request, waits for the next such payload
 * and counts its points, so the request tests depend on that receiver and on the shared histories
 * list. The chart tests build Attribute and AttributeHistory objects directly and check the points
 * and axis labels from convertAttributeHistoryToChartElement, with times shown in the hub's zone.
 * Other tests cover the per-node chart choice in shared preferences, the interval and type rules,
 * line colours and appending a live value.
 */
package com.torvevan.homee.smartphone.helperclasses;

import static com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributeHistorys.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.HubTestSupport;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.elements.ChartElement;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import standin.hub.HubStandIn;

/** History requests per interval, chart data in the hub's time zone, the chart choice per node, and the rules. */
@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsForAttributeHistorysTest {
    /** 2025-12-16 16:00 UTC, 17:00 in the hub's zone (Europe/Berlin); a float holds it exactly. */
    private static final long T0 = 1765900800L;
    private HubStandIn hub;
    private MyApplication app;
    /**
     * Filled by the receiver registered in setUp; answeredPoints reads only entries added after
     * its own request by remembering the size first.
     */
    private final List<String> histories = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        hub = HubStandIn.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        HubTestSupport.loginAndConnect(app);
        // Registered after login so that it receives messages from the connected websocket;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from within the app.
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String json = intent.getStringExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON);
                // Only type 17 payloads are kept, and these are exactly what answeredPoints parses
                // as attribute histories.
                if (APICoreCommunication.getAPIReference(context).getWebsocketMessageType(json) == 17) {
                    histories.add(json);
                }
            }
        }, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        app.stoppWebsocketConnection();
        hub.stop();
    }

    /**
     * Runs one request, waits until one more history payload has arrived (idleUntil must report
     * success) and returns its number of points; every reply must belong to attribute 10, the one
     * the test stores points for.
     */
    private int answeredPoints(Runnable request) {
        int before = histories.size();
        request.run();
        assertTrue(HubTestSupport.idleUntil(() -> histories.size() > before));
        AttributeHistory history = new JSONObjectBuilder().createAttributeHistory(histories.get(before));
        assertEquals(10, history.getAttributeID());
        return history.getHistoryData().size();
    }

    @Test
    public void requestsAskTheHubForTheRangeOfEachInterval() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONArray stored = new JSONArray();
        // Four stored points at 60 days, 20 days, 3 days and 2 hours before now, so each wider
        // interval takes in one more: day 1, week 2, month 3, year 4.
        for (long ago : new long[]{60 * 86400, 20 * 86400, 3 * 86400, 2 * 3600}) {
            stored.put(new JSONObject().put("time", now - ago).put("value", 20));
        }
        // Stores the points for attribute 10 in the hub's state while holding the hub's lock.
        synchronized (hub) {
            hub.state().getJSONObject("attribute_history").put("10", stored);
        }
        Attribute attribute = APILocalData.getAPILocalDataReference(app).getAttribute(10);
        assertEquals(1, answeredPoints(() -> requestHistoryData(attribute, CHART_TIME_INTERVAL_DAY, app)));
        assertEquals(2, answeredPoints(() -> requestHistoryData(attribute, CHART_TIME_INTERVAL_WEEK, app)));
        assertEquals(3, answeredPoints(() -> requestHistoryData(attribute, CHART_TIME_INTERVAL_MONTH, app)));
        assertEquals(4, answeredPoints(() -> requestHistoryData(attribute, CHART_TIME_INTERVAL_YEAR, app)));
        // With a start time the range begins there: a day from 3 days and 60 seconds ago holds
        // only the 3-day point, and a week from 21 days ago holds only the 20-day point.
        assertEquals(1, answeredPoints(() -> requestHistoryDataWithStartTime(attribute, CHART_TIME_INTERVAL_DAY, now - 3 * 86400 - 60, app)));
        assertEquals(1, answeredPoints(() -> requestHistoryDataWithStartTime(attribute, CHART_TIME_INTERVAL_WEEK, now - 21 * 86400, app)));
        // A start time of 0 is answered with all four stored points.
        assertEquals(4, answeredPoints(() -> requestHistoryDataWithStartTime(attribute, CHART_TIME_INTERVAL_DAY, 0, app)));
    }

    /**
     * Builds an AttributeHistory for attribute 1 from parallel time and value arrays through the
     * same JSON parsing the app applies to websocket payloads; values needs at least as many
     * entries as times.
     */
    private static AttributeHistory history(long[] times, float[] values) throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < times.length; i++) {
            data.put(new JSONObject().put("time", times[i]).put("value", values[i]));
        }
        return new JSONObjectBuilder().createAttributeHistory(new JSONObject().put("attribute_history",
                new JSONObject().put("attribute_id", 1).put("data", data)).toString());
    }

    /**
     * Builds a detached attribute with only type, range, step and unit set.
     */
    private static Attribute attribute(int type, float min, float max, float step, String unit) {
        Attribute attribute = new Attribute();
        attribute.setAttributeType(type);
        attribute.setMinimum(min);
        attribute.setMaximum(max);
        attribute.setStepValue(step);
        attribute.setUnit(unit);
        return attribute;
    }

    /**
     * Chart points start at y 0 and hold their value as an animation target; finish() moves the
     * point to its target so the final value can be read.
     */
    private static float targetY(PointValue point) {
        point.finish();
        return point.getY();
    }

    @Test
    public void stepChartGetsHoldPointsAndLabelsInTheHubsTimeZone() throws Exception {
        Attribute onOff = attribute(1, 0, 1, 1, "");
        // On-off history: 0 at T0, 1 at T0+600, 0 at T0+610 and 0 at T0+3600.
        ChartElement chart = convertAttributeHistoryToChartElement(history(new long[]{T0, T0 + 600, T0 + 610, T0 + 3600},
                new float[]{0, 1, 0, 0}), onOff, CHART_TIME_INTERVAL_DAY, app);
        List<PointValue> points = chart.getPointValues();
        // Five points: the four stored ones plus one at T0+599 with value 0, which keeps the line
        // flat until the jump to 1 at T0+600.
        assertEquals(5, points.size());
        float[] expectedY = {0, 0, 1, 0, 0};
        long[] expectedX = {T0, T0 + 599, T0 + 600, T0 + 610, T0 + 3600};
        for (int i = 0; i < 5; i++) {
            assertEquals(0f, points.get(i).getY(), 0f);
            assertEquals(expectedY[i], targetY(points.get(i)), 0f);
            // X values are floats, and near T0 a float only has 128-second steps, so a tolerance
            // of 64 accepts times such as T0+599 after rounding.
            assertEquals(expectedX[i], points.get(i).getX(), 64f);
        }
        assertEquals(1f, chart.getMaxYValue(), 0f);
        assertEquals(0f, chart.getMinYValue(), 0f);
        List<AxisValue> x = chart.getxAxisValues();
        // Six x labels in ten-minute steps, 17:00 to 17:50 in the hub's zone, cover the hour of
        // data.
        assertEquals(6, x.size());
        assertEquals("17:00", new String(x.get(0).getLabelAsChars()));
        assertEquals("17:50", new String(x.get(5).getLabelAsChars()));
        assertEquals(2, chart.getyAxisValues().size());
        assertEquals("1", new String(chart.getyAxisValues().get(1).getLabelAsChars()));
    }

    @Test
    public void negativeValuesWidenTheYAxisBelowAndLabelsCarryTheUnit() throws Exception {
        Attribute temperature = attribute(5, -20, 40, 0.5f, "%C2%B0C");
        ChartElement chart = convertAttributeHistoryToChartElement(history(new long[]{T0, T0 + 86400},
                new float[]{-10, 20}), temperature, CHART_TIME_INTERVAL_WEEK, app);
        assertEquals(2, chart.getPointValues().size());
        assertEquals(20f, chart.getMaxYValue(), 0f);
        assertEquals(-10f, chart.getMinYValue(), 0f);
        List<AxisValue> y = chart.getyAxisValues();
        // The y labels run from -13 to 26 in the attribute's 0.5 step, which gives (26 - (-13)) /
        // 0.5 + 1 = 79 labels, reaching below the lowest value and above the highest.
        assertEquals(79, y.size());
        assertEquals("-13 °C", new String(y.get(0).getLabelAsChars()));
        assertEquals("26 °C", new String(y.get(78).getLabelAsChars()));
        // The week interval gives 48 x labels with weekday and time, the first at T0.
        assertEquals(48, chart.getxAxisValues().size());
        assertEquals("Tue, 17:00", new String(chart.getxAxisValues().get(0).getLabelAsChars()));
        // A null history still yields a chart element, with no points.
        assertTrue(convertAttributeHistoryToChartElement(null, temperature, CHART_TIME_INTERVAL_DAY, app).getPointValues().isEmpty());
    }

    @Test
    public void chartChoicePerNodeIsSavedReadAndRemoved() {
        Node node = new Node();
        node.setNodeID(5);
        Attribute attribute = new Attribute();
        attribute.setAttributeID(12);
        addOrUpdateKeyValueObjectToAttributeHistorySharedPref(node, attribute, CHART_TIME_INTERVAL_WEEK, app);
        // The choice is stored under "node_id_<node>" as
        // "attribute_id_<attribute>;time_interval_<interval>", with the week interval written as
        // 2.
        assertEquals("attribute_id_12;time_interval_2",
                app.getSharedPreferences("ATTRIBUTE_HISTORY_SHARED_PREF", Context.MODE_PRIVATE).getString("node_id_5", ""));
        attribute.setAttributeID(13);
        // A second call for the same node replaces its entry instead of adding one.
        addOrUpdateKeyValueObjectToAttributeHistorySharedPref(node, attribute, CHART_TIME_INTERVAL_MONTH, app);
        // Reading splits the entry back into a map keyed by the three prefixes: node 5, attribute
        // 13 and month as 3.
        Map<String, Integer> entry = getAttributeHistorySharedPrefEntrieFromOneNode(node, app);
        assertEquals(5, (int) entry.get("node_id_"));
        assertEquals(13, (int) entry.get("attribute_id_"));
        assertEquals(3, (int) entry.get("time_interval_"));
        removeKeyValueObjectFromAttributeHistorySharedPref(node, app);
        assertNull(getAttributeHistorySharedPrefEntrieFromOneNode(node, app));
        addOrUpdateKeyValueObjectToAttributeHistorySharedPref(node, attribute, CHART_TIME_INTERVAL_DAY, app);
        removeAllKeyValueObjectsFromAttributeHistorySharedPref(app);
        assertNull(getAttributeHistorySharedPrefEntrieFromOneNode(node, app));
        // A removed entry and a null node both read as null.
        assertNull(getAttributeHistorySharedPrefEntrieFromOneNode(null, app));
    }

    @Test
    public void intervalValidTypesStepChartsAndLineColourFollowTheRules() {
        // A one-day span or an end before the start gives 1, seven days give 2, 31 days give 3,
        // and an empty span from 5 to 5 gives 0.
        assertEquals(1, getChartTimeInterval(0, 86400));
        assertEquals(1, getChartTimeInterval(100, 0));
        assertEquals(2, getChartTimeInterval(0, 604800));
        assertEquals(3, getChartTimeInterval(0, 2678400));
        assertEquals(0, getChartTimeInterval(5, 5));
        // Type 313 counts as a history attribute, type 2 and null don't, and type 239 is one
        // without month history.
        assertTrue(isAttributeHistoryValidAttribute(attribute(313, 0, 0, 0, "")));
        assertFalse(isAttributeHistoryValidAttribute(attribute(2, 0, 0, 0, "")));
        assertFalse(isAttributeHistoryValidAttribute(null));
        assertTrue(isAttributeWithoutMonthHistory(attribute(239, 0, 0, 0, "")));
        assertFalse(isAttributeWithoutMonthHistory(attribute(5, 0, 0, 0, "")));
        // Type 5 makes a step chart only with a 0 to 1 range and step 1, while type 205 makes one
        // even with a range up to 100.
        assertTrue(isStepChart(attribute(5, 0, 1, 1, "")));
        assertTrue(isStepChart(attribute(205, 0, 100, 1, "")));
        assertFalse(isStepChart(attribute(5, 0, 100, 1, "")));
        // Node 1 of the logged-in hub has two history attributes, and a null node gives an empty
        // list.
        Node thermostat = APILocalData.getAPILocalDataReference(app).getNode(1);
        assertEquals(2, getAttributeHistoryValideAttributes(thermostat).size());
        assertTrue(getAttributeHistoryValideAttributes(null).isEmpty());
        assertTrue(showHistoryNodeInfoScreen(thermostat));
        assertFalse(showHistoryNodeDetailScreen(APILocalData.getAPILocalDataReference(app).getNode(2)));
        Node http = new Node();
        http.setCubeType(HelperFunctionsForNodes.CUBE_TYPE_HTTP);
        // Only the node decides the colour here, so points and attribute are passed as null: an
        // HTTP cube type gets its own chart colour, node 1 the default one.
        assertEquals(app.getColor(R.color.chart_line_color_for_http_devices), getLine(http, null, null, app).getColor());
        assertEquals(app.getColor(R.color.node_cubetype_default_color), getLine(thermostat, null, null, app).getColor());
    }

    @Test
    public void liveValueIsAppendedToTheChartButNotForGuests() throws Exception {
        Attribute onOff = attribute(1, 0, 1, 1, "");
        LineChartView view = new LineChartView(app);
        List<PointValue> points = new ArrayList<>(Arrays.asList(new PointValue(T0, 0)));
        view.setLineChartData(new LineChartData(new ArrayList<>(Arrays.asList(getLine(new Node(), points, onOff, app)))));
        onOff.setCurrentValue(1);
        onOff.setLastChanged((int) T0 + 1280);
        // With true as the third argument nothing is appended, so the single starting point stays.
        addOneItemToTheChart(view, onOff, true);
        assertEquals(1, view.getLineChartData().getLines().get(0).getValues().size());
        // With false the current value 1, changed at T0+1280, is appended after a hold point
        // carrying the previous value 0, giving three points, and the viewport's right edge moves
        // to that time.
        addOneItemToTheChart(view, onOff, false);
        List<PointValue> shown = view.getLineChartData().getLines().get(0).getValues();
        assertEquals(3, shown.size());
        assertEquals(0f, shown.get(1).getY(), 0f);
        assertEquals(1f, shown.get(2).getY(), 0f);
        assertEquals(T0 + 1280, view.getCurrentViewport().right, 64f);
    }
}
