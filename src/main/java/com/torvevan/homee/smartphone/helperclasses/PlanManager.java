/*
 * Reads a plan's weekly timetable from each schedule's RRULE text and turns it into per-day lists,
 * "HH:mm" labels and the schedule still running at midnight. It also looks up the nodes and
 * homeegrams tied to a plan in the local data store. It wires plan list controls that send a
 * changed deep copy of the plan to the hub, so the caller's Plan object is never edited in place.
 * The private rulePart and minuteOfDay helpers do all RRULE parsing; getSchedulesForDay,
 * createTimeStringForPlanSchedule and getScheduleForPreviousDay build on them.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.HomeegramActionPlan;
import com.torvevan.smartphone.library.elements.HomeegramTriggerCondition;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Plan;
import com.torvevan.smartphone.library.elements.PlanSchedule;
import com.torvevan.smartphone.library.elements.PlanVariable;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for plans. Schedules carry an RRULE like "FREQ=WEEKLY;BYDAY=MO;BYHOUR=6;BYMINUTE=30";
 * heating variable types are 1 comfort, 2 eco, 3 night, 4 comfort plus.
 */
public class PlanManager {
    /**
     * Weekday codes in RRULE form, Monday first; their index order is what
     * getScheduleForPreviousDay steps backwards through.
     */
    private static final List<String> DAYS = Arrays.asList("MO", "TU", "WE", "TH", "FR", "SA", "SU");

    public static boolean checkIfOwnerIsInstaller(User owner) {
        return HomeegramManager.checkIfOwnerIsInstaller(owner);
    }

    /** New copies of the schedules on that weekday, in time order. */
    public static ArrayList<PlanSchedule> getSchedulesForDay(String byDay, ArrayList<PlanSchedule> schedules) {
        ArrayList<PlanSchedule> day = new ArrayList<>();
        for (PlanSchedule schedule : schedules) {
            // BYDAY may list several days, so "MO,WE,FR" matches a request for "WE"; a rule
            // without BYDAY yields "" and matches no day code.
            if (Arrays.asList(rulePart(schedule, "BYDAY").split(",")).contains(byDay)) {
                day.add(schedule.getDeepCopyValue());
            }
        }
        // Sorting by minute of day makes the last element the latest change of that day;
        // ArrayList.sort is stable, so schedules at the same minute keep their input order.
        day.sort(Comparator.comparingInt(PlanManager::minuteOfDay));
        return day;
    }

