package com.mathworks.internal.mwaws.client.v5;

/**
 * Stand-in for the licence server's answer to an entitlement request: a result code (0 is success)
 * and the entitlements. The stand-in server never gives one.
 */
public interface MWAGetEntitlementsResponse {
    int getResult();

    ArrayOfMWAEntitlement getEntitlements();
}
