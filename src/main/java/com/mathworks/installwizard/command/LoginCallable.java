package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.mlwebservices.loginws.LoginService;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.util.concurrent.Callable;

/**
 * Signs in with the email and password and keeps the session token. A sign-in that is not
 * recognised shows the unrecognised user error and the wizard goes back to the login panel.
 */
final class LoginCallable implements Callable<Boolean>
{
    private final WizardUI wizardUI;
    private final LoginService loginService;
    private final Model<String> email;
    private final Model<String> password;
    private final Model<String> token;

    LoginCallable(final WizardUI wizardUI,
                  final ExceptionHandler exceptionHandler,
                  final String clientString,
                  final LoginService loginService,
                  final Model<String> email,
                  final Model<String> password,
                  final Model<String> token)
    {
        this.wizardUI = wizardUI;
        this.loginService = loginService;
        this.email = email;
        this.password = password;
        this.token = token;
    }

    /**
     * Reads the email and password at call time, so the values last typed on the panel are used.
     */
    public Boolean call()
    {
        final String sessionToken = loginService.login(email.get(), password.get());
        // A null token means the sign-in was not recognised.
        if (sessionToken == null) {
            wizardUI.showErrorMessage(ResourceKeys.USERNAME_UNRECOGNIZED_TITLE.getString(),
                                      ResourceKeys.USERNAME_UNRECOGNIZED_MESSAGE.getString());
            // The token model keeps its old value on failure.
            return false;
        }
        // Set only after a successful sign-in.
        token.set(sessionToken);
        return true;
    }
}
