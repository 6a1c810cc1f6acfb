package com.mathworks.wizard;

import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.List;

/**
 * Stand-in for the wizard framework: a list of steps and, once they are passed, the workflow that follows them (null ends the
 * wizard).
 */
public interface Workflow {
    /**
     * The steps, built with the given builder on the first call.
     */
    List<Step> getSteps(PanelStepBuilder builder);

    Workflow getBranch();
}
