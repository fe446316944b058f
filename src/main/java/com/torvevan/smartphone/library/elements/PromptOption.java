package com.torvevan.smartphone.library.elements;

/**
 * One option of a PromptElement.
 */
public class PromptOption {
}
