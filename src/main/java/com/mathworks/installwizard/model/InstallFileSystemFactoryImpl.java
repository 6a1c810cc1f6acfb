/*
 * Builds FileSystemImpl objects, handing each one the caller's installer, folder model and
 * download manager together with the FolderUtils injected here once. Every file system this
 * factory creates shares that single FolderUtils.
 */
package com.mathworks.installwizard.model;

import com.google.inject.Inject;
import com.mathworks.install.Installer;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;

final class InstallFileSystemFactoryImpl implements InstallFileSystemFactory {

    private final FolderUtils folderUtils;

    /**
     * Guice calls this constructor and supplies the FolderUtils.
     */
    @Inject
    InstallFileSystemFactoryImpl(final FolderUtils folderUtils) {
        this.folderUtils = folderUtils;
    }

    /*
      @see com.mathworks.installwizard.model.InstallFileSystemFactory#createFileSystem(com.mathworks.install.Installer, com.mathworks.wizard.model.DefaultedModel, com.mathworks.installwizard.command.DownloadManager)
    */
    public FileSystem createFileSystem(final Installer install,
				final DefaultedModel<String> installFolderModel,
				final DownloadManager downloadManager) {
	return new FileSystemImpl(install,
				  installFolderModel,
				  downloadManager,
				  this.folderUtils);
    }	
}
