/*
 * Holds the state of one cube as plain fields with getters and setters, and getDeepValueCopy
 * returns a new Cube with all ten fields copied.
 */
package com.torvevan.smartphone.library.elements;

public class Cube {

    private int type = 0;
    private int order = 0;
    private int protocol = 0;

    /**
     * firmware starts as an empty string, not null.
     */
    private String firmware = "";

    private boolean isResetable = false;

    /**
     * Starts at -1 while the other ints start at 0; a new Cube reports -1 here until
     * setMissingNodes is called.
     */
    private int missingNodes = -1;

    private int networkChannel = 0;

    /**
     * Also starts at -1 rather than 0, and a copy carries that -1 over unchanged if it was never
     * set.
     */
    private int currentDutyCycle = -1;
    private boolean dutyCycleNotifications = false;
    private boolean cubeUpdateRunning = false;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public boolean isResetable() {
        return isResetable;
    }

    public void setResetable(boolean resetable) {
        isResetable = resetable;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getMissingNodes() {
        return missingNodes;
    }

    public void setMissingNodes(int missingNodes) {
        this.missingNodes = missingNodes;
    }

    public int getNetworkChannel() {
        return networkChannel;
    }

    public void setNetworkChannel(int networkChannel) {
        this.networkChannel = networkChannel;
    }

    public int getCurrentDutyCycle() {
        return currentDutyCycle;
    }

    public void setCurrentDutyCycle(int currentDutyCycle) {
        this.currentDutyCycle = currentDutyCycle;
    }

    public boolean isDutyCycleNotifications() {
        return dutyCycleNotifications;
    }

    public void setDutyCycleNotifications(boolean dutyCycleNotifications) {
        this.dutyCycleNotifications = dutyCycleNotifications;
    }

    public boolean isCubeUpdateRunning() {
        return cubeUpdateRunning;
    }

    public void setCubeUpdateRunning(boolean cubeUpdateRunning) {
        this.cubeUpdateRunning = cubeUpdateRunning;
    }

    /**
     * Every field is a primitive or an immutable String, so the copy shares nothing that can
     * change; changing the copy never affects this Cube. A field added to the class must also be
     * copied here, or it stays at its default in the copy.
     */
    public Cube getDeepValueCopy(){
        Cube newCopy = new Cube();

        newCopy.setType(type);
        newCopy.setOrder(order);
        newCopy.setFirmware(firmware);
        newCopy.setProtocol(protocol);
        newCopy.setResetable(isResetable);
        newCopy.setMissingNodes(missingNodes);
        newCopy.setNetworkChannel(networkChannel);
        newCopy.setCurrentDutyCycle(currentDutyCycle);
        newCopy.setDutyCycleNotifications(dutyCycleNotifications);
        newCopy.setCubeUpdateRunning(cubeUpdateRunning);

        return newCopy;
    }
}
