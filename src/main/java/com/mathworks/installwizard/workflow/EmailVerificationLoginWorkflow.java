package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.wizard.model.Model;

import java.util.Properties;

/**
 * The login panel after the new account's email is verified, filled with the account's email and
 * password (the second model).
 */
final class EmailVerificationLoginWorkflow extends LoginPanelWorkflow {

    EmailVerificationLoginWorkflow(final InstallModelFactory modelFactory,
                                   final InstallCommandStepFactory commandStepFactory,
                                   final InstallWorkflowFactory workflowFactory,
                                   final Model<String> unlockUrl,
                                   final Model<String> password,
                                   final Model<String> email,
                                   final Properties properties) {
        // The base constructor takes the email before the password, the reverse of this
        // constructor's order.
        super(modelFactory, commandStepFactory, workflowFactory, email, password, properties);
    }
}
