package com.mathworks.wizard.ui;

/**
 * Stand-in for the wizard framework: the messages and questions the wizard puts to the user.
 */
public interface WizardUI {
    void showErrorMessage(String title, String message);

    /**
     * True when the user chooses to continue.
     */
    boolean showWarningMessage(String title, String message);

    void showInformationMessage(String title, String message);

    boolean getResponseToYesNoQuestion(String title, String message, MessageType type);

    Response getResponseToQuestion(String title, String message, MessageType type, OptionType options);

    void closeAndDispose();
}
