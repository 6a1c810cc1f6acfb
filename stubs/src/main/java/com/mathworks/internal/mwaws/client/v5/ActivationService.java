package com.mathworks.internal.mwaws.client.v5;

import java.rmi.RemoteException;

/**
 * Stand-in for the licence server's client. The licence server refuses every licence call: each
 * one fails with a RemoteException that says so, so no entitlement, activation key or File
 * Installation Key ever comes from it. Only preparing the client succeeds.
 */
public final class ActivationService {

    /**
     * Does nothing: preparing the client is not a licence call.
     */
    public void connect(final String clientString) {
    }

    public MWAGetEntitlementsResponse getEntitlementsByControllingProduct(final String token,
                                                                          final ArrayOfString controllingProducts,
                                                                          final String os, final String appName,
                                                                          final String version) throws RemoteException {
        throw refuse("the entitlements of an account");
    }

    public MWAGetEntitlementsResponse getEntitlementByControllingProductAndActivationKey(final String token,
                                                                                        final ArrayOfString controllingProducts,
                                                                                        final String activationKey,
                                                                                        final String os, final String appName,
                                                                                        final String version) throws RemoteException {
        throw refuse("the entitlement of an activation key");
    }

    public void createAccount(final String firstName, final String lastName, final String email,
                              final String password, final String country, final boolean newsletter)
            throws RemoteException {
        throw refuse("a new account");
    }

    private static RemoteException refuse(final String request) {
        return new RemoteException("The license server refuses every request; it gives out no license (" + request + ").");
    }
}
