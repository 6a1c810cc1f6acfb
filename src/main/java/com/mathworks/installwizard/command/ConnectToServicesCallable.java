/*
 * Connects the login, activation and download service clients one after another with the same
 * client string. Any remote failure is reported as one connection error. The title and message
 * shown on failure are fixed when the object is built, either taken from the connection resources
 * or supplied by the caller.
 */
package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.mlwebservices.loginws.LoginService;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Prepares the sign-in, licence and download service clients for this program. If one of them
 * fails, the connection error is shown and the wizard does not go on.
 */
final class ConnectToServicesCallable implements Callable<Boolean>
{
    private final WizardUI wizardUI;
    private final ExceptionHandler exceptionHandler;
    private final String clientString;
    private final LoginService loginService;
    private final ActivationService activationService;
    private final DownloadService downloadService;
    /**
     * Held as resolved strings rather than resource keys, so a caller can show its own wording for
     * the same failure.
     */
    private final String errorTitle;
    private final String errorMessage;

    ConnectToServicesCallable(final WizardUI wizardUI,
                              final ExceptionHandler exceptionHandler,
                              final String clientString,
                              final ExecutorService executorService,
                              final LoginService loginService,
                              final ActivationService activationService,
                              final DownloadService downloadService)
    {
        // Resolves the default connection title and message once, when the object is built, and
        // delegates to the full constructor.
        this(wizardUI, exceptionHandler, clientString, executorService, loginService, activationService,
             downloadService, ResourceKeys.ERROR_CONNECTION_TITLE.getString(),
             ResourceKeys.ERROR_CONNECTION_MESSAGE.getString());
    }

    /**
     * The title and message are shown when connecting fails; the services are prepared in turn,
     * so the executor is not needed.
     */
    ConnectToServicesCallable(final WizardUI wizardUI,
                              final ExceptionHandler exceptionHandler,
                              final String clientString,
                              final ExecutorService executorService,
                              final LoginService loginService,
                              final ActivationService activationService,
                              final DownloadService downloadService,
                              final String errorTitle,
                              final String errorMessage)
    {
        this.wizardUI = wizardUI;
        this.exceptionHandler = exceptionHandler;
        this.clientString = clientString;
        this.loginService = loginService;
        this.activationService = activationService;
        this.downloadService = downloadService;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }

    public Boolean call()
    {
        try {
            // The order decides what is left connected after a failure: if the activation service
            // throws, the login service has already connected and the download service is never
            // tried.
            loginService.connect(clientString);
            activationService.connect(clientString);
            downloadService.connect(clientString);
            // True only when all three connect calls return without a RemoteException.
            return true;
        } catch (final RemoteException e) {
            // The exception is logged rather than handled. The user therefore sees the fixed
            // message below and not the server's own words, unlike the account and entitlement
            // calls.
            exceptionHandler.logException(e);
            wizardUI.showErrorMessage(errorTitle, errorMessage);
            return false;
        }
    }
}
