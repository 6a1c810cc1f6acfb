/*
 * Guice module for installer startup. It binds the workflow factory, the client string and the
 * controlling product codes, and builds the initial workflow from the native library folder and a
 * list of archive folders.
 */
package com.mathworks.installwizard;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Names;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.installwizard.workflow.DefaultInstallWorkflowFactory;
import com.mathworks.installwizard.workflow.InstallWorkflowFactory;
import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.system.HostIdProvider;
import com.mathworks.instutil.system.HostIdProviderImpl;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Workflow;

import java.io.File;
import java.util.Properties;

/**
 * Base Guice module used for startup of the installer.
 */
public final class InstallerModule extends AbstractModule {
    private static final String ARCHIVES = "archives";
    /**
     * Bound as the named CONTROLLING_PRODUCTS string array that InstallWizardModule injects.
     */
    private static final String[] CONTROLLING_PRODUCTS = {"ML", "DW"};

    protected void configure() {
        bind(InstallWorkflowFactory.class).to(DefaultInstallWorkflowFactory.class);
        // The client string resource is formatted with the release string once, when the module is
        // configured.
        bind(String.class).annotatedWith(Names.named(InstallWizardModule.CLIENT_STRING)).toInstance(ResourceKeys.CLIENT_STRING.getString(InstutilResourceKeys.RELEASE.getString()));
        bind(String[].class).annotatedWith(Names.named(InstallWizardModule.CONTROLLING_PRODUCTS)).toInstance(CONTROLLING_PRODUCTS);
    }

    @Provides
    @SuppressWarnings("unused")
    static Workflow provideWorkflow(InstallWorkflowFactory workflowFactory, SourcePathProvider sourcePathProvider,
                                    Platform platform, Properties systemProperties, File libDirectory) {
        String sourcePath = sourcePathProvider.getSourcePath();
        // An archives system property overrides the default, which is the archives folder under
        // the source path.
        String archiveLocation = systemProperties.getProperty(ARCHIVES);
        if (archiveLocation == null) {
            archiveLocation = new File(sourcePath, ARCHIVES).getAbsolutePath();
        }

        final File archives = new File(archiveLocation);
        final File platformArchives = new File(archives, platform.getArchString());
        final File docsArchives = new File(archives, "doc_ja");
        final File relativeArchive = new File(sourcePath);

        // The search folders, in order, are the archives root, its subfolder named by the platform
        // arch string, its doc_ja subfolder, and then the source path itself. For example, source
        // S with no property gives S/archives, S/archives/A, S/archives/doc_ja and S.
        final File[] archivePaths = new File[]{archives, platformArchives, docsArchives, relativeArchive};

        return workflowFactory.createInitialWorkflow(libDirectory, archivePaths);
    }

    @Provides
    @SuppressWarnings("unused")
    static HostIdProvider provideHostIdProvider(final SourcePathProvider sourcePathProvider, final Platform platform) throws JNIException {
        // Uses the native library path of the source path directly, without the tmpdir override
        // that getLibDirectory applies.
        return new HostIdProviderImpl(platform.getNativeLibraryPath(sourcePathProvider.getSourcePath()));
    }
}
