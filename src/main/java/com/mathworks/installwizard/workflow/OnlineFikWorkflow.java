/*
 * Validates a File Installation Key entered online and turns it into download service entries for
 * the install branch. Two steps run in order: the key model becomes a validated key, and the
 * validated key becomes a BitVer array. The branch then gets the key, the entries, the token and a
 * license number. Subclasses can supply the key model and override the license number, which
 * HasEntitlementWorkflow does.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * The key entered online is a File Installation Key: validates it, turns its updatable products
 * into download service entries, and branches to the install with that key for the signed-in
 * user. No license number is known for a typed key.
 */
class OnlineFikWorkflow extends AbstractBranchingInstallWorkflow<String> {
    /**
     * Sent as the license number when none is known, that is, when no subclass overrides it.
     */
    private static final String NO_LICENSE_NUMBER = "0";
    /**
     * Package-visible, so a subclass can fill this same model before validation runs.
     */
    final Model<String> fik;
    private final String token;
    /**
     * Written by the first step and read by the second.
     */
    private final Model<ValidatedFik> validatedFik = new ModelImpl<ValidatedFik>();
    /**
     * Written by the second step, and read only when the branch is created.
     */
    private final Model<BitVer[]> bitVers = new ModelImpl<BitVer[]>();

    OnlineFikWorkflow(final InstallModelFactory modelFactory,
                      final InstallCommandStepFactory commandStepFactory,
                      final InstallWorkflowFactory workflowFactory,
                      final String fik,
                      final Properties properties) {
        // Wraps the typed key and reads the token from the properties. The token is null when the
        // properties have none.
        this(modelFactory, commandStepFactory, workflowFactory, new ModelImpl<String>(fik),
             properties.getProperty(PropertyKey.TOKEN.get()), properties);
    }

    /**
     * Takes a key model instead, so a caller can pass an empty model and fill it later.
     */
    OnlineFikWorkflow(final InstallModelFactory modelFactory,
                      final InstallCommandStepFactory commandStepFactory,
                      final InstallWorkflowFactory workflowFactory,
                      final Model<String> fik,
                      final String token,
                      final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.fik = fik;
        this.token = token;
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        // Must run first, because the step below reads the validated key written here.
        addStep(commandStepFactory.createConvertKeyToValidFikStep(fik, validatedFik));
        addStep(commandStepFactory.createConvertValidFikToBitVerStep(validatedFik, bitVers));
    }

    @Override
    protected final String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // The key text is the evaluated value, so another key gives another value.
        return fik.get();
    }

    @Override
    protected final Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // This method is final, so subclasses change only the license number through
        // getLicenseNumber.
        return installWorkflowFactory.createDWSEnabledHasFikWorkflow(fik.get(), bitVers.get(), token, getLicenseNumber(),
                                                                     properties);
    }

    /**
     * Package-level hook. Returns "0" unless a subclass overrides it.
     */
    String getLicenseNumber() {
        return NO_LICENSE_NUMBER;
    }
}
