package com.mathworks.instutil.hyperlink;

import com.mathworks.net.hyperlink.HyperlinkProvider;

/**
 * Small working replacement for the install utilities: builds the installer's links as plain
 * strings from a base address, without any network call. The base address is the system
 * property hyperlinkBase, or http://localhost when it is not set; a subclass names the client
 * the links are for.
 */
public abstract class InstallAndLicensingHyperlinkProvider implements HyperlinkProvider {
    private static final String BASE_PROPERTY = "hyperlinkBase";
    private static final String DEFAULT_BASE = "http://localhost";

    protected abstract String getClientIdentifier();

    public String getLicenseCenterLink() {
        return getBase() + "/licensecenter?client=" + getClientIdentifier();
    }

    public String getCustomLink(final String locationIdentifier) {
        return getBase() + "/link?location=" + locationIdentifier + "&client=" + getClientIdentifier();
    }

    private static String getBase() {
        final String base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
