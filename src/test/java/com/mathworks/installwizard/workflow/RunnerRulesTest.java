package com.mathworks.installwizard.workflow;

import com.google.inject.Injector;
import com.mathworks.installwizard.WizardTestSupport;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * How the runner and the branching workflows move: a failed step ends a windowless run, and a
 * branch is built again only for a new key.
 */
public class RunnerRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aStepThatGoesBackEndsTheWindowlessRunAsFailed() {
        final Injector injector = WizardTestSupport.installerInjector(new Properties(), temp.getRoot());
        // Decides whether the error step runs. The same workflow is run once with false and once
        // with true.
        final Model<Boolean> fail = new ModelImpl<>(false);
        final Workflow workflow = new AbstractSimpleInstallWorkflow(injector.getInstance(InstallCommandStepFactory.class)) {
            @Override
            protected void construct(final PanelStepBuilder panels, final InstallCommandStepFactory commands) {
                addStep(panels.buildConfirmationStep("Ready to install"));
                // The condition is a method reference, so the second run sees fail.set(true)
                // without rebuilding the workflow.
                addConditionalSteps(fail::get, new Step[]{commands.createShowErrorMessageStep("Stop", "Cannot go on")});
                addStep(commands.createShowWarningMessageStep("Later", "Later step reached"));
            }
        };
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            assertEquals(ExitStatus.SUCCESS, WizardTestSupport.run(injector, workflow));
            assertTrue(console.err().contains("Later step reached"));
        }
        fail.set(true);
        try (WizardTestSupport.Console console = new WizardTestSupport.Console()) {
            // Without a window a step that goes back cannot return to the confirmation, so the run
            // ends FAILED and the later step is never reached.
            assertEquals(ExitStatus.FAILED, WizardTestSupport.run(injector, workflow));
            assertTrue(console.err().contains("Cannot go on"));
            assertFalse(console.err().contains("Later step reached"));
        }
    }

    @Test
    public void theBranchIsBuiltAgainOnlyWhenItsKeyChanges() {
        final Injector injector = WizardTestSupport.installerInjector(new Properties(), temp.getRoot());
        final Model<String> key = new ModelImpl<>("typical");
        final Workflow workflow = new AbstractBranchingInstallWorkflow<String>(
                injector.getInstance(InstallModelFactory.class), null, null, new Properties()) {
            @Override
            protected void construct(final PanelStepBuilder panels, final InstallCommandStepFactory commands) {
            }

            @Override
            protected String evaluateWorkflow(final InstallWizardProperties properties) {
                // The branch key; a branch is rebuilt only when this value differs from the last
                // one.
                return key.get();
            }

            @Override
            protected Workflow createNewBranch(final InstallWorkflowFactory factory, final Properties properties) {
                // A new object on every call, so assertSame and assertNotSame reveal whether the
                // branch was rebuilt.
                return new AbstractSimpleInstallWorkflow(null) {
                    @Override
                    protected void construct(final PanelStepBuilder panels, final InstallCommandStepFactory commands) {
                    }
                };
            }
        };
        final Workflow first = workflow.getBranch();
        // The same key returns the cached branch.
        assertSame(first, workflow.getBranch());
        key.set("custom");
        final Workflow second = workflow.getBranch();
        assertNotSame(first, second);
        assertSame(second, workflow.getBranch());
    }
}
