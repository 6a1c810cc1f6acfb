package com.mathworks.instutil.licensefiles;

import java.io.File;

/**
 * Small working replacement for the install utilities: gives the places license files go.
 */
public class LicenseLocationFactory {
    /**
     * The license file a license server installed in the folder reads: folder/etc/license.dat.
     */
    public LicenseLocation getNetworkServerLicenseLocation(final String folder) {
        final String location = new File(new File(folder, "etc"), "license.dat").getPath();
        return () -> location;
    }
}
