/*
 * Holds one prompt input: its type code, name, i18n text, whether it is optional, the entered
 * value as text and a list of selectable options. getDeepCopyValue returns a separate element
 * whose option list can be edited without touching this one.
 */
package com.torvevan.smartphone.library.elements;

import java.util.ArrayList;

public class PromptElement {
    private int promptElementType = 0;
    private String promptElementName = "";
    private String promptElementI18n = "";
    private boolean isOptional = false;
    private String value = "";
    private ArrayList<PromptOption> options = new ArrayList<>();

    public int getPromptElementType() {
        return promptElementType;
    }

    public void setPromptElementType(int promptElementType) {
        this.promptElementType = promptElementType;
    }

    public String getPromptElementName() {
        return promptElementName;
    }

    public void setPromptElementName(String promptElementName) {
        this.promptElementName = promptElementName;
    }

    public String getPromptElementI18n() {
        return promptElementI18n;
    }

    public void setPromptElementI18n(String promptElementI18n) {
        this.promptElementI18n = promptElementI18n;
    }

    public boolean isOptional() {
        return isOptional;
    }

    public void setOptional(boolean optional) {
        isOptional = optional;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the live list, so edits made through it change this element.
     */
    public ArrayList<PromptOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<PromptOption> options) {
        this.options = options;
    }

    public PromptElement getDeepCopyValue(){
        PromptElement deepCopy = new PromptElement();
        deepCopy.setPromptElementType(this.promptElementType);
        deepCopy.setPromptElementName(this.promptElementName);
        deepCopy.setPromptElementI18n(this.promptElementI18n);
        deepCopy.setOptional(this.isOptional);
        deepCopy.setValue(this.value);
        // The new list holds the same PromptOption objects. Adding or removing options on the copy
        // leaves the original alone, but changing an option's contents shows in both. A null
        // options list makes this line throw NullPointerException.
        deepCopy.setOptions(new ArrayList<>(this.options));
        return deepCopy;
    }
}
