package com.mathworks.instutil;

import java.io.UncheckedIOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Small working replacement for the install utilities: reads this machine's network interfaces
 * through java.net.NetworkInterface each time it is asked.
 */
public class MachineInfo implements Machine {

    /**
     * The native library folder is not used: there is no native code, so loading it is a no-op.
     */
    public MachineInfo(final String libDir) {
    }

    /**
     * The hardware addresses of the non-loopback interfaces, each once, in interface order.
     */
    public String getEthernetAddress() {
        final Set<String> addresses = new LinkedHashSet<String>();
        for (final NetworkInterface networkInterface : interfaces()) {
            try {
                final byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (!networkInterface.isLoopback() && hardwareAddress != null && hardwareAddress.length > 0) {
                    addresses.add(HexFormat.of().formatHex(hardwareAddress));
                }
            } catch (final SocketException e) {
                throw new UncheckedIOException(e);
            }
        }
        return String.join(" ", addresses);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; the loopback address
     * when there is none.
     */
    public String getIpAddress() {
        for (final NetworkInterface networkInterface : interfaces()) {
            try {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    for (final InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (final SocketException e) {
                throw new UncheckedIOException(e);
            }
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private static Iterable<NetworkInterface> interfaces() {
        try {
            return Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (final SocketException e) {
            throw new UncheckedIOException(e);
        }
    }
}