    /** A copy with timeString "HH:mm" from its RRULE. */
    public static PlanSchedule createTimeStringForPlanSchedule(PlanSchedule schedule) {
        PlanSchedule copy = schedule.getDeepCopyValue();
        // For "BYHOUR=6;BYMINUTE=30" this is 390, formatted as "06:30"; Locale.US keeps the digits
        // ASCII whatever the device language.
        int minute = minuteOfDay(schedule);
        copy.setTimeString(String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60));
        return copy;
    }

    /** A copy of the schedule still in force at 00:00 of that day: the last one of the nearest earlier day. */
    public static PlanSchedule getScheduleForPreviousDay(Plan plan, String byDay) {
        int day = DAYS.indexOf(byDay);
        for (int back = 1; back <= 7; back++) {
            // Adding 14 keeps the sum non-negative before the modulo. For "MO" (index 0) and back
            // 1 it gives 13 % 7 = 6, Sunday. At back 7 it reaches the same weekday a week earlier,
            // so a plan scheduled on one day only still finds that day's last entry.
            ArrayList<PlanSchedule> schedules = getSchedulesForDay(DAYS.get((day - back + 14) % 7), plan.getPlanSchedules());
            if (!schedules.isEmpty()) {
                return schedules.get(schedules.size() - 1);
            }
        }
        // Reached only when the plan has no schedule on any of the seven day codes.
        return null;
    }

    public static int getModeColor(int mode, Context context) {
        int[] colors = {R.color.plan_mode_other, R.color.plan_mode_comfort, R.color.plan_mode_eco, R.color.plan_mode_night,
                R.color.plan_mode_comfort_plus};
        // Types 1 to 4 pick their own color; any other value, for example 0 or 5, falls back to
        // index 0, plan_mode_other.
        return context.getResources().getColor(colors[mode >= 1 && mode <= 4 ? mode : 0]);
    }

    public static String getOperatingTimeString(int minutes) {
        // Hours are not wrapped at 24, so 125 gives "2:05 h" and 1500 gives "25:00 h".
        return String.format(Locale.getDefault(), "%d:%02d h", minutes / 60, minutes % 60);
    }

    public static ArrayList<Node> nodesInThisPlan(Plan plan, Context context) {
        ArrayList<Node> nodes = new ArrayList<>();
        for (int nodeID : plan.getNodeIDs()) {
            Node node = APILocalData.getAPILocalDataReference(context).getNode(nodeID);
            // IDs the local data store does not know are dropped, so the list can be shorter than
            // getNodeIDs().
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The homeegrams that switch, watch or test this plan. */
    public static ArrayList<Homeegram> getHomeegramsWhichThisPlanIsIn(Context context, Plan plan) {
        ArrayList<Homeegram> homeegrams = new ArrayList<>();
        for (Homeegram homeegram : APILocalData.getAPILocalDataReference(context).getHomeegrams()) {
            boolean uses = false;
            for (HomeegramActionPlan action : homeegram.getHomeegramActionPlans()) {
                // The |= flag adds a homeegram once, however many of its actions, triggers or
                // conditions name the plan.
                uses |= action.getPlanID() == plan.getPlanID();
            }
            // Triggers and conditions are merged into one new list, so the homeegram's own lists
            // are not changed by addAll.
            ArrayList<HomeegramTriggerCondition> parts = new ArrayList<>(homeegram.getHomeegramTriggerPlans());
            parts.addAll(homeegram.getHomeegramConditionPlans());
            for (HomeegramTriggerCondition part : parts) {
                uses |= part.getObjectID() == plan.getPlanID();
            }
            if (uses) {
                homeegrams.add(homeegram);
            }
        }
        return homeegrams;
    }

    public static void setHomeegramsNameWhichContainThisPlan(TextView textView, Context context, Plan plan) {
        StringBuilder names = new StringBuilder();
        for (Homeegram homeegram : getHomeegramsWhichThisPlanIsIn(context, plan)) {
            // The separator goes in only after the first name, giving "A, B, C"; names are decoded
            // before display.
            names.append(names.length() == 0 ? "" : ", ").append(Functions.decodeUTF(homeegram.getName()));
        }
        textView.setText(names.length() == 0 ? context.getString(R.string.GENERAL_HOMEEGRAMS_FALLBACK) : names.toString());
    }

    /** The switch enables the plan; each mode button makes that mode's variable the active one. */
    public static void setPlanAdapterViewControlesOverride(Plan plan, Object adapter, Context context, Switch onOff, Button comfortPlus,
                                                           Button comfort, Button eco, Button night, boolean detailScreen) {
        onOff.setChecked(plan.isEnablead());
        onOff.setOnClickListener(v -> {
            // The click sends a copy carrying the switch's new state; the plan shown in the view
            // keeps its old flag until it is replaced.
            Plan copy = plan.getDeepCopyValue();
            copy.setEnablead(onOff.isChecked());
            APICoreCommunication.getAPIReference(context).updatePlan(copy, AppSettings.getSettingsRef().getIsSimulationMode());
        });
        Button[] buttons = {comfort, eco, night, comfortPlus};
        // Type numbers 1 to 4 map onto buttons index 0 to 3: comfort, eco, night, comfort plus.
        for (int type = 1; type <= 4; type++) {
            PlanVariable variable = null;
            for (PlanVariable v : plan.getPlanVariables()) {
                // The loop does not stop at a match, so if two variables share a type the later
                // one wins.
                variable = v.getType() == type ? v : variable;
            }
            final PlanVariable mode = variable;
            // A mode with no variable of its type leaves its button disabled.
            buttons[type - 1].setEnabled(mode != null);
            buttons[type - 1].setOnClickListener(v -> {
                Plan copy = plan.getDeepCopyValue();
                copy.setActiveVariable(mode.getId());
                APICoreCommunication.getAPIReference(context).updatePlan(copy, AppSettings.getSettingsRef().getIsSimulationMode());
            });
        }
    }

    /**
     * The "=" in the match keeps a key from matching a longer key that starts with it; the first
     * matching part wins, and "" is returned when the key is missing.
     */
    private static String rulePart(PlanSchedule schedule, String key) {
        for (String part : schedule.getrRule().split(";")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return "";
    }

    /**
     * Only the first value of a multi-value BYHOUR or BYMINUTE is used, so "BYHOUR=6,18" counts as
     * 6:00; negative numbers are raised to 0.
     */
    private static int minuteOfDay(PlanSchedule schedule) {
        return Math.max(0, Functions.stringToIntReturnInt(rulePart(schedule, "BYHOUR").split(",")[0])) * 60
                + Math.max(0, Functions.stringToIntReturnInt(rulePart(schedule, "BYMINUTE").split(",")[0]));
    }
}
