package com.mathworks.mlwebservices;

/**
 * Stand-in for the tidier of typed activation keys.
 */
public interface ActivationKeyScrubber {
    /**
     * Gives the key as the services expect it: no white space, upper case.
     */
    String formatActivationKey(String activationKey);
}
