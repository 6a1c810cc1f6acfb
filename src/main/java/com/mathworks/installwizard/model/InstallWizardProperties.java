package com.mathworks.installwizard.model;

import java.util.Properties;

/**
 * The settings that the wizard gathers for the activation that follows an install.
 */
public interface InstallWizardProperties {
    void setLWS(String value);

    void setAWS(String value);

    void setPropertiesFile(String value);

    void setRoot(String value);

    void setToken(String value);

    void setEmail(String value);

    /**
     * The settings gathered so far, as names and values.
     */
    Properties getProperties();
}
