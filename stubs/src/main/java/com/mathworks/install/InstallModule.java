package com.mathworks.install;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.mathworks.install.service.ServiceFactory;

/**
 * Small working replacement of the install engine's Guice module: binds the install configuration
 * when given one, and the engine's own injectables (the installer builder as a singleton, the
 * service factory and the default directory provider).
 */
public final class InstallModule extends AbstractModule {
    private final InstallConfiguration installConfiguration;

    /**
     * Binds no configuration; another module binds it.
     */
    public InstallModule() {
        this.installConfiguration = null;
    }

    public InstallModule(final InstallConfiguration installConfiguration) {
        this.installConfiguration = installConfiguration;
    }

    @Override
    protected void configure() {
        if (installConfiguration != null) {
            bind(InstallConfiguration.class).toInstance(installConfiguration);
        }
        bind(InstallerBuilder.class).in(Singleton.class);
        bind(ServiceFactory.class);
        bind(DefaultDirectoryProvider.class);
    }
}
