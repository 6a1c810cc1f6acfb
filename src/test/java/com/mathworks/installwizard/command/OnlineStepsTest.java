/*
 * Tests the online steps of InstallCommandStepFactory taken from the installer injector. The
 * e-mail and password confirmation steps are driven directly through a StepCallback that records
 * the move. The update tests chain the steps that follow a key check: key to BitVer, reset of the
 * download manager, update check, question and download. They then branch into the build-installer
 * workflow, with updates served from a local folder named by the dwsFolder setting. Shared Model
 * objects for availability and the download manager carry state between the steps, and the tests
 * inspect them afterwards.
 */
package com.mathworks.installwizard.command;

import com.google.inject.Injector;
import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.WizardTestSupport;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.installwizard.workflow.InstallWorkflowFactory;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.dws.client.v3.Updates;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static com.mathworks.installwizard.WizardTestSupport.installerInjector;
import static com.mathworks.installwizard.WizardTestSupport.properties;
import static com.mathworks.installwizard.WizardTestSupport.run;
import static com.mathworks.installwizard.WizardTestSupport.writeArchive;
import static com.mathworks.installwizard.WizardTestSupport.writeTwoProductSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The online steps of the installer's InstallCommandStepFactory: the account confirmations and the
 * update download from the download service's folder.
 */
