package com.mathworks.installwizard.model;

import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.InstallOptionModel;

/**
 * Shows the context of an install option (for example the symbolic link folder) as a string
 * model, so the folder checks can read and set it.
 */
public final class InstallOptionModelAdapter implements DefaultedModel<String> {
    private final InstallOptionModel installOptionModel;

    public InstallOptionModelAdapter(final InstallOptionModel installOptionModel) {
        this.installOptionModel = installOptionModel;
    }

    /**
     * Every call reads the option, and set writes to it, so no copy of the context is kept here.
     */
    public String getDefault() {
        return installOptionModel.getDefaultContext();
    }

    public String get() {
        return installOptionModel.getContext();
    }

    /**
     * Writes straight into the option's context.
     */
    public void set(final String value) {
        installOptionModel.setContext(value);
    }
}
