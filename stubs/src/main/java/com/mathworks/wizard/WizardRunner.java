package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the wizard framework: runs a workflow step by step. Each step is visited with a
 * callback; going forward past the last step runs the workflow's branch (none ends the run with
 * SUCCESS), going back before a branch's first step returns to the last step of the workflow
 * before it. Going back before the very first step, or an ExitHandler.exit, ends the run.
 */
public final class WizardRunner {
    private final PanelStepBuilder builder;
    private final MoveQueue moves;

    @Inject
    WizardRunner(final PanelStepBuilder builder, final MoveQueue moves) {
        this.builder = builder;
        this.moves = moves;
    }

    /**
     * Runs the workflow and its branches until the wizard ends, and returns how it ended.
     */
    public ExitStatus run(final Workflow firstWorkflow) {
        moves.clear();
        final Deque<Workflow> passedWorkflows = new ArrayDeque<>();
        Workflow workflow = firstWorkflow;
        int index = 0;
        boolean forward = true;
        try {
            while (true) {
                final List<Step> steps = workflow.getSteps(builder);
                if (index >= steps.size()) {
                    final Workflow branch = workflow.getBranch();
                    if (branch == null) {
                        return ExitStatus.SUCCESS;
                    }
                    passedWorkflows.push(workflow);
                    workflow = branch;
                    index = 0;
                    continue;
                }
                if (index < 0) {
                    if (passedWorkflows.isEmpty()) {
                        System.err.println("The wizard went back before its first step.");
                        return ExitStatus.FAILED;
                    }
                    workflow = passedWorkflows.pop();
                    index = workflow.getSteps(builder).size() - 1;
                    continue;
                }
                final MoveQueue.Move move = visit(steps.get(index), forward);
                if (move.exitStatus != null) {
                    return move.exitStatus;
                }
                forward = move.forward;
                index += forward ? 1 : -1;
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            return ExitStatus.FAILED;
        } catch (final RuntimeException e) {
            e.printStackTrace();
            return ExitStatus.FAILED;
        }
    }

    /**
     * Visits the step and waits for its move, or for an exit, whichever comes first.
     */
    private MoveQueue.Move visit(final Step step, final boolean forward) throws InterruptedException {
        final Visit visit = new Visit();
        if (forward) {
            step.forwardVisitStep(visit);
        } else {
            step.reverseVisitStep(visit);
        }
        while (true) {
            final MoveQueue.Move move = moves.take();
            // A late move of an earlier visit is dropped.
            if (move.exitStatus != null || move.visit == visit) {
                return move;
            }
        }
    }

    /**
     * The callback of one visit; only its first move counts.
     */
    private final class Visit implements StepCallback {
        private final AtomicBoolean moved = new AtomicBoolean();

        @Override
        public void stepForward() {
            move(true);
        }

        @Override
        public void stepBack() {
            move(false);
        }

        private void move(final boolean forward) {
            if (moved.compareAndSet(false, true)) {
                moves.add(new MoveQueue.Move(this, forward, null));
            }
        }
    }
}
