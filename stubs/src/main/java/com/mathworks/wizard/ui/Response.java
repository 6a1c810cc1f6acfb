package com.mathworks.wizard.ui;

/**
 * Stand-in for the wizard framework: the answer to a question.
 */
public enum Response {
    YES,
    NO,
    CANCEL
}
