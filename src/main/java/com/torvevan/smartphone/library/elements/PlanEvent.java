package com.torvevan.smartphone.library.elements;

/**
 * An event of a plan: type 1 is the window automatic, types 2 and 3 the away modes.
 */
public class PlanEvent {
    private int eventType = 0;
    private boolean enabled = false;

    public int getEventType() {
        return eventType;
    }
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
