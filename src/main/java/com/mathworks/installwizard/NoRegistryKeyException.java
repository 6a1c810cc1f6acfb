package com.mathworks.installwizard;

/**
 * Thrown when the registry holds no value for the application location.
 */
final class NoRegistryKeyException extends RuntimeException {
}
