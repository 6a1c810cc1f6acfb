package com.mathworks.internal.mwaws.client.v5;

/**
 * Stand-in for one entitlement (licence) of an account, as the licence server describes it. The
 * stand-in server never gives one.
 */
public interface MWAEntitlement {
    String getId();

    String getLicenseNumber();

    String getUserDefinedLabel();

    String getLicenseOption();

    String getActivationType();

    String getEntitlementTypeId();

    /**
     * The File Installation Key of the entitlement.
     */
    String getFIK();
}
