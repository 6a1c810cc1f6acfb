package com.mathworks.installwizard;

/**
 * Known keys for install wizard properties.
 */
public enum InstallWizardPropertyKey {

    /**
     * Destination folder.
     */
    DESTINATION("destinationFolder"),

    /**
     * File installation key.
     */
    FILE_INSTALLATION_KEY("fileInstallationKey"),

    /**
     * Accept the license agreement.
     */
    LICENSE("agreeToLicense"),

    /**
     * Create desktop shortcut.
     */
    DESKTOP_SHORTCUT("desktopShortcut"),

    /**
     * Create start menu shortcut.
     */
    START_MENU_SHORTCUT("startMenuShortcut"),

    /**
     * Output an install report.
     */
    COMPONENTDUPES("componentDupes"),

    /**
     * Lmgr Files.
     */
    LMGR_FILES("lmgrFiles"),

    /**
    * Lmgr Service.
     */
    LMGR_SERVICE("lmgrService"),

    /**
     * Prefs.
     */
    PREFS("prefs"),
    
    /**
     * Set file associations.
     */
    SET_FILE_ASSOCIATIONS("setFileAssoc");
  
    private final String val;

    /**
     * The string value is the name used in the install properties.
     */
    InstallWizardPropertyKey(final String val) {
        this.val = val;
    }

    /**
     * Retrieve the string represented by this key.
     * @return the string representation.
     */
    public String get() {
        return val;
    }
}
