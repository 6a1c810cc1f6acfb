package com.mathworks.installwizard.command;

import com.mathworks.install.InstallerBuilder;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.WizardUI;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Waits until the archives being read are read, so the installer can be built from them. True
 * when they were read; a failure to read them is reported through the exception handler.
 */
final class BuildInstallerCallable implements Callable<Boolean> {
    private final InstallerBuilder installerBuilder;
    private final ExceptionHandler exceptionHandler;

    /**
     * The wizard UI is not needed: errors are shown by the exception handler.
     */
    BuildInstallerCallable(final InstallerBuilder installerBuilder,
                           final ExceptionHandler exceptionHandler,
                           final WizardUI wizardUI) {
        this.installerBuilder = installerBuilder;
        this.exceptionHandler = exceptionHandler;
    }

    public Boolean call() {
        try {
            // True is returned only after this returns, so the installer is never built from
            // archives still being read.
            installerBuilder.waitForArchives();
            return true;
        } catch (final ExecutionException e) {
            // The cause is passed on instead of the ExecutionException wrapper, so the handler
            // reports the reading failure itself.
            exceptionHandler.handleException(e.getCause(), ResourceKeys.EXTRACT_TITLE.getString(),
                                             ResourceKeys.EXTRACT_CORRUPTLIST.getString());
            return false;
        } catch (final InterruptedException e) {
            // Stopped while waiting: the wizard does not go on, and the interrupt is kept.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
