/*
 * Builds the Windows and Mac command step factories with a recording Ui double. Every other
 * collaborator is null, except an empty String array and, on the Mac, a Machine double. Single
 * steps are driven forward through CommandDoubles.forward, which requires exactly one move. The
 * tests cover the character rules for folder paths, the default installation folder per platform,
 * license-server validation on each platform, and the Mac symbolic-link check. Each test checks
 * both the move and the exact messages the Ui recorded.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.service.Service;
import com.mathworks.install.service.ServiceException;
import com.mathworks.install.service.ServiceFoundInDifferentLocationException;
import com.mathworks.installwizard.CommercialMatlabInstallConfiguration;
import com.mathworks.installwizard.command.CommandDoubles.Ui;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.Platform;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.model.InstallOptionModel;
import org.junit.Test;

import java.io.File;

import static com.mathworks.installwizard.command.CommandDoubles.fake;
import static com.mathworks.installwizard.command.CommandDoubles.folder;
import static com.mathworks.installwizard.command.CommandDoubles.forward;
import static com.mathworks.installwizard.command.CommandDoubles.machine;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The steps of their own that the Windows and Mac command step factories make.
 */
public class PlatformStepFactoriesTest {

    /**
     * Only the UI and an empty String array are real arguments; the steps created from this
     * factory in these tests run with nothing else.
     */
    private static InstallCommandStepFactory windows(final Ui ui) {
        return new InstallCommandStepFactoryWindows(null, ui.ui, null, null, null, null, null, null, null, new String[0],
                null, null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Same as windows, but the Machine double goes in the thirteenth constructor argument, where
     * the Mac host check reads the Ethernet address.
     */
    private static InstallCommandStepFactory mac(final Ui ui, final Machine machine) {
        return new InstallCommandStepFactoryMac(null, ui.ui, null, null, null, null, null, null, null, new String[0],
                null, null, machine, null, null, null, null, null, null, null, null, null);
    }

    /**
     * A Platform double whose boolean methods answer true only for the named method, so
     * platform("isMac") answers false to isWindows.
     */
    private static Platform platform(final String is) {
        return fake(Platform.class, (proxy, method, args) -> method.getName().equals(is));
    }

    /**
     * The valid paths pass; a path with any refused character, or ending in a private folder, goes
     * back with the message of the key.
     */
    private static void checkPaths(final boolean windows, final ResourceKeys key, final String valid,
                                   final String refusedCharacters) {
        // Each refused character becomes its own path. For example, "+@" turns into "/x/a+b" and
        // "/x/a@b". The valid path comes first, and "/x/matlab/private" is added last to cover the
        // private-folder rule.
        final String paths = valid + "\n" + refusedCharacters.replaceAll("(.)", "/x/a$1b\n") + "/x/matlab/private";
        for (final String path : paths.split("\n")) {
            // A fresh Ui for each path keeps the count of messages to one step's messages.
            final Ui ui = new Ui(true);
            final Step step = (windows ? windows(ui) : mac(ui, null)).createCheckPathForInvalidCharactersStep(folder(path));
            // The path is the assertion message, so a failure names the path that was judged
            // wrongly.
            assertEquals(path, path.equals(valid) ? "stepForward" : "stepBack", forward(step));
            assertEquals(path, path.equals(valid) ? 0 : 1, ui.shown.size());
            // The key is formatted with an empty path and trimmed, which leaves its fixed leading
            // text to match right after "<html>".
            assertTrue(path, path.equals(valid) || ui.shown.get(0).startsWith("showErrorMessage "
                    + ResourceKeys.FOLDER_ERROR.getString() + ": <html>" + key.getString("").trim()));
        }
    }

    @Test
    public void windowsPathRefusesOnlyTheDenyListedCharacters() {
        // On Windows, spaces, parentheses and ~#$%&=, must pass, while each of +@'!*?;|>< must be
        // refused.
        checkPaths(true, ResourceKeys.FOLDER_INVALID_PATH_CHARS_WINDOWS, "/x/Program Files (x86)/MATLAB-1.0_~#$%&=,",
                "+@'!*?;|><");
    }

    @Test
    public void macPathAllowsOnlyWordCharactersAndTheListedOnes() {
        // On the Mac the rule is reversed: underscore, hyphen, colon and dot pass, while space and
        // parentheses are refused even though Windows allows them.
        checkPaths(false, ResourceKeys.FOLDER_INVALID_PATH_CHARS_UNIX, "/Applications/MATLAB_R2024a-1.0:x.app",
                " ()+@~#,&");
    }

    @Test
    public void defaultFolderIsAnAppBundleOnlyOnTheMac() {
        final CommercialMatlabInstallConfiguration configuration = new CommercialMatlabInstallConfiguration();
        final String release = configuration.getDefaultDirectoryName();
        // The Mac default is an app bundle named after the release, while Windows gets a MATLAB
        // folder with the release below it, joined by the platform separator.
        assertEquals("MATLAB_" + release + ".app", configuration.getDefaultInstallationDirectory(platform("isMac")));
        assertEquals("MATLAB" + File.separator + release,
                configuration.getDefaultInstallationDirectory(platform("isWindows")));
    }

    @Test
    public void windowsLicenseServerStopsOnlyWhenItsServiceIsInstalledElsewhere() {
        // On Windows only this exception subtype, with the option selected, stops the step, and
        // its own message is shown under the service error title.
        final ServiceException elsewhere = new ServiceFoundInDifferentLocationException("installed in C:\\other");
        final Ui ui = new Ui(true);
        assertEquals("stepBack", forward(licenseServerStep(windows(ui), true, elsewhere)));
        assertEquals(singletonList("showErrorMessage " + ResourceKeys.LICENSE_SERVICE_ERROR_TITLE.getString()
                + ": installed in C:\\other"), ui.shown);

        // One Ui records both runs below. A plain ServiceException passes, and so does an
        // unselected option even when the service is elsewhere, with nothing shown in either case.
        final Ui quiet = new Ui(true);
        assertEquals("stepForward", forward(licenseServerStep(windows(quiet), true, new ServiceException("none"))));
        assertEquals("stepForward", forward(licenseServerStep(windows(quiet), false, elsewhere)));
        assertEquals(emptyList(), quiet.shown);
    }

    @Test
    public void macLicenseServerWithoutEthernetAddressIsWarnedAboutAndTheAnswerDecides() {
        for (final boolean answer : new boolean[]{true, false}) {
            final Ui ui = new Ui(answer);
            // The address "\"\" " holds only an empty quoted value, which counts as missing, so
            // the warning is shown and its answer decides the move.
            assertEquals(answer ? "stepForward" : "stepBack", forward(licenseServerStep(mac(ui, machine("\"\" ")), true, null)));
            assertEquals(singletonList("showWarningMessage " + ResourceKeys.ERROR_HOSTID_TITLE.getString() + ": "
                    + ResourceKeys.WARNING_HOSTID_MISSING.getString()), ui.shown);
        }
        // A warning answered no would send the wizard back.
        assertEquals("stepForward", forward(licenseServerStep(mac(new Ui(false), machine("\"0123456789ab\"")), true, null)));
        // An unselected license-server option is not checked, so even an empty address passes with
        // a UI that answers no.
        assertEquals("stepForward", forward(licenseServerStep(mac(new Ui(false), machine("")), false, null)));
    }

    @Test
    public void macSymbolicLinkPermissionStepAlwaysPasses() {
        final Ui ui = new Ui(false);
        // Even /proc with a UI that answers no passes with nothing shown.
        assertEquals("stepForward", forward(mac(ui, null).createCheckSymbolicLinkCreationPermissionsStep(folder("/proc"))));
        assertEquals(emptyList(), ui.shown);
    }

    /**
     * The step for a license server option, selected or not, whose service's exists() throws.
     */
    private static Step licenseServerStep(final InstallCommandStepFactory factory, final boolean selected,
                                          final ServiceException existsThrows) {
        // The option double answers selected to every call. The Service double throws the given
        // exception from any method called on it.
        final InstallOptionModel option = fake(InstallOptionModel.class, (proxy, method, args) -> selected);
        final Service service = fake(Service.class, (proxy, method, args) -> {
            throw existsThrows;
        });
        return factory.createValidateLicenseServerSelectionStep(option, service, new File("/x/matlab"));
    }
}
