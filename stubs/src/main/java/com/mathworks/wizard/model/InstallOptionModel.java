package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: an install option as an option panel shows it: selected or
 * not, and its context (for example a path).
 */
public interface InstallOptionModel {
    String getName();

    boolean isSelected();

    void setSelected(boolean selected);

    String getContext();

    void setContext(String context);

    String getDefaultContext();
}
