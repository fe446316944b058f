/*
 * Exercises the plan detail screen for a heating plan (1) and an electricity plan (2), each opened
 * fresh on a PlanTestHub that every test starts and stops. Checks read the rows, the week bars
 * (built as weighted, coloured views) and the intents that rows start. Actions that change a plan
 * are judged by type 30 messages counted after a saved index and by the plan's state in the hub.
 * Pushes through the hub check that the open screen redraws. The electricity test seeds hourly
 * prices with storeDayPrices before opening, because the chart loads them as the screen starts.
 */
package com.torvevan.homee.smartphone.fragments.Plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.elements.ElectricityPriceChartElement;
import com.torvevan.homee.smartphone.fragmentactivity.Nodes.NodeShowHomeegramsFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanModiFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanWindowFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanChangeTempValuesFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanDailyScheduleOverviewFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanDetailAddNoteFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanDetailScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanSelectIconFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Users.UserRestrictionFragmentActivity;
import com.torvevan.homee.smartphone.fragments.Dashboard.DashboardFragment;
import com.torvevan.smartphone.library.api.APILocalData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlanInfoScreenFragmentTest {
    private PlanTestHub t;

    @Before
    public void setUp() throws Exception {
        t = new PlanTestHub();
    }

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    /**
     * setup() takes the screen through create, start and resume, so its rows and bars are drawn
     * before this returns. The plan is chosen only by the planID extra.
     */
    static Activity open(PlanTestHub t, int planID) {
        return Robolectric.buildActivity(PlanDetailScreenFragmentActivity.class,
                new Intent(t.app, PlanDetailScreenFragmentActivity.class).putExtra("planID", planID)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each child of a day layout is one segment: its layout weight is its length and its
     * ColorDrawable colour is its mode. The child count is compared first, so a missing or extra
     * segment fails before any index is read.
     */
    private static void assertBars(Activity a, int barsID, int[] weights, int[] colors) {
        LinearLayout bars = a.findViewById(barsID);
        assertEquals(weights.length, bars.getChildCount());
        for (int i = 0; i < weights.length; i++) {
            assertEquals(weights[i], ((LinearLayout.LayoutParams) bars.getChildAt(i).getLayoutParams()).weight, 0f);
            assertEquals(a.getResources().getColor(colors[i]), ((ColorDrawable) bars.getChildAt(i).getBackground()).getColor());
        }
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only the
     * intent from its own click. A click that starts nothing returns null and fails on
     * getComponent. Every target must carry planID 1, so this helper only fits the heating plan.
     */
    private static Intent clickAndNext(Activity a, int id, Class<?> target) {
        a.findViewById(id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("planID", 0));
        return next;
    }

    @Test
    public void heatingPlanShowsInfoRowsWeekBarsAndOpensSubScreens() {
        Activity a = open(t, 1);
        assertTrue(((Switch) a.findViewById(R.id.plan_info_screen_enabled_switch)).isChecked());
        assertEquals("Living room thermostat", text(a, R.id.plan_info_screen_used_devices_row_description));
        assertEquals("Heating", ((TextView) a.findViewById(R.id.activity_node_detail_node_name_row_edittext)).getHint().toString());
        assertEquals("Winter", text(a, R.id.plan_info_screen_information_note_row_description));
        assertEquals(a.getString(R.string.USER_RESTRICTION_NONE), text(a, R.id.plan_info_screen_information_restriction_row_description));
        assertEquals("admin", text(a, R.id.plan_info_screen_information_owner_row_description));
        // The added date is formatted in Europe/Berlin whatever the default zone is, so the
        // expected text uses the same zone and pattern.
        SimpleDateFormat added = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        added.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        assertEquals(added.format(new Date(1700000000000L)), text(a, R.id.plan_info_screen_information_added_row_description));
        assertEquals(a.getString(R.string.GENERAL_DISABLED), text(a, R.id.plan_detail_screen_windowautomatic_row_text));
        assertEquals(a.getString(R.string.GENERAL_ENABLED), text(a, R.id.plan_detail_screen_awaymode_row_text));
        // Plan controls stay hidden while DashboardFragment.showPlanControls holds its default of
        // false; only planControlsSwitchModes turns it on.
        assertEquals(View.GONE, a.findViewById(R.id.plan_info_screen_control_layout).getVisibility());

        // Monday: night until 06:00, comfort until 22:00, night again; the other days keep Monday's night.
        assertBars(a, R.id.plan_info_screen_monday_overview_layout, new int[]{72, 192, 24},
                new int[]{R.color.plan_mode_night, R.color.plan_mode_comfort, R.color.plan_mode_night});
        // Weights count five-minute steps, 288 to a day. On Monday, night up to 06:00 is 72,
        // comfort up to 22:00 is 192, and night up to 24:00 is 24. Sunday's 264 + 24 shows that
        // the night from 22:00 stays a segment of its own rather than merging with the night
        // before it.
        assertBars(a, R.id.plan_info_screen_sunday_overview_layout, new int[]{264, 24},
                new int[]{R.color.plan_mode_night, R.color.plan_mode_night});

        // dayValue counts Monday as 0, so Thursday is 3.
        assertEquals(3, clickAndNext(a, R.id.plan_info_screen_thursday_layout, PlanDailyScheduleOverviewFragmentActivity.class).getIntExtra("dayValue", -1));
        assertTrue(clickAndNext(a, R.id.plan_info_screen_used_devices_row_layout, PlanAddPlanFragmentActivity.class).getBooleanExtra("detailScreen", false));
        clickAndNext(a, R.id.plan_info_screen_information_note_row_layout, PlanDetailAddNoteFragmentActivity.class);
        assertTrue(clickAndNext(a, R.id.plan_info_screen_information_icon_row_layout, PlanSelectIconFragmentActivity.class).getBooleanExtra("detailScreen", false));
        clickAndNext(a, R.id.plan_detail_screen_temperatures_row_layout, PlanChangeTempValuesFragmentActivity.class);
        assertTrue(clickAndNext(a, R.id.plan_detail_screen_windowautomatic_row_layout, PlanAddPlanWindowFragmentActivity.class).getBooleanExtra("detailScreen", false));
        assertTrue(clickAndNext(a, R.id.plan_detail_screen_awaymode_row_layout, PlanAddPlanModiFragmentActivity.class).getBooleanExtra("detailScreen", false));
        assertEquals("Good morning", text(a, R.id.plan_info_screen_usage_homeegrams_row_description));
        // isGroup is read with a default of true, so this check passes only if the extra is
        // actually set to false.
        assertFalse(clickAndNext(a, R.id.plan_info_screen_usage_homeegrams_row_layout, NodeShowHomeegramsFragmentActivity.class).getBooleanExtra("isGroup", true));
        // The restriction screen is checked outside clickAndNext because it takes object_name and
        // object_id instead of planID.
        a.findViewById(R.id.plan_info_screen_information_restriction_row_layout).performClick();
        Intent restriction = shadowOf(a).getNextStartedActivity();
        assertEquals(UserRestrictionFragmentActivity.class.getName(), restriction.getComponent().getClassName());
        assertEquals("plan", restriction.getStringExtra("object_name"));
        assertEquals(1, restriction.getIntExtra("object_id", 0));
    }

    /**
     * Gives the date text for offset days from now. PlanTestHub sets Robolectric's clock to the
     * real time, so this matches the day the screen labels as today or yesterday.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void electricityPlanShowsPricesDaysOnOffBarAndSendsParameters() throws Exception {
        // Today's price rises a cent per hour from 0.20, so hour 14 is 0.34. Yesterday stays at
        // 0.1 except for one negative hour, which is used to test the axis.
        float[] today = new float[24], yesterday = new float[24];
        for (int h = 0; h < 24; h++) {
            today[h] = 0.20f + h / 100f;
            yesterday[h] = h == 3 ? -0.5f : 0.1f;
        }
        // Prices are stored before the screen opens, since it requests today's history as it
        // starts.
        t.storeDayPrices(0, today);
        t.storeDayPrices(-1, yesterday);
        Activity a = open(t, 2);
        CombinedChart chart = a.findViewById(R.id.combined_chart);
        LineDataSet prices = chart.getData().getLineData().getDataSetByIndex(0);
        // The history arrives asynchronously, so the test waits for all 24 points before reading
        // any.
        PlanTestHub.waitFor(() -> prices.getValues().size() == 24);
        assertEquals(0.34f, prices.getValues().get(14).getY(), 0.0001f);
        assertEquals(View.GONE, a.findViewById(R.id.chart_black_background).getVisibility());
        assertEquals(a.getString(R.string.CALENDAR_TODAY) + ", " + day(0), text(a, R.id.energyprice_chart_day_text));

        // Highlight(14, 0) selects x 14 in data set 0. The expected hour comes from that entry's
        // timestamp in seconds, formatted in the default zone.
        chart.highlightValue(new Highlight(14, 0), true);
        String hours = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date(((ElectricityPriceChartElement) prices.getValues().get(14).getData()).getTimestamp() * 1000L));
        assertTrue(text(a, R.id.tool_tip).startsWith(a.getString(R.string.CALENDAR_TODAY) + ", " + hours + "-"));
        assertTrue(text(a, R.id.tool_tip).endsWith(":\n0.34 EUR/kWh"));
        chart.highlightValue(null, true);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tooltip_bg).getVisibility());

        // On from 06:00 to 22:00, in quarter-hour slots as the screen counts them.
        LinearLayout bar = a.findViewById(R.id.plan_info_screen_electricity_schedule_parent);
        // Three segments, off, on (orange) and off; clicking the on segment shows its operating
        // window in the duration tip.
        assertEquals(3, bar.getChildCount());
        int[] weights = {25, 65, 6};
        int[] colors = {R.color.electricity_schedule_overview, R.color.electricity_price_orange, R.color.electricity_schedule_overview};
        for (int i = 0; i < 3; i++) {
            assertEquals(weights[i], ((LinearLayout.LayoutParams) bar.getChildAt(i).getLayoutParams()).weight, 0f);
            assertEquals(a.getResources().getColor(colors[i]), ((ColorDrawable) bar.getChildAt(i).getBackground()).getColor());
        }
        bar.getChildAt(1).performClick();
        assertEquals(a.getString(R.string.PLANS_SCREEN_EDIT_PARAMETER_OPERATINGTIME) + ":\n06:00-22:00 " + a.getString(R.string.HOMEEGRAMS_LOGIC_OCLOCK), text(a, R.id.duration_tip));

        // Back to yesterday: a negative price makes the axis symmetric; forward again resets it.
        a.findViewById(R.id.energyprice_chart_back_button).performClick();
        assertEquals(a.getString(R.string.CALENDAR_YESTERDAY) + ", " + day(-1), text(a, R.id.energyprice_chart_day_text));
        // Back loads the previous day, so the wait also requires the negative price to be in the
        // data set before the axis is checked.
        PlanTestHub.waitFor(() -> prices.getValues().size() == 24 && prices.getYMin() < 0);
        // Yesterday's lowest price is -0.5 and the rest are 0.1, so the axis runs from -0.5 to
        // 0.5: the maximum mirrors the minimum.
        assertEquals(-0.5f, chart.getAxisLeft().getAxisMinimum(), 0.0001f);
        assertEquals(0.5f, chart.getAxisLeft().getAxisMaximum(), 0.0001f);
        a.findViewById(R.id.energyprice_chart_next_button).performClick();
        PlanTestHub.waitFor(() -> prices.getYMin() > 0);
        // Today's prices are all positive, so moving forward drops the custom maximum.
        assertFalse(chart.getAxisLeft().isAxisMaxCustom());

        // Operating time: an empty entry puts the old value back and sends nothing.
        EditText operatingTime = a.findViewById(R.id.plan_info_screen_operating_time_edittext);
        assertEquals("2:00 h", operatingTime.getHint().toString());
        // The mark is taken before any edit, so every later count covers only this field and the
        // interruption switch.
        int before = t.messages.size();
        operatingTime.setText("");
        operatingTime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2:00 h", operatingTime.getText().toString());
        PlanTestHub.settle();
        assertEquals(0, t.messagesOfType(30, before).size());
        // Focused, the hint shows the range; empty still puts the old value back, and that text is not sent.
        operatingTime.requestFocus();
        operatingTime.setText("");
        operatingTime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("2:00 h", operatingTime.getText().toString());
        // A second Done now finds the restored "2:00 h" in the field, and that text must not be
        // parsed and sent as a new value.
        operatingTime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        PlanTestHub.settle();
        assertEquals(0, t.messagesOfType(30, before).size());
        operatingTime.setText("90");
        operatingTime.onEditorAction(EditorInfo.IME_ACTION_DONE);
        PlanTestHub.waitFor(() -> t.messagesOfType(30, before).size() == 1);
        // Parameter 0 holds the operating time, and the 90 entered reaches the hub unchanged as
        // its value.
        assertEquals(90, t.hub.find("plan", 2).getJSONArray("parameters").getJSONObject(0).getInt("value"));

        Switch interruptions = a.findViewById(R.id.plan_info_screen_interruption_switch);
        assertTrue(interruptions.isChecked());
        interruptions.performClick();
        // The switch's update is the second type 30 message after the mark, and it clears
        // parameter 1's bool_value.
        PlanTestHub.waitFor(() -> t.messagesOfType(30, before).size() == 2);
        assertFalse(t.hub.find("plan", 2).getJSONArray("parameters").getJSONObject(1).getBoolean("bool_value"));
    }

    @Test
    public void historyErrorCodeShowsItsTextAndOtherTextAsGiven() throws Exception {
        // history_error in the hub's state makes history requests fail with that text. "2" is
        // shown as the no-connection message, while other text is shown as it stands.
        t.hub.state().put("history_error", "2");
        Activity a = open(t, 2);
        PlanTestHub.waitFor(() -> text(a, R.id.elec_price_error_text).equals(a.getString(R.string.ERROR_ATTRIBUTEHISTORY_NOCONNECTION)));
        t.hub.state().put("history_error", "no service");
        // Each back click moves one more day back and requests that day's history again, so the
        // reply carries the state changed just before.
        a.findViewById(R.id.energyprice_chart_back_button).performClick();
        PlanTestHub.waitFor(() -> text(a, R.id.elec_price_error_text).equals("no service"));
        t.hub.state().remove("history_error");
        a.findViewById(R.id.energyprice_chart_back_button).performClick();
        // With no error and no prices stored for that day, the chart reports no data.
        PlanTestHub.waitFor(() -> text(a, R.id.elec_price_error_text).equals(a.getString(R.string.DASHBOARD_SMART_ELECTRICITYPRICE_CONSUMPTION_CHART_NODATA)));
    }

    @Test
    public void switchRenameCopyAndDeleteReachTheHub() throws Exception {
        Activity a = open(t, 1);
        int before = t.messages.size();
        Switch active = a.findViewById(R.id.plan_info_screen_enabled_switch);
        active.performClick();
        PlanTestHub.waitFor(() -> t.messagesOfType(30, before).size() == 1);
        // The update turns enabled off in the hub without changing type 1, and the switch shows
        // the new state.
        assertFalse(t.hub.find("plan", 1).getBoolean("enabled"));
        assertEquals(1, t.hub.find("plan", 1).getInt("type"));
        assertFalse(active.isChecked());

        EditText name = a.findViewById(R.id.activity_node_detail_node_name_row_edittext);
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty name puts the old one back and sends nothing, so the count stays at the
        // switch's single message.
        assertEquals("Heating", name.getText().toString());
        PlanTestHub.settle();
        assertEquals(1, t.messagesOfType(30, before).size());
        name.setText("Radiators");
        a.findViewById(R.id.edittextcommitbutton).performClick();
        PlanTestHub.waitFor(() -> t.messagesOfType(30, before).size() == 2);
        assertEquals("Radiators", t.hub.find("plan", 1).getString("name"));
        // Redrawing after the rename keeps Monday at three segments instead of adding to the old
        // ones.
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.plan_info_screen_monday_overview_layout)).getChildCount());

        a.findViewById(R.id.plan_detail_screen_delete_plan_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling the delete dialog closes it, sends nothing and keeps the screen open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PlanTestHub.settle();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(2, t.messagesOfType(30, before).size());
        a.findViewById(R.id.plan_detail_screen_copy_plan_button).performClick();
        // Copy finishes the screen at once. The copy then appears in the hub as plan 3, with the
        // new name and the same type.
        assertTrue(a.isFinishing());
        PlanTestHub.waitFor(() -> t.hub.find("plan", 3) != null);
        assertEquals("Radiators", t.hub.find("plan", 3).getString("name"));
        assertEquals(1, t.hub.find("plan", 3).getInt("type"));

        // A fresh screen is opened because the first one is already finishing after the copy.
        Activity b = open(t, 1);
        b.findViewById(R.id.plan_detail_screen_delete_plan_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlanTestHub.settle();
        assertTrue(b.isFinishing());
        PlanTestHub.waitFor(() -> t.hub.find("plan", 1) == null);
    }

    @Test
    public void planMissingFromLocalDataOpensAndClosesWithoutCrash() {
        // Plan 99 is not in the local data, and the test passes if create, resume and destroy
        // throw nothing.
        Robolectric.buildActivity(PlanDetailScreenFragmentActivity.class,
                new Intent(t.app, PlanDetailScreenFragmentActivity.class).putExtra("planID", 99)).setup().destroy();
    }

    @Test
    public void missingPriceAttributeShowsMissingData() throws Exception {
        synchronized (t.hub) {
            // The node is copied through its JSON text, so only the pushed copy loses its
            // attributes. The push then reaches the app as a node update.
            t.hub.push("node", new JSONObject(t.hub.find("node", -1).toString()).put("attributes", new JSONArray()));
        }
        // Waits until the app's local homee node has no attributes, so the screen opens without
        // the price attribute.
        PlanTestHub.waitFor(() -> APILocalData.getAPILocalDataReference(t.app).getHomeeNode().getAttributes().isEmpty());
        Activity a = open(t, 2);
        PlanTestHub.settle();
        assertEquals(a.getString(R.string.ERROR_CHARTS_MISSINGDATA), text(a, R.id.elec_price_error_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.elec_price_error_text).getVisibility());
        // Loading ends on the error, so the progress bar is no longer visible.
        assertFalse(a.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void planMessageRedrawsOnlyItsOwnPlan() throws Exception {
        Activity a = open(t, 1);
        EditText name = a.findViewById(R.id.activity_node_detail_node_name_row_edittext);
        synchronized (t.hub) {
            // A message for plan 2 must leave plan 1's screen as it was.
            t.hub.push("plan", new JSONObject(t.hub.find("plan", 2).toString()).put("name", "Other"));
        }
        PlanTestHub.settle();
        assertEquals("Heating", name.getHint().toString());
        synchronized (t.hub) {
            // Plan 1 changes in several places at once, each with its own fallback. An unknown
            // image shows the radiator icon, an empty note shows the note fallback, and enabling
            // event 0 turns window automatic on.
            JSONObject plan = t.hub.find("plan", 1).put("name", "Floor").put("note", "").put("image", "no_such_icon");
            plan.getJSONArray("events").getJSONObject(0).put("enabled", true);
            t.hub.push("plan", plan);
        }
        PlanTestHub.waitFor(() -> name.getHint().toString().equals("Floor"));
        assertEquals(R.drawable.planicon_radiator, shadowOf(a.findViewById(R.id.plan_info_screen_information_icon_imageview).getBackground()).getCreatedFromResId());
        assertEquals(a.getString(R.string.GENERAL_NOTE_FALLBACK), text(a, R.id.plan_info_screen_information_note_row_description));
        assertEquals(a.getString(R.string.GENERAL_ENABLED), text(a, R.id.plan_detail_screen_windowautomatic_row_text));
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.plan_info_screen_monday_overview_layout)).getChildCount());
    }

    @Test
    public void planControlsSwitchModes() throws Exception {
        // This static flag is shared by every test in the run. finally puts it back to false even
        // when an assertion fails, because the heating test expects the controls to be hidden.
        DashboardFragment.showPlanControls = true;
        try {
            Activity a = open(t, 1);
            assertEquals(View.VISIBLE, a.findViewById(R.id.plan_info_screen_control_layout).getVisibility());
            // Eco starts disabled, and clicking night must set active_variable to 2 in the hub.
            assertFalse(a.findViewById(R.id.button_eco).isEnabled());
            a.findViewById(R.id.button_night).performClick();
            PlanTestHub.waitFor(() -> t.hub.find("plan", 1).optInt("active_variable") == 2);
        } finally {
            DashboardFragment.showPlanControls = false;
        }
    }
}
