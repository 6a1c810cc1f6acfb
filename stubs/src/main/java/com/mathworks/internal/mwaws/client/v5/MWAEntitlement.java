package com.mathworks.internal.mwaws.client.v5;

/**
 * Stand-in for one entitlement (licence) of an account, as the licence server describes it. The
 * stand-in server never gives one.
 */
public final class MWAEntitlement {
    private final String id;
    private final String licenseNumber;
    private final String userDefinedLabel;
    private final String licenseOption;
    private final String activationType;
    private final String entitlementTypeId;
    private final String fik;

    public MWAEntitlement(final String id, final String licenseNumber, final String userDefinedLabel,
                          final String licenseOption, final String activationType, final String entitlementTypeId,
                          final String fik) {
        this.id = id;
        this.licenseNumber = licenseNumber;
        this.userDefinedLabel = userDefinedLabel;
        this.licenseOption = licenseOption;
        this.activationType = activationType;
        this.entitlementTypeId = entitlementTypeId;
        this.fik = fik;
    }

    public String getId() {
        return id;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getUserDefinedLabel() {
        return userDefinedLabel;
    }

    public String getLicenseOption() {
        return licenseOption;
    }

    public String getActivationType() {
        return activationType;
    }

    public String getEntitlementTypeId() {
        return entitlementTypeId;
    }

    /**
     * The File Installation Key of the entitlement.
     */
    public String getFIK() {
        return fik;
    }
}
