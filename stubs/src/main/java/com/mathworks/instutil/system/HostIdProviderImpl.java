package com.mathworks.instutil.system;

import com.mathworks.instutil.MachineInfo;

/**
 * Small working replacement for the install utilities: the host ID is the first Ethernet (MAC)
 * address of this machine, read from its network interfaces; empty when it has none.
 */
public class HostIdProviderImpl implements HostIdProvider {
    private final MachineInfo machineInfo;

    /**
     * The native library folder is not used: there is no native code, so loading it is a no-op.
     */
    public HostIdProviderImpl(final String nativeLibraryPath) {
        this.machineInfo = new MachineInfo(nativeLibraryPath);
    }

    public String getHostId() {
        final String addresses = machineInfo.getEthernetAddress();
        final int space = addresses.indexOf(' ');
        return space < 0 ? addresses : addresses.substring(0, space);
    }
}
