/*
 * Flattens a homeegram's triggers and conditions into display rows. Each getter walks the element
 * lists in a fixed order and turns every element into one row holding the homeegram ID, a main
 * type code for the list it came from, and the element. Presence elements share one list and are
 * split by their trigger or condition flag, so an element with both flags gets a row on each side.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.homee.smartphone.elements.TriggerConditonActionVirtualElement;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.HomeegramTriggerCondition;
import com.torvevan.smartphone.library.elements.HomeegramUserPresenceElement;

import java.util.ArrayList;

/**
 * Trigger and condition rows of a homeegram, one per element, in the order of the screen helper's
 * checks. Main types: triggers -100 switch, -101 attribute, -102 celestial, -103 homeegram, -104 time,
 * -105 webhook, -130 plan, -112 group, -135 presence; conditions -115 celestial, -116 attribute,
 * -117 homeegram, -118 time, -131 plan, -119 group, -136 presence (actions are -107..-137).
 */
public class HelperFunctionsForHomeegrams {

    /**
     * The switch trigger is a single element, so it gives at most one row and is skipped when
     * null. The list getters after it must return lists, empty when there is nothing.
     */
    public static ArrayList<TriggerConditonActionVirtualElement> getTriggersForHomeegram(Homeegram hg, Context context) {
        ArrayList<TriggerConditonActionVirtualElement> rows = new ArrayList<>();
        if (hg.getTriggerSwitch() != null) {
            rows.add(row(hg, -100, hg.getTriggerSwitch()));
        }
        // Rows stay grouped in call order. Example: one attribute trigger and two time triggers
        // give rows -101, -104, -104.
        add(rows, hg, -101, hg.getHomeegramTriggerAttributes());
        add(rows, hg, -102, hg.getHomeegramTriggerCelestials());
        add(rows, hg, -103, hg.getHomeegramTriggerHomeegrams());
        add(rows, hg, -104, hg.getHomeegramTriggerTimes());
        add(rows, hg, -105, hg.getHomeegramTriggerWebhooks());
        add(rows, hg, -130, hg.getHomeegramTriggerPlans());
        add(rows, hg, -112, hg.getHomeegramTriggerGroups());
        addPresence(rows, hg, -135, true);
        return rows;
    }

    /**
     * Same scheme as the triggers but with no switch element. Presence rows come last, with -136.
     */
    public static ArrayList<TriggerConditonActionVirtualElement> getConditionsForHomeegram(Homeegram hg, Context context) {
        ArrayList<TriggerConditonActionVirtualElement> rows = new ArrayList<>();
        add(rows, hg, -115, hg.getHomeegramConditionCelestials());
        add(rows, hg, -116, hg.getHomeegramConditionAttributes());
        add(rows, hg, -117, hg.getHomeegramConditionHomeegrams());
        add(rows, hg, -118, hg.getHomeegramConditionTimes());
        add(rows, hg, -131, hg.getHomeegramConditionPlans());
        add(rows, hg, -119, hg.getHomeegramConditionGroups());
        addPresence(rows, hg, -136, false);
        return rows;
    }

    /**
     * element may be null, as for presence rows, which carry their data in a separate field.
     */
    private static TriggerConditonActionVirtualElement row(Homeegram hg, int mainType, HomeegramTriggerCondition element) {
        TriggerConditonActionVirtualElement row = new TriggerConditonActionVirtualElement();
        row.setHomeegramID(hg.getHomeegramID());
        row.setTriggerConditionActionMainType(mainType);
        row.setHomeegramTriggerCondition(element);
        return row;
    }

    /**
     * Keeps the list's order; an empty list adds no rows.
     */
    private static void add(ArrayList<TriggerConditonActionVirtualElement> rows, Homeegram hg, int mainType, ArrayList<HomeegramTriggerCondition> elements) {
        for (HomeegramTriggerCondition element : elements) {
            rows.add(row(hg, mainType, element));
        }
    }

    /**
     * Tests isTrigger for triggers and isCondition otherwise. The row's trigger-condition element
     * stays null and the presence element is set instead.
     */
    private static void addPresence(ArrayList<TriggerConditonActionVirtualElement> rows, Homeegram hg, int mainType, boolean trigger) {
        for (HomeegramUserPresenceElement presence : hg.getUserPresenceElements()) {
            if (trigger ? presence.isTrigger() : presence.isCondition()) {
                TriggerConditonActionVirtualElement row = row(hg, mainType, null);
                row.setHomeegramUserPresenceElement(presence);
                rows.add(row);
            }
        }
    }
}
