/*
 * Base for install workflows that end the wizard. construct hands the command step factory to the
 * subclass's step building, and getBranch returns null.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractBranchingWorkflow;

/**
 * An install workflow with no branch: the wizard ends after its steps.
 */
public abstract class AbstractSimpleInstallWorkflow extends AbstractBranchingWorkflow {
    private final InstallCommandStepFactory commandStepFactory;

    protected AbstractSimpleInstallWorkflow(final InstallCommandStepFactory commandStepFactory) {
        this.commandStepFactory = commandStepFactory;
    }

    @Override
    protected final void construct(final PanelStepBuilder builder) {
        construct(builder, commandStepFactory);
    }

    protected abstract void construct(PanelStepBuilder panelStepBuilder, InstallCommandStepFactory commandStepFactory);

    @Override
    public final Workflow getBranch() {
        // Both methods are final, so a subclass can only add steps and cannot add a branch after
        // them.
        return null;
    }
}
