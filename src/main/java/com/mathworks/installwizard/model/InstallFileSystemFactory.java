package com.mathworks.installwizard.model;

import com.mathworks.install.Installer;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;

/**
 * Builds the file system view (space required, available and to download) of an install into the
 * folder that a folder model holds.
 */
interface InstallFileSystemFactory {
    /**
     * Takes the folder model rather than a path, so the folder is read from the model each time it
     * is needed.
     */
    FileSystem createFileSystem(Installer installer, DefaultedModel<String> installFolderModel, DownloadManager downloadManager);
}
