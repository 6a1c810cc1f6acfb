package com.mathworks.instutil;

/**
 * Small working replacement for the install utilities: the network identity of this machine.
 */
public interface Machine {
    /**
     * The Ethernet (MAC) addresses as twelve lowercase hex digits each, separated by spaces.
     */
    String getEthernetAddress();

    String getIpAddress();
}
