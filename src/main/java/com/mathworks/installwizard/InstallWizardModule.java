/*
 * Guice module shared by the install wizard applications that wires the install command step
 * factory and the services it needs. The platform chooses the Windows, Mac or Linux step factory.
 * When the system property bat is true, that factory is wrapped in the Bat variant and the
 * installer requirements become the default ones even on Windows. The native library folder is
 * resolved here from the tmpdir property or the source path and feeds the Machine provider, and
 * the hyperlink provider asks the install configuration for its client identifier.
 */
package com.mathworks.installwizard;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.InstallerRequirements;
import com.mathworks.installwizard.command.AbstractCommandStepFactory;
import com.mathworks.installwizard.command.DependencyChecker;
import com.mathworks.installwizard.command.DependencyCheckerImpl;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.command.InstallCommandStepFactoryBat;
import com.mathworks.installwizard.command.InstallCommandStepFactoryLinux;
import com.mathworks.installwizard.command.InstallCommandStepFactoryMac;
import com.mathworks.installwizard.command.InstallCommandStepFactoryWindows;
import com.mathworks.installwizard.command.RequirementsDefault;
import com.mathworks.installwizard.command.RequirementsWindows;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.IO;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.hyperlink.InstallAndLicensingHyperlinkProvider;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.mlwebservices.ActivationKeyScrubber;
import com.mathworks.mlwebservices.ActivationKeyScrubberImpl;
import com.mathworks.mlwebservices.loginws.LoginService;
import com.mathworks.net.hyperlink.HyperlinkProvider;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.worker.WorkerFactory;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * Common Guice module used for all install wizard applications.
 */
public class InstallWizardModule extends AbstractModule {

    /**
     * Name for the string representing the client.
     */
    public static final String CLIENT_STRING = "clientString";

    /**
     * Name for the string representing the controlling products.
     */
    public static final String CONTROLLING_PRODUCTS = "controllingProducts";

    /**
     * Name for arch, not the DWS equivalent.
     */
    public static final String ARCH_STRING = "archString";

    /**
     * Name for arch, the unmodified DWS equivalent.
     */
    public static final String DWS_ARCH_STRING = "dwsArchString";

    /**
     * Property naming a directory used instead of the source path to locate the native libraries.
     */
    private static final String TMPDIR = "tmpdir";

    /**
     * Only DependencyChecker is bound explicitly; everything else comes from the provider methods
     * or other modules.
     */
    protected void configure() {
        bind(DependencyChecker.class).to(DependencyCheckerImpl.class);
    }


    /**
     * Every dependency is passed straight through to the chosen platform factory constructor in
     * the same order; the Bat factory receives only the already built platform factory.
     */
    @Provides
    @SuppressWarnings("unused")
    static InstallCommandStepFactory getInstallCommandStepFactory(final DownloadService downloadService,
                                                                  final ActivationService activationService,
                                                                  ExecutorServiceManager executorServiceManager,
                                                                  InstallerBuilder installerBuilder, ExitHandler exitHandler, @Named(DWS_ARCH_STRING) String dwsArch,
                                                                  WizardUI wizardUI, ExceptionHandler exceptionHandler, AppLogger logger, @Named(CLIENT_STRING) String clientString,
                                                                  @Named(CONTROLLING_PRODUCTS) String[] controllingProducts, Machine machine,
                                                                  LoginService loginService, Platform platform, IO io, InstallModelFactory modelFactory,
                                                                  DependencyChecker dependencyChecker, InstallerRequirements requirements,
                                                                  Properties systemProperties, WorkerFactory workerFactory, InstallConfiguration installConfiguration, ActivationKeyScrubber activationKeyScrubber, HyperlinkProvider hyperlinkProvider) {
        // All three platform factories get the same multi-threaded executor from the manager.
        ExecutorService executorService = executorServiceManager.getMultiThreadedExecutorService();
        AbstractCommandStepFactory result;
        // Windows is checked before Mac, and any platform that is neither falls through to the
        // Linux factory.
        if (platform.isWindows()) {
            result = new InstallCommandStepFactoryWindows(installerBuilder, wizardUI, exceptionHandler, executorService, exitHandler, loginService,
                    activationService, downloadService, clientString, controllingProducts, dwsArch, logger, machine, io, modelFactory, dependencyChecker, requirements, workerFactory, installConfiguration, activationKeyScrubber, systemProperties, hyperlinkProvider);
        } else if (platform.isMac()) {
            result = new InstallCommandStepFactoryMac(installerBuilder, wizardUI, exceptionHandler, executorService, exitHandler, loginService,
                    activationService, downloadService, clientString, controllingProducts, dwsArch, logger, machine, io, modelFactory, dependencyChecker, requirements, workerFactory, installConfiguration, activationKeyScrubber, systemProperties, hyperlinkProvider);
        } else {
            result = new InstallCommandStepFactoryLinux(installerBuilder, wizardUI, exceptionHandler, executorService, exitHandler, loginService,
                    activationService, downloadService, clientString, controllingProducts, dwsArch, logger, machine, io, modelFactory, dependencyChecker, requirements, workerFactory, installConfiguration, activationKeyScrubber, systemProperties, hyperlinkProvider);
        }
        // Boolean.valueOf is true only for the text true in any case, so a missing property, which
        // defaults to false, or any other value keeps the platform factory unwrapped.
        if (Boolean.valueOf(systemProperties.getProperty("bat", "false"))) {
            return new InstallCommandStepFactoryBat(result);
        }
        return result;
    }


