package com.mathworks.webproxy;

/**
 * Stand-in for the web proxy settings. The wizard only passes it on: no connection here goes
 * through a proxy.
 */
public final class ProxyConfiguration {
}
