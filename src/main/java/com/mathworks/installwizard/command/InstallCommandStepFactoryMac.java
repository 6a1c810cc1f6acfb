/*
 * Supplies the macOS versions of three install-wizard command steps on top of
 * AbstractCommandStepFactory, which receives every constructor dependency unchanged. License
 * server validation goes to ValidateLicenseServerSelectionMac. The symbolic-link permission check
 * is a step that always passes. The install-path check is built from an allowlist pattern, a
 * matching message text and the Unix folder resource key.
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
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.worker.WorkerFactory;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

public final class InstallCommandStepFactoryMac extends AbstractCommandStepFactory {
    /**
     * Message text kept in step with PATTERN: both admit '-', '_', ':', '.' and '/' besides word
     * characters.
     */
    private static final String VALID_CHARS_STRING = "'-', '_', ':', '.', or '/'";
    /**
     * Allowlist class: one or more characters, each a word character (letter, digit or underscore)
     * or one of - _ : . /. A path such as "/Applications/My App" has a space, which falls outside
     * the class.
     */
    private static final String PATTERN = "([\\w-_:./])+";

    public InstallCommandStepFactoryMac(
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
        // The arguments are reordered to match the superclass's parameter order, and each one
        // passes through as is. Adding a dependency means editing the parameter list and this call
        // together.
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

    public Step createValidateLicenseServerSelectionStep(InstallOptionModel licenseServerOption,
                                                         Service licenseManagerService,
                                                         File installationFolder) {
        // Only the option model, plus the inherited machine and wizardUI, reach the Mac step.
        return new ValidateLicenseServerSelectionMac(licenseServerOption, machine, wizardUI);
    }

    public Step createCheckSymbolicLinkCreationPermissionsStep(DefaultedModel<String> installFolderPath) {
        // Anonymous step with no symbolic-link permission test on this platform, and
        // installFolderPath is never read.
        return new AbstractCommandStep() {

            @Override
            boolean forwardVisitStep() {
                // Unconditional success, so this step never blocks the forward move.
                return true;
            }
        };
    }


    public Step createCheckPathForInvalidCharactersStep(DefaultedModel<String> installFolderPath) {
        // Hands the valid-character text, the allowlist pattern and the Unix folder message key to
        // the shared path-check step.
        return new CheckPathForInvalidCharactersStep(installFolderPath, wizardUI, VALID_CHARS_STRING, PATTERN,
            ResourceKeys.FOLDER_INVALID_PATH_CHARS_UNIX);
    }
}
