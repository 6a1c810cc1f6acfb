package com.mathworks.webproxy;

import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Properties;

/**
 * Stand-in for the web proxy settings: a plain value. Without the settings proxyHost and
 * proxyPort there is no proxy.
 */
public final class ProxyConfiguration {
    private static final String PROXY_HOST = "proxyHost";
    private static final String PROXY_PORT = "proxyPort";

    private final Proxy proxy;

    @Inject
    public ProxyConfiguration(final Properties properties) {
        final String host = properties.getProperty(PROXY_HOST);
        final String port = properties.getProperty(PROXY_PORT);
        if (host == null || port == null) {
            proxy = Proxy.NO_PROXY;
        } else {
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port)));
        }
    }

    public Proxy getProxy() {
        return proxy;
    }
}
