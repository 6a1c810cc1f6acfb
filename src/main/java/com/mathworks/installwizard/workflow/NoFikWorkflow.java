package com.mathworks.installwizard.workflow;

import com.mathworks.instutil.system.HostIdProvider;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractBranchingWorkflow;

/**
 * Branch for a user without a File Installation Key: it shows the host id to ask for one with, and
 * the wizard ends there.
 */
final class NoFikWorkflow extends AbstractBranchingWorkflow {
    private final HostIdProvider hostIdProvider;

    NoFikWorkflow(final HostIdProvider hostIdProvider) {
        this.hostIdProvider = hostIdProvider;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder) {
        // The host id is read when the steps are built, not when the workflow is created.
        addStep(panelStepBuilder.buildNoFikStep(hostIdProvider.getHostId()));
    }

    @Override
    public Workflow getBranch() {
        // No branch follows this workflow.
        return null;
    }
}
