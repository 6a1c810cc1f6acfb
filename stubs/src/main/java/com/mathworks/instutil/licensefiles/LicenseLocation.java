package com.mathworks.instutil.licensefiles;

/**
 * Small working replacement for the install utilities: where a license file is.
 */
public interface LicenseLocation {
    String getLicenseLocation();
}
