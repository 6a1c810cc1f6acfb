package com.mathworks.wizard.ui;

/**
 * Stand-in for the wizard framework: the answers a question offers, and which one is the default.
 */
public enum OptionType {
    /**
     * Yes or no, yes is the default.
     */
    YES_NO,
    /**
     * Yes or no, no is the default.
     */
    DEFAULT_NO_YES_NO
}
