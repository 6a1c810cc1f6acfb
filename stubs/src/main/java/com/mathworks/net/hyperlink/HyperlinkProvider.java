package com.mathworks.net.hyperlink;

/**
 * Stand-in for the provider of the installer's web links: the licence center page and other pages
 * named by a location identifier.
 */
public interface HyperlinkProvider {
    String getLicenseCenterLink();

    String getCustomLink(String locationIdentifier);
}