    @Provides
    @SuppressWarnings("unused")
    static InstallerRequirements getInstallerRequirements(Platform platform, Properties systemProperties) {
        InstallerRequirements requirements;
        // The Windows requirements are used only on Windows with bat off. With bat set to true,
        // Windows also gets RequirementsDefault, matching the wrapping in the step factory
        // provider.
        if (platform.isWindows() && !Boolean.valueOf(systemProperties.getProperty("bat", "false"))) {
            requirements = new RequirementsWindows();
        } else {
            requirements = new RequirementsDefault();
        }
        return requirements;
    }

    /**
     * Builds machine info from the absolute path of the File provided by getLibDirectory; a
     * JNIException from the constructor fails the provision.
     */
    @Provides
    @SuppressWarnings("unused")
    static Machine getMachine(File libDirectory) throws JNIException {
        return new MachineInfo(libDirectory.getAbsolutePath());
    }

    @Provides
    @SuppressWarnings("unused")
    static File getLibDirectory(SourcePathProvider sourcePathProvider, Properties systemProperties, Platform platform) {
        // A tmpdir system property overrides the source path as the base folder; the platform then
        // maps that base to its native library path.
        String path = systemProperties.getProperty(TMPDIR);
        if (path == null) {
            path = sourcePathProvider.getSourcePath();
        }
        return new File(platform.getNativeLibraryPath(path));
    }

    /**
     * ARCH_STRING and DWS_ARCH_STRING both return platform.getArchString() in this module, so they
     * give the same value unless an overriding module rebinds them.
     */
    @Provides
    @Named(ARCH_STRING)
    @SuppressWarnings("unused")
    static String getArchString(Platform platform) {
        return platform.getArchString();
    }

    @Provides
    @SuppressWarnings("unused")
    static ActivationKeyScrubber getActivationKeyScrubber() {
        return new ActivationKeyScrubberImpl();
    }

    @Provides
    @Named(DWS_ARCH_STRING)
    @SuppressWarnings("unused")
    static String getDWSArchString(Platform platform) {
        return platform.getArchString();
    }

    /**
     * The identifier is read from the install configuration on each getClientIdentifier call, not
     * when the provider is created.
     */
    @Provides
    @SuppressWarnings("unused")
    static HyperlinkProvider provideHyperlinkProvider(final InstallConfiguration installConfiguration) {
        return new InstallAndLicensingHyperlinkProvider() {
            protected String getClientIdentifier() {
                return installConfiguration.getHyperlinkClientIdentifier();
            }
        };
    }
}
