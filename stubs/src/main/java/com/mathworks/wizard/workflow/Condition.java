package com.mathworks.wizard.workflow;

/**
 * Stand-in for the wizard framework: decides, when its steps are reached, whether they run or are passed over.
 */
public interface Condition {
    boolean isSatisfied();
}
