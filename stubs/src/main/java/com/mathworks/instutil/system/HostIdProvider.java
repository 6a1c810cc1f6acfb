package com.mathworks.instutil.system;

/**
 * Small working replacement for the install utilities: the host ID that licenses are tied to.
 */
public interface HostIdProvider {
    String getHostId();
}
