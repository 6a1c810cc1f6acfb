package com.mathworks.internal.mwaws.client.v5;

/**
 * Stand-in for the licence server's list of entitlements.
 */
public final class ArrayOfMWAEntitlement {
    private final MWAEntitlement[] entitlement;

    public ArrayOfMWAEntitlement(final MWAEntitlement... entitlement) {
        this.entitlement = entitlement.clone();
    }

    public MWAEntitlement[] getEntitlement() {
        return entitlement.clone();
    }
}
