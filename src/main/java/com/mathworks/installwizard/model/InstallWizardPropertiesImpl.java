/*
 * Each setter writes into one private Properties through the set helper. Each setter uses its
 * PropertyKey name, except root, which uses the literal key. getProperties hands out that same
 * object, so the caller and this class see each other's changes.
 */
package com.mathworks.installwizard.model;

import com.mathworks.wizard.PropertyKey;

import java.util.Properties;

/**
 * Keeps the settings in its own Properties: a null value removes the setting.
 */
final class InstallWizardPropertiesImpl implements InstallWizardProperties {
    private static final String ROOT = "root";

    private final Properties properties = new Properties();

    InstallWizardPropertiesImpl() {
    }

    /**
     * Copies each string entry, including those reached through the source's defaults, so later
     * changes to the passed Properties do not reach this object.
     */
    InstallWizardPropertiesImpl(final Properties properties) {
        for (final String name : properties.stringPropertyNames()) {
            this.properties.setProperty(name, properties.getProperty(name));
        }
    }

    public void setLWS(final String value) {
        set(PropertyKey.LWS.get(), value);
    }

    public void setAWS(final String value) {
        set(PropertyKey.AWS.get(), value);
    }

    public void setPropertiesFile(final String value) {
        set(PropertyKey.ACTIVATION_PROPERTIES_FILE.get(), value);
    }

    public void setRoot(final String value) {
        set(ROOT, value);
    }

    public void setToken(final String value) {
        set(PropertyKey.TOKEN.get(), value);
    }

    public void setEmail(final String value) {
        set(PropertyKey.EMAIL.get(), value);
    }

    public Properties getProperties() {
        return properties;
    }

    private void set(final String name, final String value) {
        // The entry is removed rather than stored because Properties, being a Hashtable, throws
        // NullPointerException on a null value; this also clears a value set earlier.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value);
        }
    }
}
