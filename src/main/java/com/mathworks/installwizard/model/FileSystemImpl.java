/*
 * Reports disk-space figures in megabytes for the install folder held in a shared model. The space
 * required comes from the Installer, the space available from the first existing directory on that
 * path, and the amount to download from the DownloadManager. Each call rereads the folder model,
 * so the figures follow changes to the chosen folder.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.Installer;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;

import java.io.File;
import java.io.IOException;

final class FileSystemImpl implements FileSystem {

    private final Installer install;

    private final DefaultedModel<String> installFolderModel;

    private final DownloadManager downloadManager;

    private final FolderUtils folderUtils;

    FileSystemImpl(final Installer install,
		   final DefaultedModel<String> installFolderModel,
		   final DownloadManager downloadManager,
		   final FolderUtils folderUtils) {
	this.install = install;
	this.installFolderModel = installFolderModel;
	this.downloadManager = downloadManager;
	this.folderUtils = folderUtils;
    }
    
    /*
      @see com.mathworks.wizard.model.FileSystem#getMegabytesRequired()
    */
    public long getMegabytesRequired() {
	final File installFolder = new File(installFolderModel.get());
	final long bytes = install.getBytesRequired(installFolder);
	// Integer division rounds down, so 1,572,864 bytes gives 1. A negative result is reported as
	// 0.
	final long megabytes = bytes / (1024 * 1024);
	return megabytes >= 0 ? megabytes : 0;
    }

    /*
      @see com.mathworks.wizard.model.FileSystem#getMegabytesAvailable()
    */
    public long getMegabytesAvailable() throws IOException {
	long megabytes = 0;
	
	final File installFolder = new File(installFolderModel.get());

	// A path with no existing directory reports 0 MB available instead of failing.
	if (folderUtils.firstExistingDirectoryExists(installFolder)) {
	    final long bytes = folderUtils.getFirstExistingDirectory(installFolder)
		.getUsableSpace();
	    megabytes = bytes / (1024 * 1024);
	}
	
	return megabytes;
    }
    
    public long getMegabytesToDownload() {
	// This figure is truncated like the others, so anything under 1 MB to download reports 0.
	return this.downloadManager.getBytesToBeDownloaded( this.install.getAvailableProducts() )
               / (1024 * 1024);
    }
}
