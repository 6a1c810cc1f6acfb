/*
 * Records in a shared model whether the download service offers products for the key's product
 * entries, which it reads from another model that an earlier step fills. The answer is stored
 * before the call returns. On a remote failure, false is stored in its place, so the model never
 * keeps an earlier or empty value.
 */
package com.mathworks.installwizard.command;

import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * Asks the download service whether it has products for the key's product list on this
 * architecture. When the service cannot be reached the download manager notes it, no updates are
 * offered, and the wizard goes forward.
 */
final class CheckForUpdatesCallable implements Callable<Boolean>
{
    private final ExceptionHandler exceptionHandler;
    private final DownloadService downloadService;
    private final String arch;
    /**
     * Read only when call runs, so the product entries must be set before this callable is run.
     */
    private final Model<BitVer[]> bitVers;
    private final Model<Boolean> updatesAvailable;
    private final Model<DownloadManager> downloadManager;

    CheckForUpdatesCallable(final WizardUI wizardUI,
                            final ExceptionHandler exceptionHandler,
                            final String clientString,
                            final DownloadService downloadService,
                            final String arch,
                            final Model<BitVer[]> bitVers,
                            final Model<Boolean> updatesAvailable,
                            final Model<DownloadManager> downloadManager)
    {
        this.exceptionHandler = exceptionHandler;
        this.downloadService = downloadService;
        this.arch = arch;
        this.bitVers = bitVers;
        this.updatesAvailable = updatesAvailable;
        this.downloadManager = downloadManager;
    }

    public Boolean call()
    {
        try {
            // The service's yes or no answer is stored exactly as it comes back.
            updatesAvailable.set(downloadService.checkForUpdates(bitVers.get(), arch));
        } catch (final RemoteException e) {
            exceptionHandler.logException(e);
            // The download manager is read from its model only here, so that model must already be
            // set before a failure can be noted.
            downloadManager.get().notifyCouldNotConnect();
            updatesAvailable.set(false);
        }
        // True on both paths: a failure is logged and noted, not shown, and it does not hold the
        // install back.
        return true;
    }
}
