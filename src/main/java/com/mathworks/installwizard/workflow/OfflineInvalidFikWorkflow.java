package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;

import java.util.Properties;

/**
 * Offline branch for a key that failed the key check. It takes the steps of any File Installation
 * Key, so the key's validation reports the invalid key with the key error messages and sends the
 * user back to the key.
 */
final class OfflineInvalidFikWorkflow extends HasFikWorkflow {

    OfflineInvalidFikWorkflow(final InstallModelFactory modelFactory,
                              final InstallCommandStepFactory commandStepFactory,
                              final InstallWorkflowFactory workflowFactory,
                              final String fik,
                              final Properties properties) {
        // Built the same way as the valid case, with a fresh context. Nothing here treats the key
        // differently.
        super(modelFactory, commandStepFactory, workflowFactory, fik, properties);
    }
}
