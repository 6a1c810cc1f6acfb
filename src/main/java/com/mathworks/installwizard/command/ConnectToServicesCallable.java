package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.mlwebservices.loginws.LoginService;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.WizardUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Prepares the sign-in, licence and download service clients for this program, all at once on the
 * executor. If any of them fails, the connection error is shown and the wizard does not go on.
 */
final class ConnectToServicesCallable implements Callable<Boolean>
{
    private final WizardUI wizardUI;
    private final ExceptionHandler exceptionHandler;
    private final String clientString;
    private final ExecutorService executorService;
    private final LoginService loginService;
    private final ActivationService activationService;
    private final DownloadService downloadService;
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
        this(wizardUI, exceptionHandler, clientString, executorService, loginService, activationService,
             downloadService, ResourceKeys.ERROR_CONNECTION_TITLE.getString(),
             ResourceKeys.ERROR_CONNECTION_MESSAGE.getString());
    }

    /**
     * The title and message are shown when connecting fails.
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
        this.executorService = executorService;
        this.loginService = loginService;
        this.activationService = activationService;
        this.downloadService = downloadService;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }

    public Boolean call() throws InterruptedException
    {
        final Collection<Future<?>> connections = new ArrayList<Future<?>>();
        connections.add(executorService.submit(new Callable<Void>()
        {
            public Void call()
            {
                loginService.connect(clientString);
                return null;
            }
        }));
        connections.add(executorService.submit(new Callable<Void>()
        {
            public Void call()
            {
                activationService.connect(clientString);
                return null;
            }
        }));
        connections.add(executorService.submit(new Callable<Void>()
        {
            public Void call() throws Exception
            {
                downloadService.connect(clientString);
                return null;
            }
        }));
        // Every connection is waited for, so none is still running when the wizard goes on.
        boolean connected = true;
        for (final Future<?> connection : connections) {
            try {
                connection.get();
            } catch (final ExecutionException e) {
                exceptionHandler.logException(e.getCause());
                connected = false;
            }
        }
        if (!connected) {
            wizardUI.showErrorMessage(errorTitle, errorMessage);
        }
        return connected;
    }
}
