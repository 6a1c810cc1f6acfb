/*
 * Shows the account's entitlements in a table and keeps the user's pick in a model that starts at
 * the first one. After the panel the pick becomes the branch key, so the install workflow is
 * rebuilt only when a different entitlement is chosen. The session token is passed unchanged to
 * that workflow.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.AccessibleTableFormat;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * Lets the user pick one of the account's entitlements, the first one to begin with, then branches
 * to installing with the picked entitlement.
 */
final class EntitlementSelectionWorkflow extends AbstractBranchingInstallWorkflow<MWAEntitlement> {
    private final MWAEntitlement[] entitlements;
    private final String token;
    private final AccessibleTableFormat<MWAEntitlement> tableFormat;
    private final Model<MWAEntitlement> selectedEntitlement;

    EntitlementSelectionWorkflow(final InstallModelFactory modelFactory,
                                 final InstallCommandStepFactory commandStepFactory,
                                 final InstallWorkflowFactory workflowFactory,
                                 final MWAEntitlement[] entitlements,
                                 final String token,
                                 final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        // The array is copied, so changes made to the caller's array after construction do not
        // change the rows shown.
        this.entitlements = entitlements.clone();
        this.token = token;
        // The table format is obtained from the model factory once, at construction, and reused
        // each time the panel is built.
        this.tableFormat = modelFactory.createEntitlementTableFormat();
        // An empty array leaves the pick null; with three entitlements, for example, the first
        // stays selected until the user picks another.
        this.selectedEntitlement = new ModelImpl<MWAEntitlement>(entitlements.length > 0 ? entitlements[0] : null);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(panelStepBuilder.buildEntitlementSelectionStep(entitlements, tableFormat, selectedEntitlement));
    }

    @Override
    protected MWAEntitlement evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // Only one branch is cached. Picking A and going on builds A's branch. Coming back and
        // picking B builds B's branch. Returning to A then builds a new one for A.
        return selectedEntitlement.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The model is read again here rather than the key; both are read during the same
        // getBranch call, so they name the same entitlement.
        return installWorkflowFactory.createHasEntitlementWorkflow(selectedEntitlement.get(), token, properties);
    }
}
