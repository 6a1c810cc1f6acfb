package com.mathworks.internal.mwaws.client.v5;

/**
 * Stand-in for the licence server's list of entitlements.
 */
public interface ArrayOfMWAEntitlement {
    MWAEntitlement[] getEntitlement();
}
