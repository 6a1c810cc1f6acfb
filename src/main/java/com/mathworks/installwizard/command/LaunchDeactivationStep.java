package com.mathworks.installwizard.command;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Installer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;

/**
 * Launches the deactivation of the uninstalled folder on the executor, without waiting for it,
 * and goes on. Its arguments are the folder as "root" followed by each property as a name and
 * value pair.
 */
final class LaunchDeactivationStep extends AbstractCommandStep {
    /**
     * Same name that InstallWizardPropertiesImpl uses for the root setting; it always comes first,
     * ahead of the folder.
     */
    private static final String ROOT = "root";

    private final Properties properties;
    private final String installationFolder;
    private final ExecutorService executorService;
    private final InstallConfiguration installConfiguration;

    /**
     * The uninstaller is not needed: the folder names the installation to deactivate.
     */
    LaunchDeactivationStep(final Installer uninstaller,
                           final Properties properties,
                           final String installationFolder,
                           final ExecutorService executorService,
                           final InstallConfiguration installConfiguration) {
        this.properties = properties;
        this.installationFolder = installationFolder;
        this.executorService = executorService;
        this.installConfiguration = installConfiguration;
    }

    boolean forwardVisitStep() {
        // Built fresh on each forward visit. For folder "/opt/app" and one property a=b the
        // arguments are ["root", "/opt/app", "a", "b"].
        final List<String> arguments = new ArrayList<String>();
        arguments.add(ROOT);
        arguments.add(installationFolder);
        // stringPropertyNames also takes in the defaults and skips entries whose key or value is
        // not a string; as a set it gives the pairs in no fixed order.
        for (final String name : properties.stringPropertyNames()) {
            arguments.add(name);
            arguments.add(properties.getProperty(name));
        }
        // The Future is not kept, so this step never waits for the deactivation or sees its
        // outcome.
        executorService.submit(new Runnable()
        {
            public void run()
            {
                installConfiguration.deactivateInstallation(arguments.toArray(new String[arguments.size()]));
            }
        });
        // Always goes on, whatever the deactivation later does.
        return true;
    }
}
