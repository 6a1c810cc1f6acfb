/*
 * Guice module that binds the install file-system, install-model and install-task factory
 * interfaces to their implementations. It also provides a Downloader, a URLConnectionFactory and
 * an InstallFolderModelFactory that depends on the platform. Guice fills each provider method's
 * parameters from other bindings, so provideDownloader receives the URLConnectionFactory that
 * provideURLConnectionFactory builds.
 */
package com.mathworks.installwizard.model;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.mathworks.install.DefaultDirectoryProvider;
import com.mathworks.install.InstallConfiguration;
import com.mathworks.instutil.Downloader;
import com.mathworks.instutil.DownloaderImpl;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.URLConnectionFactory;
import com.mathworks.instutil.URLConnectionFactoryImpl;

public final class ModelModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(InstallFileSystemFactory.class).to(InstallFileSystemFactoryImpl.class);
        bind(InstallModelFactory.class).to(InstallModelFactoryImpl.class);
        bind(InstallTaskFactory.class).to(InstallTaskFactoryImpl.class);
    }

    @Provides
    static Downloader provideDownloader(URLConnectionFactory httpUrlConnectionFactory, FolderUtils folderUtils) {
        return new DownloaderImpl(httpUrlConnectionFactory, folderUtils);
    }

    @Provides
    static URLConnectionFactory provideURLConnectionFactory() {
        return new URLConnectionFactoryImpl();
    }

    @Provides
    static InstallFolderModelFactory provideInstallFolderModelFactory(Platform platform,
                                                                      InstallConfiguration config,
                                                                      DefaultDirectoryProvider directoryProvider,
                                                                      FolderUtils folderUtils) {
        // The Mac factory is picked only on a Mac whose configuration does not force the default
        // model. For example, on a Mac with alwaysUseDefaultInstallFolderModel true, or on any
        // other platform, the default factory is returned and folderUtils goes unused.
        if (platform.isMac() && !config.alwaysUseDefaultInstallFolderModel()) {
            return new MacInstallFolderModelFactory(config, directoryProvider, folderUtils);
        } else {
            return new DefaultInstallFolderModelFactory(config, directoryProvider);
        }
    }

}
