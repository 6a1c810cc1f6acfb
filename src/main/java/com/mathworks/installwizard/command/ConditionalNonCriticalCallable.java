package com.mathworks.installwizard.command;

import com.mathworks.wizard.model.Model;

import java.util.concurrent.Callable;

/**
 * Runs the wrapped call only when the condition holds, and goes forward whatever it returns: the
 * call is not needed to go on.
 */
final class ConditionalNonCriticalCallable implements Callable<Boolean>
{
    private final Model<Boolean> condition;
    private final Callable<Boolean> callable;

    ConditionalNonCriticalCallable(final Model<Boolean> condition, final Callable<Boolean> callable)
    {
        this.condition = condition;
        this.callable = callable;
    }

    public Boolean call() throws Exception
    {
        // Boolean.TRUE.equals treats an unset (null) condition as false instead of failing on
        // unboxing.
        if (Boolean.TRUE.equals(condition.get())) {
            // The result is ignored, but an exception from the call still propagates out of
            // call().
            callable.call();
        }
        return true;
    }
}
