/*
 * Base for install workflows whose next workflow depends on what the user entered. Subclasses add
 * their steps with the command step factory through construct. getBranch makes wizard properties
 * from the shared Properties, asks the subclass for a key, and asks for a new branch only when the
 * key has changed. Because evaluateWorkflow runs on those properties first, a subclass can write
 * settings, such as the email, that the new branch then receives.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractBranchingWorkflow;

import java.util.Objects;
import java.util.Properties;

/**
 * An install workflow whose branch is chosen by a key evaluated after its steps: the branch is
 * built again only when the key differs from the one it was built for.
 *
 * @param <T> the type of the branch key
 */
public abstract class AbstractBranchingInstallWorkflow<T> extends AbstractBranchingWorkflow {
    private final InstallModelFactory modelFactory;
    private final InstallCommandStepFactory commandStepFactory;
    private final InstallWorkflowFactory workflowFactory;
    private final Properties properties;
    /**
     * The key the cached branch was built for; it is null before the first build, and null can
     * also be a real key, which is why the branch itself is tested for null.
     */
    private T branchKey;
    private Workflow branch;

    protected AbstractBranchingInstallWorkflow(final InstallModelFactory modelFactory,
                                               final InstallCommandStepFactory commandStepFactory,
                                               final InstallWorkflowFactory workflowFactory,
                                               final Properties properties) {
        this.modelFactory = modelFactory;
        this.commandStepFactory = commandStepFactory;
        this.workflowFactory = workflowFactory;
        this.properties = properties;
    }

    @Override
    protected final void construct(final PanelStepBuilder builder) {
        construct(builder, commandStepFactory);
    }

    protected abstract void construct(PanelStepBuilder panelStepBuilder, InstallCommandStepFactory commandStepFactory);

    protected abstract T evaluateWorkflow(InstallWizardProperties installWizardProperties);

    protected abstract Workflow createNewBranch(InstallWorkflowFactory installWorkflowFactory, Properties properties);

    @Override
    public final Workflow getBranch() {
        // Made on each call, before the key is taken, so the settings that evaluateWorkflow writes
        // are in the Properties given to createNewBranch.
        final InstallWizardProperties installWizardProperties = modelFactory.createProperties(properties);
        final T key = evaluateWorkflow(installWizardProperties);
        // Objects.equals accepts null keys. Going forward again with the same entries reuses the
        // branch built before, together with what was done in it. Going back and changing an entry
        // gives a different key, and a new branch replaces the old one.
        if (branch == null || !Objects.equals(key, branchKey)) {
            branchKey = key;
            branch = createNewBranch(workflowFactory, installWizardProperties.getProperties());
        }
        return branch;
    }
}
