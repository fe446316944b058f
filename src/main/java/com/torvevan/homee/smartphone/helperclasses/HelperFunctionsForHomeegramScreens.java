/*
 * Turns one homeegram into a flat, ordered list of typed rows for its screens. Each row is a
 * TriggerConditonActionVirtualElement, and its negative main type code tells the consumer what to
 * draw. getHomeegramRecyclerViewContent appends sections in a fixed order: an optional trigger
 * header with the trigger rows built by HelperFunctionsForHomeegrams, then an optional condition
 * header with its condition rows, then an optional action header with action rows built here.
 * After those come a technical info block, added only for the two info screens, and finally one
 * closing row. The three presence checks report whether any user presence element carries the
 * trigger, condition or action flag, and they feed the header decisions.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;

import com.torvevan.homee.smartphone.activities.HomeegramInfoScreen;
import com.torvevan.homee.smartphone.elements.TriggerConditonActionVirtualElement;
import com.torvevan.homee.smartphone.fragments.Dashboard.DashboardHomeegramInfoScreenFragment;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.HomeegramActionAttribute;
import com.torvevan.smartphone.library.elements.HomeegramActionGroup;
import com.torvevan.smartphone.library.elements.HomeegramActionHomeegram;
import com.torvevan.smartphone.library.elements.HomeegramActionNotification;
import com.torvevan.smartphone.library.elements.HomeegramActionPlan;
import com.torvevan.smartphone.library.elements.HomeegramActionTTS;
import com.torvevan.smartphone.library.elements.HomeegramActionWebhook;
import com.torvevan.smartphone.library.elements.HomeegramUserPresenceElement;

import java.util.ArrayList;

/**
 * Holds only static helpers and no fields, and every call builds a fresh list, so nothing is
 * shared between calls.
 */
public class HelperFunctionsForHomeegramScreens {

