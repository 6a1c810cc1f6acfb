package com.mathworks.vrd.external;

/**
 * Stand-in for the deactivation client: it always refuses, says so on standard error, and
 * deactivates nothing.
 */
public final class DeactivateLauncher {

    private DeactivateLauncher() {
    }

    public static void main(final String[] args) {
        System.err.println("Deactivation refused: this build has no deactivation client, so nothing was deactivated.");
    }
}
