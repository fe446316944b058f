/*
 * Holds one catalogue device as values fixed at construction. DeviceAdapter reads only the name,
 * colour and availability flag to draw and handle a child row; the other values are just stored
 * and returned. Nothing is checked or copied, so null is kept as given. The lists and JSON objects
 * returned are the same instances the constructor received, and callers can still change their
 * contents.
 */
package com.torvevan.homee.smartphone.addDevice;

import org.json.JSONObject;

import java.util.ArrayList;

/** One device of the catalogue as shown in the list. */
public class DeviceChild {

    private final String deviceName;
    /**
     * A colour int used directly as the row swatch's background through setBackgroundColor, so it
     * is an ARGB value, not a resource ID.
     */
    private final int color;
    /**
     * False greys the row's name, and a tap on the row then shows the add-device fragment's info
     * layout.
     */
    private final boolean available;
    private final ArrayList<Integer> cubeTypes;
    private final String processShortKey;
    private final String processLongKey;
    private final JSONObject learnModeParameters;
    private final JSONObject userInteractionParameters;
    private final ArrayList<String> preProcessKeys;
    private final ArrayList<String> processKeys;
    private final ArrayList<String> postProcessKeys;
    private final int nodeProtocol;
    private final String learnInParameters;
    private final ArrayList<Integer> eanCodes;

    /**
     * Fourteen arguments in a fixed order, with several sharing a type: two Strings after
     * cubeTypes, two JSONObjects, three ArrayList<String> and two ArrayList<Integer>. Swapping two
     * of the same type still compiles, so check the argument order at call sites.
     */
    public DeviceChild(String deviceName, int color, boolean available, ArrayList<Integer> cubeTypes, String processShortKey,
                       String processLongKey, JSONObject learnModeParameters, JSONObject userInteractionParameters,
                       ArrayList<String> preProcessKeys, ArrayList<String> processKeys, ArrayList<String> postProcessKeys,
                       int nodeProtocol, String learnInParameters, ArrayList<Integer> eanCodes) {
        this.deviceName = deviceName;
        this.color = color;
        this.available = available;
        this.cubeTypes = cubeTypes;
        this.processShortKey = processShortKey;
        this.processLongKey = processLongKey;
        this.learnModeParameters = learnModeParameters;
        this.userInteractionParameters = userInteractionParameters;
        this.preProcessKeys = preProcessKeys;
        this.processKeys = processKeys;
        this.postProcessKeys = postProcessKeys;
        this.nodeProtocol = nodeProtocol;
        this.learnInParameters = learnInParameters;
        this.eanCodes = eanCodes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getColor() {
        return color;
    }

    public boolean isAvailable() {
        return available;
    }

    public ArrayList<Integer> getCubeTypes() {
        return cubeTypes;
    }

    public String getProcessShortKey() {
        return processShortKey;
    }

    public String getProcessLongKey() {
        return processLongKey;
    }

    public JSONObject getLearnModeParameters() {
        return learnModeParameters;
    }

    public JSONObject getUserInteractionParameters() {
        return userInteractionParameters;
    }

    public ArrayList<String> getPreProcessKeys() {
        return preProcessKeys;
    }

    public ArrayList<String> getProcessKeys() {
        return processKeys;
    }

    public ArrayList<String> getPostProcessKeys() {
        return postProcessKeys;
    }

    public int getNodeProtocol() {
        return nodeProtocol;
    }

    public String getLearnInParameters() {
        return learnInParameters;
    }

    public ArrayList<Integer> getEanCodes() {
        return eanCodes;
    }
}
