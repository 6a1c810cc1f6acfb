package com.mathworks.internal.mwaws.client.v5;

/**
 * Stand-in for the licence server's answer to an entitlement request: a result code (0 is success)
 * and the entitlements. The stand-in server never gives one.
 */
public final class MWAGetEntitlementsResponse {
    private final int result;
    private final ArrayOfMWAEntitlement entitlements;

    public MWAGetEntitlementsResponse(final int result, final ArrayOfMWAEntitlement entitlements) {
        this.result = result;
        this.entitlements = entitlements;
    }

    public int getResult() {
        return result;
    }

    public ArrayOfMWAEntitlement getEntitlements() {
        return entitlements;
    }
}
