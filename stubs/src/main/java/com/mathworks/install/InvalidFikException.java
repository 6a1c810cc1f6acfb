package com.mathworks.install;

/**
 * Small working replacement of the install engine's refusal of a File Installation Key; every key
 * is refused.
 */
public class InvalidFikException extends Exception {
    public InvalidFikException(final String message) {
        super(message);
    }
}
