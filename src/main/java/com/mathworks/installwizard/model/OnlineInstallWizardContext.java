/*
 * Wizard context that keeps a license number and adds it to the licensing text that the base
 * context builds.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.net.hyperlink.HyperlinkProvider;

/**
 * The implementor of the InstallWizardContext interface.  Provides information
 * that can be used by the wizard during the run.
 */
final class OnlineInstallWizardContext extends AbstractInstallWizardContext  {
    
    /**
     * Platform line separator, so the appended block breaks lines the local way.
     */
    private static final String SEP = System.getProperty("line.separator");

    private final String licenseNum;

    OnlineInstallWizardContext(InstallConfiguration config, HyperlinkProvider hyperlinkProvider,
                               String licenseNum,
                               String archString) {
        
        super(config, hyperlinkProvider, archString);
        this.licenseNum = licenseNum;
    }

    @Override
    void appendLicensingInformation(StringBuilder buf) {
        // A license number of "0", after trimming surrounding whitespace, adds nothing. Any other
        // value is appended untrimmed after its label, so " 12345 " keeps its spaces. A null
        // licenseNum throws NullPointerException here.
        if (!("0".equalsIgnoreCase(licenseNum.trim()))) {
            buf.append(SEP).append(ResourceKeys.CONFIRM_LICNUM.getString()).append(SEP).append(licenseNum).append(SEP);
        }
    }
    
}
