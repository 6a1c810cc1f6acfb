/*
 * Supplies the Windows versions of three install-wizard command steps on top of
 * AbstractCommandStepFactory, which receives every constructor dependency unchanged. The license
 * server step fails only when the selected license manager service is reported as installed in a
 * different folder. Any other service error is accepted. The path check uses a denylist pattern
 * with the Windows folder resource key, and the symbolic-link permission step always passes.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;
import com.mathworks.install.service.ServiceFoundInDifferentLocationException;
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
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.worker.WorkerFactory;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

public final class InstallCommandStepFactoryWindows extends AbstractCommandStepFactory {
    /**
     * Message text naming the same ten characters that PATTERN excludes: + @ ' ! * ? ; < > |.
     */
    private static final String INVALID_CHARS_STRING = "'+', '@', ''', '!' '*', '?', ';', '<', '>', '|'";
    /**
     * Negated class, so every character must be outside the ten listed. Backslash, colon and space
     * are allowed because the "\\<" escapes only '<'. For example, "C:\Program Files\App" fits the
     * class, while "C:\a+b" holds a '+' that does not.
     */
    private static final String PATTERN = "([^+@'!*?;|>\\<])+";

    public InstallCommandStepFactoryWindows(
        InstallerBuilder installerBuilder,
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
        InstallModelFactory installModelFactory,
        DependencyChecker dependencyChecker,
        InstallerRequirements requirements,
        WorkerFactory workerFactory,
        InstallConfiguration configuration,
        ActivationKeyScrubber activationKeyScrubber,
        Properties installProperties,
        HyperlinkProvider linkProvider) {
        // Same reordering as the other platform factories: each dependency passes through
        // unchanged in the superclass's parameter order.
        super(
            downloadService,
            activationService,
            executorService,
            installerBuilder,
            exitHandler,
            architecture,
            wizardUI,
            exceptionHandler,
            logger,
            clientString,
            controllingProducts,
            machine,
            loginService,
            io,
            installModelFactory,
            dependencyChecker,
            requirements,
            workerFactory,
            configuration,
            activationKeyScrubber,
            installProperties,
            linkProvider);
    }

    /**
     * The parameters are final so the anonymous step below can capture them.
     */
    public Step createValidateLicenseServerSelectionStep(final InstallOptionModel licenseServerOption,
                                                         final Service licenseManagerService,
                                                         final File installationFolder) {
        return new AbstractCommandStep() {

            @Override
            boolean forwardVisitStep() {
                // When the license server option is unselected, no service lookup happens and the
                // step passes.
                if (licenseServerOption.isSelected()) {
                    try {
                        // The return value is ignored; only the exceptions thrown decide the
                        // outcome.
                        licenseManagerService.exists(installationFolder);
                    } catch (ServiceFoundInDifferentLocationException sfidle) {
                        // service is already installed in another location
                        wizardUI.showErrorMessage(
                            ResourceKeys.LICENSE_SERVICE_ERROR_TITLE.getString(), sfidle.getMessage());
                        // Stops the forward move after the error dialog, whose body text comes
                        // from the exception message.
                        return false;
                    } catch (ServiceException se) {
                        // service not found, that's OK!
                    }
                }

                // Reached when the option is unselected, when exists returns normally, or when a
                // general ServiceException was swallowed above.
                return true;
            }
        };
    }

    public Step createCheckPathForInvalidCharactersStep(DefaultedModel<String> installFolderPath) {
        // Hands the invalid-character text, the denylist pattern and the Windows folder message
        // key to the shared path-check step.
        return new CheckPathForInvalidCharactersStep(installFolderPath, wizardUI, INVALID_CHARS_STRING, PATTERN,
            ResourceKeys.FOLDER_INVALID_PATH_CHARS_WINDOWS);
    }

    public Step createCheckSymbolicLinkCreationPermissionsStep(DefaultedModel<String> installFolderPath) {

        // Anonymous step with no permission test, so it never blocks; installFolderPath is not
        // read.
        return new AbstractCommandStep() {

            @Override
            boolean forwardVisitStep() {
                return true;
            }
        };
    }

}
