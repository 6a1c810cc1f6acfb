/*
 * Prepares an uninstall run in three ordered steps: it loads native libraries from libDir, loads
 * file list data from the source path, and builds the Installer into a local model. It then
 * branches to an UninstallWorkflow built around that Installer. getBranch reads the model that the
 * build step fills, so its result depends on construct's steps having run first.
 */
package com.mathworks.installwizard.uninstall.workflow;

import com.google.inject.Inject;
import com.mathworks.install.Installer;
import com.mathworks.install.XMLParseException;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;
import com.mathworks.wizard.workflow.AbstractBranchingWorkflow;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

public final class InitialWorkflow extends AbstractBranchingWorkflow {

    private final InstallCommandStepFactory instCommandStepFactory;
    private final InstallModelFactory instModelFactory;
    private final SourcePathProvider sourceProvider;
    /**
     * An empty holder shared by two parties: the build step writes the Installer into it and
     * getBranch reads it back out.
     */
    private final ModelImpl<Installer> installerModel;
    private final File libDir;
    private final AppLogger logger;
    private Properties installProperties;

    @Inject
    InitialWorkflow(final InstallCommandStepFactory instCommandStepFactory,
                    final InstallModelFactory instModelFactory,
                    final SourcePathProvider sourceProvider,
                    final File libDir,
                    final Properties installProperties,
                    final AppLogger logger) throws IOException, XMLParseException, ExecutionException, InterruptedException {
        super();
        this.instCommandStepFactory = instCommandStepFactory;
        this.instModelFactory = instModelFactory;
        this.sourceProvider = sourceProvider;
        this.logger = logger;
        this.installerModel = new ModelImpl<Installer>();
        this.libDir = libDir;
        this.installProperties = installProperties;
    }

    @Override
    protected void construct(final PanelStepBuilder builder) {
        // Native libraries are loaded first, ahead of the steps that read file lists and build the
        // uninstaller.
        addStep(instCommandStepFactory.createLoadNativeLibrariesStep(libDir.getAbsolutePath()));
        // The file list is read from the source path, which is the same folder the uninstall
        // branch treats as the installation folder.
        addStep(instCommandStepFactory.createLoadFileListDataStep(new File(sourceProvider.getSourcePath())));
        addStep(instCommandStepFactory.createBuildUninstallerStep(sourceProvider, installerModel));
    }

    @Override
    public Workflow getBranch() {
        // This holds the Installer only if the build step has already stored it.
        final Installer installer = installerModel.get();
        // The command-line properties and the logger are handed on unchanged to the branch.
        return new UninstallWorkflow(sourceProvider, installer, instModelFactory, instCommandStepFactory, installProperties, logger);
    }
}
