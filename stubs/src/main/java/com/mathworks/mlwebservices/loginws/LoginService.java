package com.mathworks.mlwebservices.loginws;

import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Stand-in for the sign-in service: it accepts any non-empty email and password and gives a
 * session token made from them and the client string. It keeps no accounts and calls nobody.
 */
@Singleton
public final class LoginService {
    private volatile String clientString = "";

    /**
     * Prepares the client for the program named by the client string.
     */
    public void connect(final String clientString) {
        this.clientString = clientString;
    }

    /**
     * @return the session token, or null when the email or the password is empty (the sign-in is
     * not recognised)
     */
    public String login(final String email, final String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        return HexFormat.of().formatHex(sha256(clientString + '\n' + email.trim() + '\n' + password));
    }

    private static byte[] sha256(final String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
