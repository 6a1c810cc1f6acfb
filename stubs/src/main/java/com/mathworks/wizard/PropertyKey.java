package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: the names of the input properties that the framework knows.
 */
public enum PropertyKey {
    LWS("lws"),
    AWS("aws"),
    ACTIVATION_PROPERTIES_FILE("activationPropertiesFile"),
    TOKEN("token"),
    EMAIL("email"),
    PASSWORD("password"),
    CONNECTION_MODE("connectionMode"),
    MODE("mode"),
    LICENSE_FILE_PATH("licensePath");

    private final String name;

    PropertyKey(final String name) {
        this.name = name;
    }

    public String get() {
        return name;
    }
}
