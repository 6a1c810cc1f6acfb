package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: told when a model it watches has changed.
 */
public interface WizardObserver {
    void update();
}
