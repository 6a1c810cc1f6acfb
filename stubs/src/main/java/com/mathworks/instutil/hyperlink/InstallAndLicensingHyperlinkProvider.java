package com.mathworks.instutil.hyperlink;

import com.mathworks.net.hyperlink.HyperlinkProvider;

/**
 * Small working replacement for the install utilities: builds the installer's links as plain
 * strings on http://localhost, without any network call; a subclass names the client the links
 * are for.
 */
public abstract class InstallAndLicensingHyperlinkProvider implements HyperlinkProvider {
    private static final String BASE = "http://localhost";

    protected abstract String getClientIdentifier();

    public String getLicenseCenterLink() {
        return BASE + "/licensecenter?client=" + getClientIdentifier();
    }

    public String getCustomLink(final String locationIdentifier) {
        return BASE + "/link?location=" + locationIdentifier + "&client=" + getClientIdentifier();
    }
}
