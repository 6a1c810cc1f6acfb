package com.mathworks.install.resources;

import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.ResourceRetrieverImpl;

/**
 * Small working replacement of the install engine's resource keys: the texts of the bundle
 * com/mathworks/install/resources/RES_Install.properties, filled with MessageFormat.
 */
public enum InstallResourceKeys {
    ACTIVATE_MATLAB("activate.matlab"),
    DEACTIVATE_MATLAB("deactivate.matlab"),
    DOT_NET_BUILDER_ERROR_MESSAGE("dotnetbuilder.error"),
    MATLAB_SHORTCUT("shortcut.matlab"),
    MATLAB_UNINSTALL_PROGRAMS_ENTRY("uninstallentry.matlab"),
    FIK_REFUSED("fik.refused"),
    UNREADABLE_ARCHIVES("archives.unreadable"),
    NO_INSTALLED_PRODUCTS("folder.noproducts"),
    UNREADABLE_RECORD("folder.unreadablerecord"),
    INCOMPATIBLE_PRODUCTS("folder.incompatible"),
    UNKNOWN_PRODUCT("product.unknown"),
    OPTION_DESKTOP_SHORTCUT("option.desktopshortcut"),
    OPTION_START_MENU_SHORTCUT("option.startmenushortcut"),
    OPTION_FILE_ASSOCIATION("option.fileassociation"),
    OPTION_SYMBOLIC_LINK("option.symboliclink"),
    OPTION_LICENSE_FILE("option.licensefile"),
    OPTION_LICENSE_SERVICE("option.licenseservice"),
    OPTION_DELETE_PREFERENCES("option.deletepreferences"),
    LICENSE_MANAGER_SERVICE("service.licensemanager");

    private static final ResourceRetriever RETRIEVER =
            new ResourceRetrieverImpl("com.mathworks.install.resources.RES_Install");

    private final String key;

    InstallResourceKeys(final String key) {
        this.key = key;
    }

    public String getString(final Object... arguments) {
        return RETRIEVER.getResource(key, arguments);
    }
}
