/*
 * Reads the create account values from their models at call time and sends them to the activation
 * service in one request. Success only lets the wizard go on; nothing from the server's answer is
 * kept here.
 */
package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * Asks the licence server to create an account from the create account panel's values. When the
 * server refuses, its reason is shown and the wizard goes back.
 */
final class CreateAccountCallable implements Callable<Boolean>
{
    private final ExceptionHandler exceptionHandler;
    private final ActivationService activationService;
    /**
     * Each model is read only when call runs, so all six must hold their values before the
     * callable is run.
     */
    private final Model<String> firstName;
    private final Model<String> lastName;
    private final Model<String> email;
    private final Model<String> password;
    private final Model<String> country;
    /**
     * May hold null, and only TRUE counts as a yes.
     */
    private final Model<Boolean> newsletter;

    CreateAccountCallable(final WizardUI wizardUI,
                          final ExceptionHandler exceptionHandler,
                          final String clientString,
                          final ActivationService activationService,
                          final Model<String> firstName,
                          final Model<String> lastName,
                          final Model<String> email,
                          final Model<String> password,
                          final Model<String> country,
                          final Model<Boolean> newsletter)
    {
        this.exceptionHandler = exceptionHandler;
        this.activationService = activationService;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.country = country;
        this.newsletter = newsletter;
    }

    public Boolean call()
    {
        // Every RemoteException from the request, whatever its cause, ends in the single catch
        // below.
        try {
            // Boolean.TRUE.equals turns a null or false newsletter choice into false, so the
            // service always gets a plain true or false flag.
            activationService.createAccount(firstName.get(), lastName.get(), email.get(), password.get(),
                                            country.get(), Boolean.TRUE.equals(newsletter.get()));
            return true;
        } catch (final RemoteException e) {
            // The server's own words say why it refused.
            exceptionHandler.handleException(e, ResourceKeys.ERROR_SERVICE_TITLE.getString(), e.getMessage());
            return false;
        }
    }
}
