package com.mathworks.installwizard.command;

import com.mathworks.instutil.Machine;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.StepCallback;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.ui.WizardUI;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test doubles for the command steps: a WizardUI that records what it shows and answers as the
 * test says, interface doubles that answer by method, and a forward visit that reports the move.
 */
final class CommandDoubles {
    private CommandDoubles() {
    }

    /**
     * Records "showErrorMessage title: message" and so on; warnings and yes/no questions get the answer.
     */
    static final class Ui {
        final List<String> shown = new ArrayList<>();
        final WizardUI ui;

        Ui(final boolean answer) {
            ui = fake(WizardUI.class, (proxy, method, args) -> {
                // Every UI method called must take a title and a message first. A call with fewer
                // arguments throws here instead of being recorded.
                shown.add(method.getName() + " " + args[0] + ": " + args[1]);
                // Methods returning boolean get the answer and all others get null. A method
                // returning another primitive would throw NullPointerException on unboxing.
                return method.getReturnType() == boolean.class ? answer : null;
            });
        }
    }

    static <T> T fake(final Class<T> type, final InvocationHandler answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, answers));
    }

    static Machine machine(final String ethernetAddress) {
        return fake(Machine.class, (proxy, method, args) ->
                "getEthernetAddress".equals(method.getName()) ? ethernetAddress : "10.0.0.1");
    }

    @SuppressWarnings("unchecked")
    static DefaultedModel<String> folder(final String path) {
        // Every method of the model returns the same path.
        return fake(DefaultedModel.class, (proxy, method, args) -> path);
    }

    /**
     * Visits the step forward and returns its single move: "stepForward" or "stepBack".
     */
    static String forward(final Step step) {
        final List<String> moves = new ArrayList<>();
        // Exactly one callback call is expected. None, or both stepForward and stepBack, fails the
        // test.
        step.forwardVisitStep(fake(StepCallback.class, (proxy, method, args) -> moves.add(method.getName())));
        if (moves.size() != 1) {
            throw new AssertionError("moves: " + moves);
        }
        return moves.get(0);
    }
}
