package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.Machine;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.ui.WizardUI;

/**
 * On a Mac the license server is tied to the machine's Ethernet address: when the license server
 * is selected on a machine without one, the user is warned and may go back.
 */
final class ValidateLicenseServerSelectionMac extends AbstractCommandStep {
    private final InstallOptionModel licenseServerOption;
    private final Machine machine;
    private final WizardUI wizardUI;

    ValidateLicenseServerSelectionMac(final InstallOptionModel licenseServerOption,
                                      final Machine machine,
                                      final WizardUI wizardUI) {
        this.licenseServerOption = licenseServerOption;
        this.machine = machine;
        this.wizardUI = wizardUI;
    }

    /**
     * Checked only when the license server option is selected. The warning's answer becomes the
     * step's result.
     */
    boolean forwardVisitStep() {
        if (licenseServerOption.isSelected() && !hasEthernetAddress()) {
            return wizardUI.showWarningMessage(ResourceKeys.ERROR_HOSTID_TITLE.getString(),
                                               ResourceKeys.WARNING_HOSTID_MISSING.getString());
        }
        return true;
    }

    /**
     * The addresses come as one space separated string that may hold quotes.
     */
    private boolean hasEthernetAddress() {
        final String addresses = machine.getEthernetAddress();
        // Null, an empty string, or only quotes and blanks all count as no address. For example
        // "\" \"" becomes " ", which trims to empty.
        return addresses != null && !addresses.replaceAll("\"", "").trim().isEmpty();
    }
}
