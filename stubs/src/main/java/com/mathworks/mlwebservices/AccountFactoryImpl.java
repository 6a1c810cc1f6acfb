package com.mathworks.mlwebservices;

/**
 * Stand-in for the account services' helper that tells an activation key by its form. It checks
 * the form only: whether the key is known is for the licence server to say.
 */
public final class AccountFactoryImpl {
    /**
     * Four groups of five letters or digits joined by dashes, as in ABCDE-12345-FGHIJ-67890.
     */
    private static final String ACTIVATION_KEY_FORM = "[A-Z0-9]{5}(-[A-Z0-9]{5}){3}";

    private AccountFactoryImpl() {
    }

    /**
     * True when the key, once tidied by the scrubber, has the form of an activation key; null is
     * not one.
     */
    public static boolean validateActivationKey(final String activationKey) {
        return activationKey != null &&
               new ActivationKeyScrubberImpl().formatActivationKey(activationKey).matches(ACTIVATION_KEY_FORM);
    }
}
