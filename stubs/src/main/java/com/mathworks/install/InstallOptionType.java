package com.mathworks.install;

/**
 * Small working replacement of the install engine's kinds of install and uninstall options.
 */
public enum InstallOptionType {
    CLIENT_LICENSE_FILE,
    SERVER_LICENSE_FILE,
    SERVER_AND_CLIENT_LICENSE_FILE,
    DELETE_PREFERENCES,
    CUSTOM,
    DESKTOP_SHORTCUT,
    LICENSE_SERVICE,
    START_MENU_SHORTCUT,
    FILE_ASSOCIATION,
    SYMBOLIC_LINK
}
