/*
 * Holds the values and flags of one attribute as plain fields with getters and setters, plus
 * getDeepValueCopy, which builds a separate copy of the object. Nothing is checked on set, so
 * minimum, maximum, currentValue and targetValue may hold any float and their order is not
 * enforced. List getters hand out the stored list itself, and list setters store the caller's
 * list, so outside changes through either show up in the attribute.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

public class Attribute {

    /**
     * Every int starts at 0, so an attribute that was never filled reports ID 0, node 0 and so on.
     */
    private int attributeID = 0;
    private int state = 0;
    private int nodeID = 0;
    private int instance = 0;
    private int editable = 0;
    private int attributeType = 0;
    private int lastChanged = 0;

    private int changedBy = 0;
    private int changedByID = 0;
    private int basedOn = 0;

    /**
     * name, data and unit start as empty strings rather than null, so callers can use them without
     * a null check unless a setter is given null.
     */
    private String name = "";

    /**
     * All float values start at 0; step_value is read and written through getStepValue and
     * setStepValue.
     */
    private float step_value = 0;
    private float minimum = 0;
    private float maximum = 0;
    private float currentValue = 0;
    private float lastValue = 0;
    private float targetValue = 0;

    private String data = "";

    private String unit = "";

    /**
     * Capability and observation flags start false; isObserved is set through setObserved, not
     * setIsObserved.
     */
    private boolean canObserve = false;
    private boolean isObserved = false;

    private boolean canToggle = false;
    private boolean canFade = false;
    private boolean canStep = false;

    /**
     * The four lists start empty, so their getters return a non-null list until a setter stores
     * null.
     */
    private ArrayList<String> options = new ArrayList<>();
    private ArrayList<Integer> observableAttributeTypes = new ArrayList<>();
    private ArrayList<Integer> observedAttributeIDs = new ArrayList<>();
    private ArrayList<Integer> observedByAttributeIDs = new ArrayList<>();

    public int getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(int attributeID) {
        this.attributeID = attributeID;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNodeID() {
        return nodeID;
    }

    public void setNodeID(int nodeID) {
        this.nodeID = nodeID;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public float getMinimum() {
        return minimum;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public float getMaximum() {
        return maximum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    /**
     * No setter clamps to minimum and maximum or rounds to step_value; setCurrentValue(150) with
     * maximum 100 stores 150.
     */
    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public float getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getStepValue() {
        return step_value;
    }

    public void setStepValue(float step_value) {
        this.step_value = step_value;
    }

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public int getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(int attributeType) {
        this.attributeType = attributeType;
    }

    public int getLastChanged() {
        return lastChanged;
    }

    public void setLastChanged(int lastChanged) {
        this.lastChanged = lastChanged;
    }

    /**
     * Returns the stored list, not a copy: adding to it changes this attribute's options.
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    /**
     * Keeps the given reference; later changes the caller makes to that list show here too.
     */
    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public int getChangedBy() {
        return changedBy;
    }

    public void setChangedBy(int changedBy) {
        this.changedBy = changedBy;
    }

    public int getChangedByID() {
        return changedByID;
    }

    public void setChangedByID(int changedByID) {
        this.changedByID = changedByID;
    }

    public int getBasedOn() {
        return basedOn;
    }

    public void setBasedOn(int basedOn) {
        this.basedOn = basedOn;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public float getLastValue() {
        return lastValue;
    }

    public void setLastValue(float lastValue) {
        this.lastValue = lastValue;
    }

    public boolean isCanObserve() {
        return canObserve;
    }

    public void setCanObserve(boolean canObserve) {
        this.canObserve = canObserve;
    }

    public ArrayList<Integer> getObservedAttributeIDs() {
        return observedAttributeIDs;
    }

    public void setObservedAttributeIDs(ArrayList<Integer> observedAttributeIDs) {
        this.observedAttributeIDs = observedAttributeIDs;
    }

    public ArrayList<Integer> getObservedByAttributeIDs() {
        return observedByAttributeIDs;
    }

    public void setObservedByAttributeIDs(ArrayList<Integer> observedByAttributeIDs) {
        this.observedByAttributeIDs = observedByAttributeIDs;
    }

    public ArrayList<Integer> getObservableAttributeTypes() {
        return observableAttributeTypes;
    }

    public void setObservableAttributeTypes(ArrayList<Integer> observableAttributeTypes) {
        this.observableAttributeTypes = observableAttributeTypes;
    }

    public boolean isObserved() {
        return isObserved;
    }

    public void setObserved(boolean observed) {
        isObserved = observed;
    }

    public boolean isCanToggle() {
        return canToggle;
    }

    public void setCanToggle(boolean canToggle) {
        this.canToggle = canToggle;
    }

    public boolean isCanFade() {
        return canFade;
    }

    public void setCanFade(boolean canFade) {
        this.canFade = canFade;
    }

    public boolean isCanStep() {
        return canStep;
    }

    public void setCanStep(boolean canStep) {
        this.canStep = canStep;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies every field into a new Attribute. Each list gets its own new list, so changing one
     * on either object does not show in the other. Strings are immutable, so sharing them is
     * harmless.
     */
    public Attribute getDeepValueCopy(){
        // Fills the copy through the setters, so every field must be listed here; a field added to
        // the class but not here keeps its default in the copy.
        Attribute newCopy = new Attribute();

        newCopy.setAttributeID(attributeID);
        newCopy.setAttributeType(attributeType);
        newCopy.setBasedOn(basedOn);
        newCopy.setChangedBy(changedBy);
        newCopy.setChangedByID(changedByID);
        newCopy.setEditable(editable);
        newCopy.setInstance(instance);
        newCopy.setLastChanged(lastChanged);
        newCopy.setMaximum(maximum);
        newCopy.setMinimum(minimum);
        newCopy.setNodeID(nodeID);
        newCopy.setState(state);
        newCopy.setStepValue(step_value);
        newCopy.setUnit(unit);
        newCopy.setCurrentValue(currentValue);
        newCopy.setTargetValue(targetValue);
        newCopy.setData(data);
        newCopy.setLastValue(lastValue);
        newCopy.setCanObserve(canObserve);
        // new ArrayList<>(list) needs a non-null source; if one of these lists was set to null,
        // building the copy throws NullPointerException.
        newCopy.setObservableAttributeTypes(new ArrayList<>(observableAttributeTypes));
        newCopy.setObservedAttributeIDs(new ArrayList<>(observedAttributeIDs));
        newCopy.setObservedByAttributeIDs(new ArrayList<>(observedByAttributeIDs));
        newCopy.setObserved(isObserved);
        newCopy.setCanToggle(canToggle);
        newCopy.setCanFade(canFade);
        newCopy.setCanStep(canStep);
        newCopy.setName(name);

        // options is copied element by element, which likewise requires it to be non-null; an
        // empty list gives an empty copy.
        ArrayList<String> tmpOptions = new ArrayList<>();
        for (String option: options) {
            tmpOptions.add(option);
        }

        newCopy.setOptions(tmpOptions);

        return newCopy;
    }
}