    /**
     * The order of the add calls is the order of the returned list. hg may be null, and then the
     * list holds only the closing row -302. callerClassName must not be null, because
     * equalsIgnoreCase is called on it. context is only passed on to the trigger and condition
     * builders. Example: a non-info caller asks for a homeegram with one trigger attribute, no
     * conditions, two action attributes and one webhook. The result is the trigger header, its
     * trigger rows, the action header, -107, -107, -110 and -302, with no condition header.
     */
    public static ArrayList<TriggerConditonActionVirtualElement> getHomeegramRecyclerViewContent(Homeegram hg, String callerClassName, Context context){
        ArrayList<TriggerConditonActionVirtualElement> triggerConditonActionVirtualElements = new ArrayList<TriggerConditonActionVirtualElement>();

        boolean infoScreen;

        // The caller names itself by its class simple name, compared without regard to case. Only
        // the two info screens get the technical info block; every other name gets the plain
        // trigger, condition and action layout.
        if(callerClassName.equalsIgnoreCase(HomeegramInfoScreen.class.getSimpleName()) || callerClassName.equalsIgnoreCase(DashboardHomeegramInfoScreenFragment.class.getSimpleName())){
            infoScreen = true;
        }else{
            infoScreen = false;
        }

        // Every section up to the info block reads hg, so with a null homeegram the triggers,
        // conditions and actions are all skipped.
        if(hg != null){
            ////////////////// TRIGGER ////////////////////
            boolean trigger = false;

            // Presence elements sit in one shared list, so each section scans it for its own flag
            // instead of reading a dedicated list.
            boolean presenceTriggerCheck = presenceTriggerCheck(hg);

            // The header depends only on the switch and these lists. The trigger rows below are
            // appended whether or not the header was added.
            if(hg.getTriggerSwitch() != null || hg.getHomeegramTriggerAttributes().size()!=0 || hg.getHomeegramTriggerCelestials().size()!=0 || hg.getHomeegramTriggerHomeegrams().size()!=0 || hg.getHomeegramTriggerTimes().size()!=0 || hg.getHomeegramTriggerWebhooks().size()!=0 || hg.getHomeegramTriggerPlans().size()!=0 || hg.getHomeegramTriggerGroups().size()!=0 || presenceTriggerCheck == true) trigger = true;

            if(trigger){
                TriggerConditonActionVirtualElement headers = new TriggerConditonActionVirtualElement();
                headers.setTriggerConditionActionMainType(-201); //trigger header
                triggerConditonActionVirtualElements.add(headers);
            }

            // Trigger rows are inserted right after their header so the section stays contiguous
            // before the conditions start.
            ArrayList<TriggerConditonActionVirtualElement> triggersForHomeegram = HelperFunctionsForHomeegrams.getTriggersForHomeegram(hg, context);
            triggerConditonActionVirtualElements.addAll(triggersForHomeegram);

            ////////////////// CONDITIONS ////////////////////
            boolean condition = false;

            boolean presenceConditionCheck = presenceConditionCheck(hg);

            // Unlike the trigger test, this one has no switch and no webhook list. The condition
            // rows below are again added whatever this flag says.
            if(hg.getHomeegramConditionCelestials().size()!=0 || hg.getHomeegramConditionAttributes().size()!=0 || hg.getHomeegramConditionHomeegrams().size()!=0 || hg.getHomeegramConditionTimes().size()!=0 || hg.getHomeegramConditionPlans().size()!=0 || hg.getHomeegramConditionGroups().size()!=0 || presenceConditionCheck == true) condition = true;

            if(condition){
                TriggerConditonActionVirtualElement headers = new TriggerConditonActionVirtualElement();
                headers.setTriggerConditionActionMainType(-202); //condition header
                triggerConditonActionVirtualElements.add(headers);
            }

            ArrayList<TriggerConditonActionVirtualElement> conditionsForHomeegram = HelperFunctionsForHomeegrams.getConditionsForHomeegram(hg, context);
            triggerConditonActionVirtualElements.addAll(conditionsForHomeegram);

            ////////////////// ACTIONS ////////////////////
            boolean action = false;

            boolean presenceActionCheck = presenceActionCheck(hg);

            // This test covers exactly the seven lists looped over below, plus presence elements
            // flagged as action. So the action header appears if and only if at least one action
            // row follows it.
            if(hg.getHomeegramActionGroups().size()!=0 || hg.getHomeegramActionAttributes().size()!=0 || hg.getHomeegramActionHomeegrams().size()!=0 || hg.getHomeegramActionNotifications().size()!=0 || hg.getHomeegramActionTTSs().size()!=0 || hg.getHomeegramActionWebhooks().size()!=0 || hg.getHomeegramActionPlans().size()!=0 || presenceActionCheck == true) action = true;

            if(action){
                TriggerConditonActionVirtualElement headers = new TriggerConditonActionVirtualElement();
                headers.setTriggerConditionActionMainType(-203); //action header
                triggerConditonActionVirtualElements.add(headers);
            }

            ////////////////// Attribute ////////////////////

            for(HomeegramActionAttribute hga : hg.getHomeegramActionAttributes()){
                // Each action row records the homeegram ID, a type code for its kind and the
                // single action object it shows. Header rows and info rows set only the type code.
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-107);
                triggerConditonActionVirtualElement.setHomeegramActionAttribute(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// Webhook ////////////////////

            for(HomeegramActionWebhook hga : hg.getHomeegramActionWebhooks()){
                // Action kinds are grouped, not interleaved: all attributes, then webhooks, text
                // to speech, notifications, groups, other homeegrams, plans and presence actions.
                // Reordering these loops reorders the rows.
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-110);
                triggerConditonActionVirtualElement.setHomeegramActionWebhook(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// Text to Speech ////////////////////

            for(HomeegramActionTTS hga : hg.getHomeegramActionTTSs()){
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-109);
                triggerConditonActionVirtualElement.setHomeegramActionTTS(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// Notification ////////////////////

            for(HomeegramActionNotification hga : hg.getHomeegramActionNotifications()){
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-108);
                triggerConditonActionVirtualElement.setHomeegramActionNotification(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// Home Group ////////////////////

            for(HomeegramActionGroup hga : hg.getHomeegramActionGroups()){
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-111);
                triggerConditonActionVirtualElement.setHomeegramActionGroup(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// Other Homeegram ////////////////////

            for(HomeegramActionHomeegram hga : hg.getHomeegramActionHomeegrams()){
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-114);
                triggerConditonActionVirtualElement.setHomeegramActionHomeegram(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// Plan ////////////////////

            for(HomeegramActionPlan hga : hg.getHomeegramActionPlans()){
                TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-132);
                triggerConditonActionVirtualElement.setHomeegramActionPlan(hga);
                triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
            }

            ////////////////// User Presence Actions ////////////////////

            for(HomeegramUserPresenceElement hg_user_presence : hg.getUserPresenceElements()){
                // Elements whose action flag is not set are skipped here. Each element with the
                // flag set gets exactly one row, matching the test in presenceActionCheck.
                if(hg_user_presence.isAction()){
                    TriggerConditonActionVirtualElement triggerConditonActionVirtualElement = new TriggerConditonActionVirtualElement();
                    triggerConditonActionVirtualElement.setHomeegramID(hg.getHomeegramID());
                    triggerConditonActionVirtualElement.setTriggerConditionActionMainType(-137);
                    triggerConditonActionVirtualElement.setHomeegramUserPresenceElement(hg_user_presence);
                    triggerConditonActionVirtualElements.add(triggerConditonActionVirtualElement);
                }
            }



        }

        // The info block sits under the null check because its conditional rows read fields of hg.
        // A null homeegram on an info screen still gets only the closing row.
        if(infoScreen){
            if(hg != null){
                ////////////////// TECHNICAL INFO ////////////////////
                TriggerConditonActionVirtualElement info_header = new TriggerConditonActionVirtualElement();
                // The block has ten unconditional rows (-505, -506, -507, -514, -508, -502, -503,
                // -504, -509, -512) and up to six conditional ones, so it holds between 10 and 16
                // rows.
                info_header.setTriggerConditionActionMainType(-505);
                triggerConditonActionVirtualElements.add(info_header);

                TriggerConditonActionVirtualElement origin = new TriggerConditonActionVirtualElement();
                origin.setTriggerConditionActionMainType(-506);
                triggerConditonActionVirtualElements.add(origin);

                TriggerConditonActionVirtualElement restriction = new TriggerConditonActionVirtualElement();
                restriction.setTriggerConditionActionMainType(-507);
                triggerConditonActionVirtualElements.add(restriction);

                TriggerConditonActionVirtualElement hg_id = new TriggerConditonActionVirtualElement();
                hg_id.setTriggerConditionActionMainType(-514);
                triggerConditonActionVirtualElements.add(hg_id);

                TriggerConditonActionVirtualElement code = new TriggerConditonActionVirtualElement();
                code.setTriggerConditionActionMainType(-508);
                triggerConditonActionVirtualElements.add(code);

                // The name and phonetic name rows are added as a pair, and only when the phonetic
                // name is non-empty; an empty string skips both.
                if(hg.getPhoneticName().length()!=0) {
                    TriggerConditonActionVirtualElement name = new TriggerConditonActionVirtualElement();
                    name.setTriggerConditionActionMainType(-500);
                    triggerConditonActionVirtualElements.add(name);

                    TriggerConditonActionVirtualElement phonetic_name = new TriggerConditonActionVirtualElement();
                    phonetic_name.setTriggerConditionActionMainType(-501);
                    triggerConditonActionVirtualElements.add(phonetic_name);
                }

                TriggerConditonActionVirtualElement homeegramHomeeID = new TriggerConditonActionVirtualElement();
                homeegramHomeeID.setTriggerConditionActionMainType(-502);
                triggerConditonActionVirtualElements.add(homeegramHomeeID);

                TriggerConditonActionVirtualElement profileID = new TriggerConditonActionVirtualElement();
                profileID.setTriggerConditionActionMainType(-503);
                triggerConditonActionVirtualElements.add(profileID);

                TriggerConditonActionVirtualElement active = new TriggerConditonActionVirtualElement();
                active.setTriggerConditionActionMainType(-504);
                triggerConditonActionVirtualElements.add(active);

                TriggerConditonActionVirtualElement timeout_on_trigger = new TriggerConditonActionVirtualElement();
                timeout_on_trigger.setTriggerConditionActionMainType(-509);
                triggerConditonActionVirtualElements.add(timeout_on_trigger);

                // Any non-null note adds the row, including an empty string.
                if(hg.getNote()!=null) {
                    TriggerConditonActionVirtualElement note = new TriggerConditonActionVirtualElement();
                    note.setTriggerConditionActionMainType(-510);
                    triggerConditonActionVirtualElements.add(note);
                }

                // Only a positive restriction value adds the row; zero or a negative value skips
                // it.
                if(hg.getRestriction()>0){
                    TriggerConditonActionVirtualElement user_restriction = new TriggerConditonActionVirtualElement();
                    user_restriction.setTriggerConditionActionMainType(-515);
                    triggerConditonActionVirtualElements.add(user_restriction);
                }

                // A last-triggered value of zero adds no row; any other value, negative included,
                // does.
                if(hg.getLastTriggered()!=0){
                    TriggerConditonActionVirtualElement last_triggered = new TriggerConditonActionVirtualElement();
                    last_triggered.setTriggerConditionActionMainType(-511);
                    triggerConditonActionVirtualElements.add(last_triggered);
                }

                TriggerConditonActionVirtualElement created = new TriggerConditonActionVirtualElement();
                created.setTriggerConditionActionMainType(-512);
                triggerConditonActionVirtualElements.add(created);

                // Only the value -1 suppresses the owner row; any other owner value, zero
                // included, adds it.
                if(hg.getOwner()!=-1){
                    TriggerConditonActionVirtualElement owner = new TriggerConditonActionVirtualElement();
                    owner.setTriggerConditionActionMainType(-513);
                    triggerConditonActionVirtualElements.add(owner);
                }
            }
        }


        // closing entry, always appended
        TriggerConditonActionVirtualElement hgDelete = new TriggerConditonActionVirtualElement();
        // With hg null this is the only entry, so callers never receive an empty list.
        hgDelete.setTriggerConditionActionMainType(-302);
        triggerConditonActionVirtualElements.add(hgDelete);

        return triggerConditonActionVirtualElements;
    }

    /**
     * Returns true as soon as one presence element has its trigger flag set. It returns false for
     * an empty list or when no element has the flag. The list itself must not be null, since
     * size() is called on it.
     */
    public static boolean presenceTriggerCheck(Homeegram hg) {
        // The size test only short-circuits the empty case; the loop alone would also return false
        // there.
        if(hg.getUserPresenceElements().size()>0) {
            for (HomeegramUserPresenceElement hg_user_presence : hg.getUserPresenceElements()) {
                if (hg_user_presence.isTrigger()) {
                    return true;
                }
            }
            return false;
        }else
            return false;
    }

    /**
     * Same scan as presenceTriggerCheck, but it reads the condition flag. The three checks read
     * separate flags, so one element can satisfy more than one of them if more than one of its
     * flags is set.
     */
    public static boolean presenceConditionCheck(Homeegram hg){
        if(hg.getUserPresenceElements().size()>0) {
            for (HomeegramUserPresenceElement hg_user_presence : hg.getUserPresenceElements()) {
                if (hg_user_presence.isCondition()) {
                    return true;
                }
            }
            return false;
        }else
            return false;
    }

    /**
     * Same scan, reading the action flag. The action row loop in getHomeegramRecyclerViewContent
     * uses the identical test, which keeps the action header in step with those rows.
     */
    public static boolean presenceActionCheck(Homeegram hg){
        if(hg.getUserPresenceElements().size()>0) {
            for (HomeegramUserPresenceElement hg_user_presence : hg.getUserPresenceElements()) {
                if (hg_user_presence.isAction()) {
                    return true;
                }
            }
            return false;
        }else
            return false;
    }


}
