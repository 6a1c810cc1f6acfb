package com.mathworks.wizard.ui;

/**
 * Stand-in for the wizard framework: the kind of a message shown to the user.
 */
public enum MessageType {
    ERROR,
    WARNING,
    QUESTION,
    INFORMATION
}
