/*
 * Holds the description of one device list entry: name and process keys, protocol, cube types, an
 * EAN code list and two JSON parameter objects, all as plain fields with getters and setters and
 * no copy method.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceListElement {

    /**
     * String fields start empty rather than null.
     */
    private String nameKey = "";
    private int nodeProtocol = 0;
    /**
     * Lists start empty, so their getters return a non-null list unless a setter is given null.
     */
    private ArrayList<Integer> cubeTypes = new ArrayList<>();
    private String processShortKey = "";
    private String processLongKey = "";
    /**
     * Unlike the other fields, both JSON objects start null, so getLearnModeParameters and
     * getUserInteractionParameters return null until set and callers must check before use.
     */
    private JSONObject learnModeParameters = null;
    private JSONObject userInteractionParameters = null;
    private ArrayList<String> preProcessKeys = new ArrayList<>();
    private ArrayList<String> processKeys = new ArrayList<>();
    private ArrayList<String> postProcessKeys = new ArrayList<>();
    private String export = "";
    private ArrayList<Integer> eanCode = new ArrayList<>();


    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public int getNodeProtocol() {
        return nodeProtocol;
    }

    public void setNodeProtocol(int nodeProtocol) {
        this.nodeProtocol = nodeProtocol;
    }

    /**
     * Returns the stored list itself; adding a type through it changes this element.
     */
    public ArrayList<Integer> getCubeTypes() {
        return cubeTypes;
    }

    /**
     * Stores the caller's list, not a copy, so later changes the caller makes to it are seen here.
     */
    public void setCubeTypes(ArrayList<Integer> cubeTypes) {
        this.cubeTypes = cubeTypes;
    }

    public String getProcessShortKey() {
        return processShortKey;
    }

    public void setProcessShortKey(String processShortKey) {
        this.processShortKey = processShortKey;
    }

    public String getProcessLongKey() {
        return processLongKey;
    }

    public void setProcessLongKey(String processLongKey) {
        this.processLongKey = processLongKey;
    }

    public JSONObject getLearnModeParameters() {
        return learnModeParameters;
    }

    /**
     * Keeps the given JSONObject reference; edits to that object elsewhere show up here.
     */
    public void setLearnModeParameters(JSONObject learnModeParameters) {
        this.learnModeParameters = learnModeParameters;
    }

    public JSONObject getUserInteractionParameters() {
        return userInteractionParameters;
    }

    public void setUserInteractionParameters(JSONObject userInteractionParameters) {
        this.userInteractionParameters = userInteractionParameters;
    }

    public ArrayList<String> getPreProcessKeys() {
        return preProcessKeys;
    }

    public void setPreProcessKeys(ArrayList<String> preProcessKeys) {
        this.preProcessKeys = preProcessKeys;
    }

    public ArrayList<String> getProcessKeys() {
        return processKeys;
    }

    public void setProcessKeys(ArrayList<String> processKeys) {
        this.processKeys = processKeys;
    }

    public ArrayList<String> getPostProcessKeys() {
        return postProcessKeys;
    }

    public void setPostProcessKeys(ArrayList<String> postProcessKeys) {
        this.postProcessKeys = postProcessKeys;
    }

    public String getExport() {
        return export;
    }

    public void setExport(String export) {
        this.export = export;
    }

    public ArrayList<Integer> getEanCode() {
        return eanCode;
    }

    public void setEanCode(ArrayList<Integer> eanCode) {
        this.eanCode = eanCode;
    }
}
