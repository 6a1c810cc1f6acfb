package com.mathworks.instutil;

/**
 * Small working replacement for the install utilities: compares dotted version numbers.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Compares part by part as numbers, a missing part counting as 0, so "1.2" equals "1.2.0" and
     * "1.10" is above "1.9". A part that is not a number is compared as text.
     *
     * @return -1, 0 or 1 as the first version is lower, equal or higher
     */
    public static int compareVersionNumbers(final String first, final String second) {
        final String[] firstParts = first.trim().split("\\.");
        final String[] secondParts = second.trim().split("\\.");
        final int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            final String a = i < firstParts.length ? firstParts[i] : "0";
            final String b = i < secondParts.length ? secondParts[i] : "0";
            final int result;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                result = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            } else {
                result = a.compareTo(b);
            }
            if (result != 0) {
                return Integer.signum(result);
            }
        }
        return 0;
    }
}
