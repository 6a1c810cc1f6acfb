/*
 * Uses the key from its model, with the fixed release and architecture, to fetch one updates
 * answer. It then passes that answer's products, components, relationships and servers together to
 * the download manager's configure. The download manager is read from its model on both paths, so
 * that model must be set before the call.
 */
package com.mathworks.installwizard.command;

import com.mathworks.internal.dws.client.v3.DownloadService;
import com.mathworks.internal.dws.client.v3.Updates;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * Fetches from the download service what the key may download for this release and architecture,
 * and configures the download manager with it. When the service cannot be reached the download
 * manager notes it and the call returns false.
 */
final class GetUpdatesCallable implements Callable<Boolean>
{
    private final ExceptionHandler exceptionHandler;
    private final DownloadService downloadService;
    /**
     * Read when call runs, not at construction, so the key most recently set is the one used.
     */
    private final Model<String> fik;
    private final String release;
    private final String arch;
    private final Model<DownloadManager> downloadManager;

    GetUpdatesCallable(final WizardUI wizardUI,
                       final ExceptionHandler exceptionHandler,
                       final String clientString,
                       final DownloadService downloadService,
                       final Model<String> fik,
                       final String release,
                       final String arch,
                       final Model<DownloadManager> downloadManager)
    {
        this.exceptionHandler = exceptionHandler;
        this.downloadService = downloadService;
        this.fik = fik;
        this.release = release;
        this.arch = arch;
        this.downloadManager = downloadManager;
    }

    public Boolean call()
    {
        try {
            final Updates updates = downloadService.getUpdates(fik.get(), release, arch);
            // All four arrays come from the same answer, so the download manager is configured in
            // one call rather than piece by piece.
            downloadManager.get().configure(updates.getProducts(), updates.getComponents(),
                                            updates.getRelationships(), updates.getServers());
            return true;
        } catch (final RemoteException e) {
            exceptionHandler.logException(e);
            // Unlike the update check, this failure is returned: with false the wizard does not go
            // forward, and the manager is marked as unable to connect.
            downloadManager.get().notifyCouldNotConnect();
            return false;
        }
    }
}
