package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: one step of a wizard workflow. The runner visits it going forward or going back, and the step
 * tells the runner where to go next through the callback.
 */
public interface Step {
    void forwardVisitStep(StepCallback callback);

    void reverseVisitStep(StepCallback callback);
}
