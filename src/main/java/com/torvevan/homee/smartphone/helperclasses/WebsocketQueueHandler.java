package com.torvevan.homee.smartphone.helperclasses;

import java.util.ArrayList;

/** Holds the IDs of the nodes added during the new40 installer setup. */
public class WebsocketQueueHandler {
    public static ArrayList<Integer> new40NodeIDs = new ArrayList<>();
}