public class OnlineStepsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Returns "forward" or "back" for one move, an empty string if the step makes no move, and a
     * joined string such as "backback" if it moves twice, so an exact equality check also catches
     * a missing or repeated move.
     */
    private static String move(final Step step) {
        final StringBuilder move = new StringBuilder();
        step.forwardVisitStep(new StepCallback() {
            @Override
            public void stepForward() {
                move.append("forward");
            }

            @Override
            public void stepBack() {
                move.append("back");
            }
        });
        return move.toString();
    }

    private static Model<String> model(final String value) {
        return new ModelImpl<String>(value);
    }

    @Test
    public void mismatchedConfirmationsGoBackWithTheirMessage() throws Exception {
        // No properties are given and the temporary root stands in as the source, which is enough
        // for steps that only compare two models.
        final InstallCommandStepFactory steps = installerInjector(new Properties(), temp.getRoot())
                .getInstance(InstallCommandStepFactory.class);
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // Differing e-mails go back, and the message is printed to standard error rather than
            // shown in a window.
            assertEquals("back", move(steps.createConfirmEmailsMatchStep(model("a@example.com"), model("b@example.com"))));
            assertTrue(console.err().contains(ResourceKeys.ERROR_EMAILS_MATCH.getString()));
            assertEquals("back", move(steps.createConfirmPasswordsMatchStep(model("secret"), model("secrets"))));
            // "secret" against "Secret" also goes back, so the password comparison is
            // case-sensitive, and a one-letter difference in length is caught as well.
            assertEquals("back", move(steps.createConfirmPasswordsMatchStep(model("secret"), model("Secret"))));
            assertTrue(console.err().contains(ResourceKeys.ERROR_PASSWORD_MATCH.getString()));
            // Equal values go forward, and this holds after the earlier refusals because each step
            // is created fresh from the factory.
            assertEquals("forward", move(steps.createConfirmEmailsMatchStep(model("a@example.com"), model("a@example.com"))));
            assertEquals("forward", move(steps.createConfirmPasswordsMatchStep(model("secret"), model("secret"))));
        }
    }

    /**
     * Behind the key check: the test's own key lists product 3 as updatable; the download folder
     * (the dwsFolder setting) holds product 3. The steps of DWSEnabledHasFikWorkflow after its key
     * check fill the download manager, then the installer is built and the typical install runs.
     */
    private ExitStatus installWithUpdate(final File folder, final Model<Boolean> available,
                                         final Model<DownloadManager> manager) throws Exception {
        final File source = writeTwoProductSource(temp.newFolder("source"));
        final File dws = temp.newFolder("dws");
        // The download folder gets a single archive, "Update Pack" for product 3, whose one file
        // is toolbox/update/update.m.
        writeArchive(dws, "update.zip", "Update Pack", 3, false, "1", "toolbox/update/update.m=% update\n");
        final Injector injector = installerInjector(properties("dwsFolder", dws.getPath(),
                "destinationFolder", folder.getPath()), source);
        // The injector's InstallerBuilder starts reading the source's archives before the workflow
        // runs.
        injector.getInstance(InstallerBuilder.class).startReadingArchives(new File[]{new File(source, "archives")});
        final InstallCommandStepFactory steps = injector.getInstance(InstallCommandStepFactory.class);
        final InstallModelFactory models = injector.getInstance(InstallModelFactory.class);
        // The key is built with true and product 3, the product that the download folder offers as
        // an update.
        final ValidatedFik fik = new ValidatedFik("key", true, 3);
        // bitVers stays empty until the conversion step fills it for the update check. wanted
        // starts at false and is set by the question step from available, and the download step
        // then reads it.
        final Model<BitVer[]> bitVers = new ModelImpl<BitVer[]>();
        final Model<Boolean> wanted = new ModelImpl<Boolean>(false);
        // The order of the list is the order in which data flows. Conversion fills bitVers before
        // the check reads it, and the manager is reset before the check fills it. The question
        // reads available, which the check sets, and the download reads wanted, which the question
        // sets.
        final List<Step> updateSteps = Arrays.asList(
                steps.createConvertValidFikToBitVerStep(new ModelImpl<ValidatedFik>(fik), bitVers),
                steps.createResetDownloadManagerStep(manager),
                steps.createCheckForUpdatesStep(bitVers, available, manager),
                steps.createShowQuestionMessageStep(ResourceKeys.DWS_QUESTION_TITLE.getString(),
                        ResourceKeys.DWS_QUESTION_MESSAGE.getString(), available, wanted),
                steps.createGetUpdatesStep(model(fik.get()), WizardResourceKeys.RELEASE.getString(), wanted, manager));
        // The update steps run first. The branch then builds the installer for a "Typical" install
        // with the same manager model, so the downloaded update is part of the install.
        final Workflow updates = new Workflow() {
            @Override
            public List<Step> getSteps(final PanelStepBuilder builder) {
                return updateSteps;
            }

            @Override
            public Workflow getBranch() {
                return injector.getInstance(InstallWorkflowFactory.class).createBuildInstallerWorkflow(
                        new Properties(), fik, "Typical", models.createContext(), manager);
            }
        };
        return run(injector, updates);
    }

    @Test
    public void updateIsDownloadedIntoTheFolderAndInstalled() throws Exception {
        final File folder = new File(temp.getRoot(), "install");
        // available starts false, so the later assertTrue shows that the update check itself set
        // it.
        final Model<Boolean> available = new ModelImpl<Boolean>(false);
        final Model<DownloadManager> manager = new ModelImpl<DownloadManager>();
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, installWithUpdate(folder, available, manager));
        }
        assertTrue(available.get());
        assertTrue(manager.get().getBytesDownloaded() > 0);
        // The update archive lands under the destination's archives folder and its file is
        // installed, beside the base product from the source.
        assertTrue(new File(folder, "archives/update.zip").isFile());
        assertTrue(new File(folder, "toolbox/update/update.m").isFile());
        assertTrue(new File(folder, "toolbox/base/base.m").isFile());
    }

    /**
     * Updates given without relationships: the products still list their relationship ids, and
     * the product list is built without the dependency.
     */
    @Test
    public void updatesWithoutRelationshipsStillGiveTheProducts() throws Exception {
        // No source is written here; only the download folder and the update list are exercised.
        final File dws = temp.newFolder("dws");
        writeArchive(dws, "update.zip", "Update Pack", 3, false, "1", "toolbox/update/update.m=% update\n");
        final Injector injector = installerInjector(properties("dwsFolder", dws.getPath()), temp.getRoot());
        final Updates updates = injector.getInstance(DownloadService.class).getUpdates("key", "release", "glnxa64");
        final DownloadManager manager = injector.getInstance(InstallModelFactory.class)
                .createDownloadManager(injector.getInstance(AppLogger.class));
        // null takes the place of the relationships, which is the case this test covers.
        manager.configure(updates.getProducts(), updates.getComponents(), null, updates.getServers());
        // Exactly one downloadable product, the Update Pack, comes out even without relationship
        // data.
        assertEquals(1, manager.createDownloadableProducts().length);
    }

    /**
     * The download cannot write into the folder (its archives is a file): the retry question,
     * asked as an error, is answered no without a window, and the run ends with the error.
     */
    @Test(timeout = 60000)
    public void failedDownloadEndsTheRunWithItsMessage() throws Exception {
        final File folder = temp.newFolder("install");
        // A plain file named archives takes the place the download writes into, so the download
        // fails.
        new File(folder, "archives").createNewFile();
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.FAILED, installWithUpdate(folder, new ModelImpl<Boolean>(false),
                    new ModelImpl<DownloadManager>()));
            // The message is formatted with "@" in its last two places, and only the text before
            // the first '@' is searched for. For example, a message "Could not download Update
            // Pack @ @" is cut to "Could not download Update Pack ", which does not depend on the
            // values the run fills in.
            final String question = ResourceKeys.DOWNLOAD_ERROR_MESSAGE.getString("Update Pack", "@", "@");
            final String asked = console.err();
            assertTrue(asked, asked.contains(question.substring(0, question.indexOf('@'))));
            // The first and last positions of "title:" are equal only if it occurs at most once,
            // so the retry question was not asked again after the answer no.
            assertEquals(asked.indexOf(ResourceKeys.DOWNLOAD_ERROR_TITLE.getString() + ":"),
                    asked.lastIndexOf(ResourceKeys.DOWNLOAD_ERROR_TITLE.getString() + ":"));
        }
    }
}
