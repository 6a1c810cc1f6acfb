package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: handed to a visited step; the step calls one of these to move the wizard on.
 */
public interface StepCallback {
    void stepForward();

    void stepBack();
}
