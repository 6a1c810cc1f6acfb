package com.mathworks.wizard;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.mathworks.wizard.ui.ConsoleWizardUI;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.ui.panels.WindowlessPanelStepBuilder;
import com.mathworks.wizard.worker.DaemonWorkerFactory;
import com.mathworks.wizard.worker.WorkerFactory;

import java.util.Properties;

/**
 * Stand-in for the wizard framework: the Guice module of what the framework provides to a wizard
 * that runs without a window: the input properties, the source path, the console UI, the
 * windowless panels, the exit and exception handlers, and the workers.
 */
public final class WizardModule extends AbstractModule {
    private final Properties properties;
    private final String sourcePath;

    public WizardModule(final Properties properties, final String sourcePath) {
        this.properties = properties;
        this.sourcePath = sourcePath;
    }

    @Override
    protected void configure() {
        bind(Properties.class).toInstance(properties);
        bind(SourcePathProvider.class).toInstance(() -> sourcePath);
        bind(WizardUI.class).to(ConsoleWizardUI.class).in(Singleton.class);
        bind(PanelStepBuilder.class).to(WindowlessPanelStepBuilder.class);
        bind(MoveQueue.class).in(Singleton.class);
        bind(ExitHandler.class).to(MoveQueue.class);
        bind(ExceptionHandler.class).to(ConsoleExceptionHandler.class);
        bind(WorkerFactory.class).to(DaemonWorkerFactory.class);
    }
}
