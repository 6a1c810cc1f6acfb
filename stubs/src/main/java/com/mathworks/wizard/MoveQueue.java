package com.mathworks.wizard;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the wizard framework: the moves that steps (from any thread) and exits hand to the
 * runner, in the order they were made. It is the ExitHandler of the run.
 */
final class MoveQueue implements ExitHandler {
    private final BlockingQueue<Move> moves = new LinkedBlockingQueue<>();

    @Override
    public void exit(final ExitStatus status) {
        moves.add(new Move(null, false, status));
    }

    void add(final Move move) {
        moves.add(move);
    }

    Move take() throws InterruptedException {
        return moves.take();
    }

    void clear() {
        moves.clear();
    }

    /**
     * A step's move (forward or back, made during the given visit) or, with an exit status, the end
     * of the run.
     */
    static final class Move {
        final Object visit;
        final boolean forward;
        final ExitStatus exitStatus;

        Move(final Object visit, final boolean forward, final ExitStatus exitStatus) {
            this.visit = visit;
            this.forward = forward;
            this.exitStatus = exitStatus;
        }
    }
}
