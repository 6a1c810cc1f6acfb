/*
 * Builds step variants for a Unix-style platform on top of AbstractCommandStepFactory, which
 * receives every constructor dependency unchanged. Three factory methods are replaced.
 * License-server validation becomes a step that only moves on. The invalid-character check uses
 * this class's character set and the Unix resource key. The symbolic-link permission check is
 * answered by the write-permission check. All other steps come from the base class.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.service.Service;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.mlwebservices.ActivationKeyScrubber;
import com.mathworks.mlwebservices.loginws.LoginService;
import com.mathworks.net.hyperlink.HyperlinkProvider;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.worker.WorkerFactory;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

public final class InstallCommandStepFactoryLinux extends AbstractCommandStepFactory
{

    /**
     * Readable list of the punctuation PATTERN allows besides word characters; the two are not
     * derived from each other, so changing one means editing the other by hand.
     */
    private static final String VALID_CHARS_STRING      = "'-', '_', ':', '.', or '/'";
    /**
     * Character class of word characters (letters, digits, underscore) plus '-', '_', ':', '.' and
     * '/', repeated one or more times; for example /usr/local/app_1 consists only of these, while
     * /opt/my app contains a space outside the class.
     */
    private static final String PATTERN                 = "([\\w-_:./])+";

    public InstallCommandStepFactoryLinux(InstallerBuilder installerBuilder,
                                          WizardUI wizardUI,
                                          ExceptionHandler exceptionHandler,
                                          ExecutorService executorService,
                                          ExitHandler exitHandler,
                                          LoginService loginService,
                                          ActivationService activationService,
                                          DownloadService downloadService,
                                          String clientString,
                                          String[] controllingProducts,
                                          String architecture,
                                          AppLogger logger,
                                          Machine machine,
                                          IO io,
                                          InstallModelFactory modelFactory,
                                          DependencyChecker dependencyChecker,
                                          InstallerRequirements installerRequirements,
                                          WorkerFactory workerFactory,
                                          InstallConfiguration installConfiguration,
                                          ActivationKeyScrubber activationKeyScrubber,
                                          Properties properties,
                                          HyperlinkProvider hyperlinkProvider) {
        // The argument order differs from this constructor's own, so each value must land in the
        // matching super parameter; clientString and architecture are both String, so a swap
        // between them would still compile.
        super(downloadService, activationService, executorService, installerBuilder, exitHandler, architecture,
                wizardUI, exceptionHandler, logger, clientString, controllingProducts, machine, loginService, io, modelFactory,
                dependencyChecker, installerRequirements, workerFactory, installConfiguration, activationKeyScrubber, properties,
                hyperlinkProvider);
    }

    @Override
    public Step createValidateLicenseServerSelectionStep(InstallOptionModel installationTypeSelected, Service service, File destinationFolder) {
        // The installation type, service and folder are all ignored: the returned step goes back
        // on reverse visits and forward on forward visits, so no license-server check happens on
        // this platform.
        return new Step() {
            public void reverseVisitStep(StepCallback stepCallback) {
                stepCallback.stepBack();
            }

            public void forwardVisitStep(StepCallback stepCallback) {
                stepCallback.stepForward();
            }
        };
    }

    @Override
    public Step createCheckPathForInvalidCharactersStep(DefaultedModel<String> destinationFolder)
    {
        // Uses the inherited wizardUI field together with this class's character list, pattern and
        // the Unix invalid-path resource key.
        return new CheckPathForInvalidCharactersStep(destinationFolder,
                wizardUI,
                VALID_CHARS_STRING,
                PATTERN,
                ResourceKeys.FOLDER_INVALID_PATH_CHARS_UNIX);
    }

    @Override
    public Step createCheckSymbolicLinkCreationPermissionsStep(DefaultedModel<String> destinationFolder) {
        // Returns whatever step this factory builds for write permissions on the same folder
        // model, so symbolic-link creation gets no separate check here.
        return createCheckWritePermissionsStep(destinationFolder);
    }
}
