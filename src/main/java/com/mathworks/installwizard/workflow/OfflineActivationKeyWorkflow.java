package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

/**
 * Branch for an activation key entered offline, where it cannot be used: it says so and sends the
 * user back to the key.
 */
final class OfflineActivationKeyWorkflow extends AbstractSimpleInstallWorkflow {

    OfflineActivationKeyWorkflow(final InstallCommandStepFactory commandStepFactory) {
        super(commandStepFactory);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // An error, not a warning as in the online case, because the key cannot be used offline.
        addStep(commandStepFactory.createShowErrorMessageStep(ResourceKeys.ACTIVATION_KEY_PROVIDED_TITLE.getString(),
                                                              ResourceKeys.OFFLINE_ACTIVATION_KEY_PROVIDED.getString()));
    }
}
