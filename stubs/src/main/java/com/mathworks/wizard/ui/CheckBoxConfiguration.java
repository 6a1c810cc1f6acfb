package com.mathworks.wizard.ui;

/**
 * Stand-in for the wizard framework: the state of a check box on a panel.
 */
public enum CheckBoxConfiguration {
    SELECTED,
    VISIBLE_NOT_SELECTED,
    NOT_VISIBLE
}
