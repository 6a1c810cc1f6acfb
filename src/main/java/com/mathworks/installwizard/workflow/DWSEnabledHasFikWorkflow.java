/*
 * Runs the key's own steps and then three more, in order: the update check, the question and the
 * download. The check is given updatesAvailable, the question reads that model and records the
 * answer in getUpdates, and the download reads getUpdates. The steps pass their results to each
 * other only through these shared models, so they must keep this order. The branch key adds the
 * download manager's current value to the validated key.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Arrays;
import java.util.Properties;

/**
 * A File Installation Key with the download service: after the key's steps it checks for products
 * to download, asks whether to get them, and gets them when the answer is yes.
 */
final class DWSEnabledHasFikWorkflow extends HasFikWorkflow {
    /**
     * Holds a copy of the array passed in, so later changes to the caller's array do not alter
     * what the check is given.
     */
    private final Model<BitVer[]> bitVers;
    /**
     * Both flags start false each time the workflow is made.
     */
    private final Model<Boolean> updatesAvailable = new ModelImpl<Boolean>(false);
    private final Model<Boolean> getUpdates = new ModelImpl<Boolean>(false);

    DWSEnabledHasFikWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final InstallWorkflowFactory workflowFactory,
                             final String fik,
                             final BitVer[] bitVers,
                             final String dwsUser,
                             final String licenseNumber,
                             final InstallWizardContext context,
                             final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, fik, context, properties);
        this.bitVers = new ModelImpl<BitVer[]>(bitVers.clone());
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        super.construct(panelStepBuilder, commandStepFactory);
        // Added after super.construct, so the steps of HasFikWorkflow come first; downloadManager
        // and fik are fields inherited from it.
        addStep(commandStepFactory.createCheckForUpdatesStep(bitVers, updatesAvailable, downloadManager));
        // Asked only when there is something to download; otherwise nothing is fetched.
        addStep(commandStepFactory.createShowQuestionMessageStep(ResourceKeys.DWS_QUESTION_TITLE.getString(),
                                                                 ResourceKeys.DWS_QUESTION_MESSAGE.getString(),
                                                                 updatesAvailable, getUpdates));
        // The release passed to the download is the wizard resource's release text, and getUpdates
        // carries the answer from the question above.
        addStep(commandStepFactory.createGetUpdatesStep(fik, WizardResourceKeys.RELEASE.getString(), getUpdates,
                                                        downloadManager));
    }

    /**
     * Each new download manager gives a new branch.
     */
    @Override
    protected Object evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // The list compares element by element. The same validated key with the same download
        // manager reuses the branch. The same key with a different download manager object gives a
        // new branch.
        return Arrays.<Object>asList(validatedFik.get(), downloadManager.get());
    }
}
