package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: whether the wizard works with the web services or without.
 */
public enum ConnectionMode {
    ONLINE,
    OFFLINE
}
