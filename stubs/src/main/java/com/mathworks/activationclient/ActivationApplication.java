package com.mathworks.activationclient;

/**
 * Stand-in for the activation client: it always refuses, says so on standard error, and activates
 * nothing.
 */
public final class ActivationApplication {

    private ActivationApplication() {
    }

    public static void main(final String[] args) {
        System.err.println("Activation refused: this build has no activation client, so nothing was activated.");
    }
}
