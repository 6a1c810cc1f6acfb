package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for a download server entry: a component's URL is the transport, then the server, then
 * the component path, joined as they are.
 */
public final class Server {
    private final String transport;
    private final String server;

    public Server(final String transport, final String server) {
        this.transport = transport;
        this.server = server;
    }

    public String getTransport() {
        return transport;
    }

    public String getServer() {
        return server;
    }
}
