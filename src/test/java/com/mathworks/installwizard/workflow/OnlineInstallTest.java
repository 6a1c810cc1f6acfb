package com.mathworks.installwizard.workflow;

import com.google.inject.Injector;
import com.mathworks.installwizard.WizardTestSupport;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.Workflow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Properties;

import static com.mathworks.installwizard.WizardTestSupport.installerInjector;
import static com.mathworks.installwizard.WizardTestSupport.properties;
import static com.mathworks.installwizard.WizardTestSupport.run;
import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The installer started online through its own wiring (the Workflow the Launcher's modules bind):
 * it connects, shows the agreement, signs in, and asks the licence server, which refuses.
 */
public class OnlineInstallTest {
    /**
     * The refusal text expected inside the service error once sign-in has succeeded.
     */
    private static final String REFUSED = "The license server refuses every request";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ExitStatus startOnline(final Properties properties) throws Exception {
        // Online mode with the agreement accepted, so the run reaches sign-in without stopping
        // earlier.
        properties.setProperty("connectionMode", "online");
        properties.setProperty("agreeToLicense", "yes");
        final Injector injector = installerInjector(properties, writeTwoProductSource(temp.newFolder("source")));
        return run(injector, injector.getInstance(Workflow.class));
    }

    @Test
    public void signedInRunIsRefusedTheEntitlements() throws Exception {
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.FAILED, startOnline(properties("email", "user@example.com", "password", "secret")));
            assertTrue(console.out().contains("License Agreement"));
            assertTrue(console.out().contains("Sign In"));
            // Sign-in itself succeeded, so the failure comes only from the refused entitlements.
            assertFalse(console.err().contains(ResourceKeys.USERNAME_UNRECOGNIZED_MESSAGE.getString()));
            assertTrue(console.err().contains(ResourceKeys.ERROR_SERVICE_TITLE.getString() + ": " + REFUSED));
        }
    }

    @Test
    public void emptyEmailIsNotRecognised() throws Exception {
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // Without an email the name is unrecognised, and the server is never asked.
            assertEquals(ExitStatus.FAILED, startOnline(properties("password", "secret")));
            assertTrue(console.err().contains(ResourceKeys.USERNAME_UNRECOGNIZED_TITLE.getString() + ": "
                    + ResourceKeys.USERNAME_UNRECOGNIZED_MESSAGE.getString()));
            assertFalse(console.err().contains(REFUSED));
        }
    }
}
