package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;

import java.util.Properties;

/**
 * Offline branch for a key that passed the key check: the same steps as any File Installation Key.
 */
final class OfflineFikWorkflow extends HasFikWorkflow {

    OfflineFikWorkflow(final InstallModelFactory modelFactory,
                       final InstallCommandStepFactory commandStepFactory,
                       final InstallWorkflowFactory workflowFactory,
                       final String fik,
                       final Properties properties) {
        // This uses the constructor that builds a fresh context, so the install goes on without a
        // license number.
        super(modelFactory, commandStepFactory, workflowFactory, fik, properties);
    }
}
