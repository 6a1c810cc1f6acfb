package com.mathworks.installwizard.model;

import com.mathworks.install.InstallOption;
import com.mathworks.wizard.model.InstallOptionModel;

/**
 * The panel model of an install option: it reads and writes the option itself, so the choices
 * made on the panels are the ones installed.
 */
final class InstallOptionModelImpl implements InstallOptionModel {
    /**
     * No state of its own: every call reads or writes this option.
     */
    private final InstallOption installOption;

    InstallOptionModelImpl(final InstallOption installOption) {
        this.installOption = installOption;
    }

    public String getName() {
        return installOption.getName();
    }

    public boolean isSelected() {
        return installOption.isSelected();
    }

    /**
     * Changes the option at once, not when the panel is left.
     */
    public void setSelected(final boolean selected) {
        installOption.setSelected(selected);
    }

    public String getContext() {
        return installOption.getContext();
    }

    public void setContext(final String context) {
        installOption.setContext(context);
    }

    public String getDefaultContext() {
        return installOption.getDefaultContext();
    }
}
