package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;

import java.util.Properties;

/**
 * The key entered online is neither a File Installation Key nor an activation key: it takes the
 * steps of a File Installation Key, so the key check shows why it is not valid and the wizard goes
 * back.
 */
final class OnlineInvalidFikWorkflow extends OnlineFikWorkflow {

    /**
     * Adds nothing to the File Installation Key steps; a separate type lets the factory build this
     * branch for a key that neither key check accepted.
     */
    OnlineInvalidFikWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final InstallWorkflowFactory workflowFactory,
                             final String fik,
                             final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, fik, properties);
    }
}
