package com.mathworks.installwizard.command;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;

/**
 * A step that does its work going forward: true moves the wizard on, false sends it back. Going
 * back passes over it.
 */
abstract class AbstractCommandStep implements Step {

    /**
     * The step's work; true goes forward, false goes back. It runs on every forward visit,
     * including after the user has come back.
     */
    abstract boolean forwardVisitStep();

    @Override
    public final void forwardVisitStep(final StepCallback callback) {
        if (forwardVisitStep()) {
            callback.stepForward();
        } else {
            callback.stepBack();
        }
    }

    @Override
    public final void reverseVisitStep(final StepCallback callback) {
        // Going back never runs the work again.
        callback.stepBack();
    }
}
