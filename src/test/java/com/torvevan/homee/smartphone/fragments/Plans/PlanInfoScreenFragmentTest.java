package com.torvevan.homee.smartphone.fragments.Plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torvevan.homee.smartphone.R;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    static Activity open(PlanTestHub t, int planID) {
        return Robolectric.buildActivity(PlanDetailScreenFragmentActivity.class,
                new Intent(t.app, PlanDetailScreenFragmentActivity.class).putExtra("planID", planID)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertBars(Activity a, int barsID, int[] weights, int[] colors) {
        LinearLayout bars = a.findViewById(barsID);
        assertEquals(weights.length, bars.getChildCount());
        for (int i = 0; i < weights.length; i++) {
            assertEquals(weights[i], ((LinearLayout.LayoutParams) bars.getChildAt(i).getLayoutParams()).weight, 0f);
            assertEquals(a.getResources().getColor(colors[i]), ((ColorDrawable) bars.getChildAt(i).getBackground()).getColor());
        }
    }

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
        SimpleDateFormat added = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        added.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        assertEquals(added.format(new Date(1700000000000L)), text(a, R.id.plan_info_screen_information_added_row_description));
        assertEquals(a.getString(R.string.GENERAL_DISABLED), text(a, R.id.plan_detail_screen_windowautomatic_row_text));
        assertEquals(a.getString(R.string.GENERAL_ENABLED), text(a, R.id.plan_detail_screen_awaymode_row_text));
        assertEquals(View.GONE, a.findViewById(R.id.plan_info_screen_control_layout).getVisibility());

        // Monday: night until 06:00, comfort until 22:00, night again; the other days keep Monday's night.
        assertBars(a, R.id.plan_info_screen_monday_overview_layout, new int[]{72, 192, 24},
                new int[]{R.color.plan_mode_night, R.color.plan_mode_comfort, R.color.plan_mode_night});
        assertBars(a, R.id.plan_info_screen_sunday_overview_layout, new int[]{264, 24},
                new int[]{R.color.plan_mode_night, R.color.plan_mode_night});

        assertEquals(3, clickAndNext(a, R.id.plan_info_screen_thursday_layout, PlanDailyScheduleOverviewFragmentActivity.class).getIntExtra("dayValue", -1));
        assertTrue(clickAndNext(a, R.id.plan_info_screen_used_devices_row_layout, PlanAddPlanFragmentActivity.class).getBooleanExtra("detailScreen", false));
        clickAndNext(a, R.id.plan_info_screen_information_note_row_layout, PlanDetailAddNoteFragmentActivity.class);
        assertTrue(clickAndNext(a, R.id.plan_info_screen_information_icon_row_layout, PlanSelectIconFragmentActivity.class).getBooleanExtra("detailScreen", false));
        clickAndNext(a, R.id.plan_detail_screen_temperatures_row_layout, PlanChangeTempValuesFragmentActivity.class);
        assertTrue(clickAndNext(a, R.id.plan_detail_screen_windowautomatic_row_layout, PlanAddPlanWindowFragmentActivity.class).getBooleanExtra("detailScreen", false));
        assertTrue(clickAndNext(a, R.id.plan_detail_screen_awaymode_row_layout, PlanAddPlanModiFragmentActivity.class).getBooleanExtra("detailScreen", false));
        a.findViewById(R.id.plan_info_screen_information_restriction_row_layout).performClick();
        Intent restriction = shadowOf(a).getNextStartedActivity();
        assertEquals(UserRestrictionFragmentActivity.class.getName(), restriction.getComponent().getClassName());
        assertEquals("plan", restriction.getStringExtra("object_name"));
        assertEquals(1, restriction.getIntExtra("object_id", 0));
    }
}
