package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.internal.mwaws.client.v5.MWAGetEntitlementsResponse;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * Asks the licence server for entitlements on behalf of this program and hands a successful
 * answer to the subclass. A refused request shows the server's reason, an answer with a failing
 * result code the unknown error, and the wizard does not go on.
 */
abstract class AbstractGetEntitlementsCallable implements Callable<Boolean>
{
    /**
     * The result code of a successful answer.
     */
    private static final int SUCCESS = 0;

    private final WizardUI wizardUI;
    private final ExceptionHandler exceptionHandler;
    private final String clientString;

    AbstractGetEntitlementsCallable(final WizardUI wizardUI,
                                    final ExceptionHandler exceptionHandler,
                                    final String clientString)
    {
        this.wizardUI = wizardUI;
        this.exceptionHandler = exceptionHandler;
        this.clientString = clientString;
    }

    /**
     * Sends the request; the program is named by the client string and the release, on the
     * running operating system.
     */
    protected abstract MWAGetEntitlementsResponse doCall(String appName, String version, String os) throws RemoteException;

    protected abstract void apply(MWAGetEntitlementsResponse response);

    /**
     * Subclasses may read the result code another way; any value other than 0 stops the wizard.
     */
    protected int getResult(final MWAGetEntitlementsResponse response)
    {
        return response.getResult();
    }

    public final Boolean call()
    {
        final MWAGetEntitlementsResponse response;
        try {
            // The release comes from the resources and the OS name from the JVM's os.name
            // property.
            response = doCall(clientString, InstutilResourceKeys.RELEASE.getString(), System.getProperty("os.name"));
        } catch (final RemoteException e) {
            // The server's own words say why it refused.
            exceptionHandler.handleException(e, ResourceKeys.ERROR_SERVICE_TITLE.getString(), e.getMessage());
            return false;
        }
        final int result = getResult(response);
        // Unlike a refusal, a failing result code shows only the generic unknown-error message.
        if (result != SUCCESS) {
            wizardUI.showErrorMessage(ResourceKeys.ERROR_SERVICE_TITLE.getString(),
                                      ResourceKeys.ERROR_UNKNOWN.getString());
            return false;
        }
        // apply only ever sees responses whose result code is 0.
        apply(response);
        return true;
    }
}
