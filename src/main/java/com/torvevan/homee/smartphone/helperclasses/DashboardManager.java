package com.torvevan.homee.smartphone.helperclasses;

import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

/** Helpers of the dashboard. */
public class DashboardManager {

    /** A node with a target temperature (attribute type 6) is a thermostat. */
    public static boolean isHeatingNode(Node node) {
        return Functions.getSpecialAttribute(node, 6) != null;
    }
}
