package com.mathworks.installwizard.model;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.net.hyperlink.HyperlinkProvider;

/**
 * The context of an offline install: no license number is known, so the confirmation shows no
 * licensing section.
 */
final class OfflineInstallWizardContext extends AbstractInstallWizardContext {

    OfflineInstallWizardContext(final InstallConfiguration installConfiguration,
                                final HyperlinkProvider hyperlinkProvider,
                                final String archString) {
        super(installConfiguration, hyperlinkProvider, archString);
    }

    /**
     * Adds nothing to the confirmation page, since no license number is known offline.
     */
    @Override
    void appendLicensingInformation(final StringBuilder confirmPage) {
        // nothing to show offline
    }
}
