/*
 * Turns installer progress events into status updates for every observer registered on the owning
 * background task. It counts units done and units remaining, starting the remaining count at the
 * task's total, and derives a percentage and a time estimate from those counts. confirm records a
 * checkpoint, and reset rolls back to it, returning undone units to the remaining count. Download
 * events also feed the unit count and report megabyte figures for each product.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.status.InstallStatusObserverAdapter;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.model.TaskStatusObserver;

final class InstallerStatusObserverImpl extends InstallStatusObserverAdapter {

    private AbstractBackgroundTask backgroundTask;
    private int percentComplete;
    private long currentDownloadUnits;
    private long unitsRemaining;
    private long unitsDoneSoFar;
    /**
     * Units done at the last confirm; reset returns unitsDoneSoFar to this value.
     */
    private long confirmedUnits;

    InstallerStatusObserverImpl(final AbstractBackgroundTask backgroundTask) {
        this.backgroundTask = backgroundTask;
        unitsRemaining = this.backgroundTask.getTotalUnits();
    }

    public void addProduct(final String productName) {
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateCurrentStatus(ResourceKeys.LABEL_INSTALL.getString(productName));
        }
    }

    public void removeProduct(final String productName) {
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateCurrentStatus(ResourceKeys.LABEL_UNINSTALL.getString(productName));
        }
    }

    /**
     * The percentage is sent only when its integer value changes, while the time estimate goes out
     * on every call.
     */
    public void updateUnits(final long unitsPerformed) {
        unitsDoneSoFar += unitsPerformed;
        unitsRemaining -= unitsPerformed;
        final int newPercentComplete = calculatePercentComplete();

        long estimatedNumberOfSecondsRemaining = getTimeRemainingInSeconds();
        final boolean percentChanged = newPercentComplete != percentComplete;
        percentComplete = newPercentComplete;
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            if (percentChanged) {
                taskStatusObserver.updatePercentComplete(newPercentComplete);
            }
            taskStatusObserver.updateTimeRemainingInSeconds(estimatedNumberOfSecondsRemaining);
        }
    }

    public void confirm() {
        confirmedUnits = unitsDoneSoFar;
    }

    /**
     * Example: with a total of 1000, confirm at 200 and then 100 more units done, reset leaves 200
     * done and 800 remaining and publishes 20 percent.
     */
    public void reset() {
        // The rolled-back units are to be done again.
        unitsRemaining += unitsDoneSoFar - confirmedUnits;
        unitsDoneSoFar = confirmedUnits;
        updateUnits(0L);
    }

    /**
     * Replaces the remaining count without notifying observers; the new figure shows up at the
     * next unit update.
     */
    public void updateUnitsRemaining(final long unitsRemaining) {
        this.unitsRemaining = unitsRemaining;
    }

    /**
     * Starts a fresh byte count for this product. Sizes are shown in units of 1024 × 1024 bytes by
     * integer division, so anything smaller shows as 0.
     */
    public void downloadingProduct(final String productName, final long completeDownloadSizeInBytes) {
        currentDownloadUnits = 0;
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateOverallStatus(ResourceKeys.STATUS_DOWNLOADING.getString(productName, 0, completeDownloadSizeInBytes / (1024 * 1024)));
            taskStatusObserver.updateCurrentStatus(ResourceKeys.STATUS_PREPARING.getString());
        }
    }

    /**
     * The bytes are added both to the overall unit count, through updateUnits, and to the
     * per-product total that is shown.
     */
    public void updateDownloadUnits(final String productName, final long downloadUnits, final long totalDownloadUnits) {
        updateUnits(downloadUnits);
        currentDownloadUnits += downloadUnits;
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateOverallStatus(ResourceKeys.STATUS_DOWNLOADING.getString(productName, currentDownloadUnits / (1024 * 1024), totalDownloadUnits / (1024 * 1024)));
        }
    }

    public void finishedDownloading(final long totalCompressedBytesDownloaded) {
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateOverallStatus(ResourceKeys.STATUS_DOWNLOADING_FINISHED.getString(totalCompressedBytesDownloaded / (1024 * 1024)));
        }
    }

    public void postInstall() {
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateCurrentStatus(ResourceKeys.LABEL_POST_INSTALL.getString());
        }
    }

    public void preInstall() {
        for (TaskStatusObserver taskStatusObserver : backgroundTask.getTaskStatusObservers()) {
            taskStatusObserver.updateCurrentStatus(ResourceKeys.LABEL_PRE_INSTALL.getString());
        }
    }

    private int calculatePercentComplete() {
        // A zero total counts as complete, which avoids a division by zero. The clamp covers a
        // negative remaining count, which occurs once more units are reported than the total.
        // Example: 250 done and 750 remaining gives 25.
        if (unitsDoneSoFar + unitsRemaining == 0) return 100;

        int percentComplete = (int) (100 * unitsDoneSoFar / (unitsDoneSoFar + unitsRemaining));
        if (percentComplete > 100) {
            percentComplete = 100;
        }
        return percentComplete;
    }

    private long getTimeRemainingInSeconds() {
        // -1 means no estimate yet, because no rate exists before any unit is done.
        if (unitsDoneSoFar == 0) {
            return -1;
        }

        // Elapsed time excludes the task's idle time. Example: 60 s elapsed with 250 of 1000 units
        // done projects 240 s in total, leaving 180 s.
        long timeSince = System.currentTimeMillis() - backgroundTask.start - backgroundTask.getIdleTime();
        long estimatedTimeRemaining = (timeSince * (unitsDoneSoFar + unitsRemaining) / unitsDoneSoFar) - timeSince;
        return estimatedTimeRemaining / 1000;
    }

}
