package com.mathworks.wizard.workflow;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the wizard framework: a workflow whose steps are added in construct and whose branch is decided after they are passed.
 */
public abstract class AbstractBranchingWorkflow implements Workflow {
    private final List<Step> steps = new ArrayList<>();
    private boolean constructed;

    protected abstract void construct(PanelStepBuilder builder);

    @Override
    public abstract Workflow getBranch();

    @Override
    public final List<Step> getSteps(final PanelStepBuilder builder) {
        if (!constructed) {
            constructed = true;
            construct(builder);
        }
        return Collections.unmodifiableList(steps);
    }

    protected final void addStep(final Step step) {
        steps.add(step);
    }

    /**
     * Each step runs only if the condition holds when it is reached; otherwise it is passed over in
     * the direction the wizard is moving.
     */
    protected final void addConditionalSteps(final Condition condition, final Step[] conditionalSteps) {
        for (final Step step : conditionalSteps) {
            addStep(new Step() {
                @Override
                public void forwardVisitStep(final StepCallback callback) {
                    if (condition.isSatisfied()) {
                        step.forwardVisitStep(callback);
                    } else {
                        callback.stepForward();
                    }
                }

                @Override
                public void reverseVisitStep(final StepCallback callback) {
                    if (condition.isSatisfied()) {
                        step.reverseVisitStep(callback);
                    } else {
                        callback.stepBack();
                    }
                }
            });
        }
    }
}
