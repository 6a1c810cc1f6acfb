/*
 * Creates install and uninstall background tasks that share the injected UI, exception handler and
 * logger. An install task may also get an ArchiveExaminer observer for the destination, switched
 * on by the component-duplicates property. Uninstall tasks get no extra observers.
 */
package com.mathworks.installwizard.model;

import com.google.inject.Inject;
import com.mathworks.install.Installer;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.installwizard.ArchiveExaminer;
import com.mathworks.installwizard.InstallWizardPropertyKey;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * Factory for generating new tasks for use in the model layer
 *
 */
final class InstallTaskFactoryImpl implements InstallTaskFactory {

    private final WizardUI wizardUI;
    private final Properties properties;
    private final ExceptionHandler exceptionHandler;

    private AppLogger appLogger;

    @Inject
    InstallTaskFactoryImpl(final Properties properties,
                    final WizardUI wizardUI,
                           final ExceptionHandler exceptionHandler,
                            final AppLogger appLogger) {
        this.appLogger = appLogger;

        // Lookups fall back to the injected properties, which serve as the defaults of this copy.
        this.properties = new Properties(properties);
        this.wizardUI = wizardUI;
        this.exceptionHandler = exceptionHandler;
    }

    public BackgroundTask createInstallTask(final Installer installer,
                                                    final File destination) {
        Collection<InstallStatusObserver> installStatusObservers = new ArrayList<InstallStatusObserver>();
        // A missing key defaults to "false", and Boolean.parseBoolean accepts only a
        // case-insensitive "true", so duplicate examination is off unless it is asked for.
        String searchForDuplicates = properties.getProperty(InstallWizardPropertyKey.COMPONENTDUPES.get(), "false");
        boolean sniffForComponentDuplicates = Boolean.parseBoolean(searchForDuplicates);
        if (sniffForComponentDuplicates) {
            installStatusObservers.add(new ArchiveExaminer(destination));
        }
        // The observer list becomes an array for the varargs constructor, and the array is empty
        // when examination is off.
        return new InstallTask(installer, destination, wizardUI, exceptionHandler, appLogger,
                installStatusObservers.toArray(new InstallStatusObserver[installStatusObservers.size()]));
    }

    public BackgroundTask createUninstallTask(final Installer installer,
                                                      final File destination) {
        return new UninstallTask(installer, destination, wizardUI, exceptionHandler, appLogger);
    }

}
