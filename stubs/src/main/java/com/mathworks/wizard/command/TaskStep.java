package com.mathworks.wizard.command;

import com.mathworks.wizard.ExitHandler;
import com.mathworks.wizard.ExitStatus;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.model.BackgroundTask;
import com.mathworks.wizard.worker.WorkerFactory;

/**
 * Stand-in for the wizard framework: shows the status step, then runs the task on a worker. The
 * wizard goes forward only when the task returns true; otherwise the run ends with FAILED. Going
 * back passes over it.
 */
public final class TaskStep implements Step {
    private final Step statusStep;
    private final BackgroundTask task;
    private final ExitHandler exitHandler;
    private final WorkerFactory workerFactory;

    public TaskStep(final Step statusStep, final BackgroundTask task, final ExitHandler exitHandler,
                    final WorkerFactory workerFactory) {
        this.statusStep = statusStep;
        this.task = task;
        this.exitHandler = exitHandler;
        this.workerFactory = workerFactory;
    }

    @Override
    public void forwardVisitStep(final StepCallback callback) {
        statusStep.forwardVisitStep(new StepCallback() {
            @Override
            public void stepForward() {
                runTask(callback);
            }

            @Override
            public void stepBack() {
                callback.stepBack();
            }
        });
    }

    @Override
    public void reverseVisitStep(final StepCallback callback) {
        callback.stepBack();
    }

    private void runTask(final StepCallback callback) {
        workerFactory.runInBackground(() -> {
            boolean finished = false;
            try {
                finished = Boolean.TRUE.equals(task.call());
            } catch (final RuntimeException e) {
                e.printStackTrace();
            }
            if (finished) {
                callback.stepForward();
            } else {
                exitHandler.exit(ExitStatus.FAILED);
            }
        });
    }
}
