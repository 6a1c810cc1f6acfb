package com.mathworks.wizard.resources;

import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.ResourceRetrieverImpl;

/**
 * Stand-in for the wizard framework: the texts of the framework, read from
 * com/mathworks/wizard/resources/RES_wizard.properties.
 */
public enum WizardResourceKeys {
    RELEASE("release"),
    TYPICALCUSTOM_LABEL_TYPICAL("typicalcustom.label.typical"),
    SERVICE_TITLE("service.title"),
    SERVICE_PROXY_MESSAGE("service.proxy.message"),
    SERVICE_LOGIN_MESSAGE("service.login.message"),
    SERVICE_ENTITLEMENT_MESSAGE("service.entitlement.message"),
    SERVICE_CREATE_ACCOUNT_MESSAGE("service.createaccount.message"),
    PROXY_ERROR_TITLE("proxy.error.title"),
    PROXY_ERROR_MESSAGE("proxy.error.message");

    private static final ResourceRetriever RETRIEVER =
            new ResourceRetrieverImpl("com.mathworks.wizard.resources.RES_wizard");

    private final String key;

    WizardResourceKeys(final String key) {
        this.key = key;
    }

    public String getString(final Object... args) {
        return RETRIEVER.getResource(key, args);
    }
}
