package com.mathworks.installwizard.command;

import com.mathworks.wizard.model.Model;

import java.util.concurrent.Callable;

/**
 * Looks up the entitlements when there is a session token, and goes forward whatever the lookup
 * gives.
 */
final class GetEntitlementsButAlwaysProceedCallable implements Callable<Boolean>
{
    private final GetEntitlementsCallable getEntitlementsCallable;
    private final Model<String> token;

    GetEntitlementsButAlwaysProceedCallable(final GetEntitlementsCallable getEntitlementsCallable,
                                            final Model<String> token)
    {
        this.getEntitlementsCallable = getEntitlementsCallable;
        this.token = token;
    }

    public Boolean call()
    {
        // Without a token there is no signed-in account, so the lookup is skipped.
        if (token.get() != null) {
            // The result is ignored: a failed lookup shows its error but never stops the wizard.
            getEntitlementsCallable.call();
        }
        return true;
    }
}
