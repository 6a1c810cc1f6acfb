package com.mathworks.mlwebservices;

import java.util.Locale;

/**
 * Stand-in for the tidier of typed activation keys: removes every white space character (a key
 * pasted with spaces or line breaks) and upper-cases the rest.
 */
public final class ActivationKeyScrubberImpl implements ActivationKeyScrubber {
    public String formatActivationKey(final String activationKey) {
        return activationKey.replaceAll("\\s", "").toUpperCase(Locale.ENGLISH);
    }
}
