/*
 * Runs one install step as a task that returns true only when the step reaches DONE. Subclasses
 * supply the unit count and the work itself. The work gets this object as its flow-control
 * handler, so it calls back here to check for pause or cancel, ask the user whether to retry, show
 * alerts and report exceptions. Pause, resume and cancel change a state field that is guarded by
 * one lock, and its condition wakes a worker waiting in checkTaskState. Time spent in dialogs or
 * paused is added to an idle total through paired idle()/active() calls.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.InstallFlowControlHandler;
import com.mathworks.install.Installer;
import com.mathworks.install.status.InstallStatusObserver;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.model.TaskStatusObserver;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

abstract class AbstractBackgroundTask implements BackgroundTask, InstallFlowControlHandler {
    private final Installer install;
    private final File folder;
    private final List<InstallStatusObserver> observers;
    private final WizardUI wizardUI;
    private final ExceptionHandler exHandler;
    /**
     * Read and written only while stateLock is held, so pause, resume and cancel from another
     * thread are seen by the worker.
     */
    private TaskState state = TaskState.NOT_STARTED;
    protected long start;
    /**
     * Sum in milliseconds of every interval between an idle() and the next active().
     */
    private long idleTime = 0L;
    private Lock stateLock = new ReentrantLock();
    private Condition condition = stateLock.newCondition();
    private AppLogger appLogger;
    private long idleStartTime;
    /**
     * Last answer to the retry question; exception() uses it to decide whether to report.
     */
    private boolean retryResponse;

    private enum TaskState {NOT_STARTED, RUNNING, PAUSED, DONE, CANCELLED}

    /**
     * Last throwable shown in a retry question, so exception() does not report it a second time.
     */
    private Throwable throwableException;
    private final Set<TaskStatusObserver> statusObservers = new LinkedHashSet<>();
    /**
     * Stays -1 until call() computes it from the subclass.
     */
    protected long totalUnits = -1;

    AbstractBackgroundTask(Installer install,
                           final File folder,
                           final WizardUI wizardUI,
                           ExceptionHandler exHandler,
                           AppLogger appLogger,
                           InstallStatusObserver... observers) {
        this.install = install;
        this.folder = folder;
        this.wizardUI = wizardUI;
        this.exHandler = exHandler;
        this.appLogger = appLogger;
        // Copied into a mutable list because call() appends its own observer before running.
        this.observers = new ArrayList<>(Arrays.asList(observers));
    }

    public TaskStatusObserver[] getTaskStatusObservers() {
        return statusObservers.toArray(new TaskStatusObserver[statusObservers.size()]);
    }

    @Override
    public Boolean call() {
        // Computed before the state becomes RUNNING, so the count is ready when execute starts
        // reporting progress.
        totalUnits = calculateTotalUnits(install, folder);
        // Each call of call() appends another observer to the same list.
        observers.add(new InstallerStatusObserverImpl(this));
        start = System.currentTimeMillis();
        try {
            setState(TaskState.RUNNING);
            // Passes this object as the flow handler, so execute blocks in checkTaskState while
            // paused and leaves with InterruptedException when cancelled.
            execute(install, folder, this, observers.toArray(new InstallStatusObserver[observers.size()]));
            setState(TaskState.DONE);
        } catch (IOException e) {
            exception(e);
            setState(TaskState.CANCELLED);
        } catch (InterruptedException ignore) {
            setState(TaskState.CANCELLED);
        }
        return getState() == TaskState.DONE;
    }

    protected long getTotalUnits() {
        return totalUnits;
    }

    protected abstract long calculateTotalUnits(final Installer installer, final File folder);

    protected abstract void execute(final Installer installer,
                                    final File to,
                                    final InstallFlowControlHandler flowHandler,
                                    final InstallStatusObserver[] observers) throws IOException, InterruptedException;

    private TaskState getState() {
        stateLock.lock();
        try {
            return state;
        } finally {
            stateLock.unlock();
        }
    }

    public void addStatusObserver(TaskStatusObserver observer) {
        statusObservers.add(observer);
    }

    /**
     * Moves only from RUNNING to PAUSED and returns false from any other state. There is no
     * signal, because waiters block only while the state is PAUSED.
     */
    public boolean pause() {
        stateLock.lock();
        try {
            if (state != TaskState.RUNNING) {
                return false;
            }
            state = TaskState.PAUSED;
            return true;
        } finally {
            stateLock.unlock();
        }
    }

    private void setState(TaskState state) {
        stateLock.lock();
        try {
            this.state = state;
            // Wakes every thread blocked in checkTaskState so it checks the new state again.
            condition.signalAll();
        } finally {
            stateLock.unlock();
        }
    }

    public synchronized void resume() {
        setState(TaskState.RUNNING);
    }

    public synchronized void cancel() {
        setState(TaskState.CANCELLED);
    }

    @Override
    public boolean shouldRetry(String title, String message, Throwable throwableException) {
        idle();
        this.throwableException = throwableException;
        exHandler.logException(throwableException);
        retryResponse = wizardUI.getResponseToYesNoQuestion(title, message, MessageType.ERROR);
        active();
        return retryResponse;
    }

    @Override
    public boolean checkTaskState() throws InterruptedException {
        idle();
        boolean paused = false;

        // The state is checked again after each wake-up, so spurious wake-ups and repeated pauses
        // keep the caller waiting. The lock is held from the check to the wait, so a resume or
        // cancel in between is not missed.
        stateLock.lock();
        try {
            while (state == TaskState.PAUSED) {
                paused = true;
                condition.await();
            }
        } finally {
            stateLock.unlock();
        }

        // Checked after the wait, so a cancel made while paused, or before this call, stops the
        // worker.
        if (getState() == TaskState.CANCELLED) {
            throw new InterruptedException();
        }
        active();
        return paused;
    }

    @Override
    public void alert(String message) {
        alert(getErrorTitleResourceKey().getString(), message);
    }

    /**
     * A null or empty message is replaced by the exception's class name. Only in that case is the
     * exception also logged.
     */
    public void alert(Exception e) {
        String message = e.getMessage();
        if (message != null && !message.equalsIgnoreCase("")) {
            alert(getErrorTitleResourceKey().getString(), message);
        } else {
            exHandler.logException(e);
            alert(getErrorTitleResourceKey().getString(), e.getClass().toString());
        }
    }

    public void logMsg(String msg) {
        appLogger.logMsg(msg);
    }

    public abstract ResourceKeys getErrorTitleResourceKey();

    @Override
    public void exitImmediately(Throwable e) throws InterruptedException {
        exHandler.handleExceptionThatRequiresExit(e);
        throw new InterruptedException();
    }

    public void exception(Throwable e) {
        idle();
        // No report is made if the last retry answer was yes, or if e equals the throwable already
        // shown by shouldRetry.
        if (!retryResponse && !e.equals(throwableException)) {
            exHandler.handleException(e, getErrorTitleResourceKey().getString(), e.getMessage());
        }
        active();
    }

    public void alert(String title, String message) {
        idle();
        wizardUI.showErrorMessage(title, message);
        active();
    }

    public long getIdleTime() {
        return idleTime;
    }

    private void idle() {
        idleStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last idle(). For example, idle at 1000 ms and active at 4000 ms adds
     * 3000. A second idle() before active() restarts the interval.
     */
    private void active() {
        long curTime = System.currentTimeMillis();
        long idleInterval = curTime - idleStartTime;
        idleTime += idleInterval;
    }
}
