package com.mathworks.install.service;

import com.google.inject.Inject;
import com.mathworks.install.resources.InstallResourceKeys;
import com.mathworks.instutil.Platform;

import java.io.File;

/**
 * Small working replacement of the install engine's service factory: plain service objects whose
 * locations are inside the installation folder (the license manager in etc/ARCH, a named service
 * at bin/ARCH/NAME, a scheduled task at its program).
 */
public class ServiceFactory {
    private final String arch;

    @Inject
    public ServiceFactory(final Platform platform) {
        this.arch = platform.getArchString();
    }

    public Service createLicenseManagerService() {
        return new PlainService(InstallResourceKeys.LICENSE_MANAGER_SERVICE.getString(),
                folder -> new File(new File(folder, "etc"), arch));
    }

    public Service createNamedService(final String name) {
        return new PlainService(name, folder -> new File(new File(new File(folder, "bin"), arch), name));
    }

    public Service createScheduledTask(final ScheduledTaskParameters parameters) {
        return new PlainService(parameters.getTaskName(), folder -> parameters.getProgram(folder, arch));
    }
}
