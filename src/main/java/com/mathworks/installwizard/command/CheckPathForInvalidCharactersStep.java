/*
 * Validates the folder chosen in the wizard before moving forward: the folder is canonicalised and
 * lower-cased, matched against the caller's regular expression, and rejected if its last component
 * is private. On failure an error dialog is shown whose message comes from the given resource key,
 * with the caller's description of invalid characters filled into its placeholder, and the step
 * returns false.
 */
package com.mathworks.installwizard.command;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.instutil.HtmlUtility;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

final class CheckPathForInvalidCharactersStep extends AbstractCommandStep {
    private final ResourceKeys folderInvalidPathResourceKey;
    private final DefaultedModel<String> fDisplayedFolder;
    private WizardUI wizardUI;
    private final String invalidCharsString;
    private final String pattern;

    CheckPathForInvalidCharactersStep(final DefaultedModel<String> displayedFolder, WizardUI wizardUI, String invalidCharsString, String pattern, final ResourceKeys folderInvalidPathResourceKey) {
        fDisplayedFolder = displayedFolder;
        this.wizardUI = wizardUI;
        this.invalidCharsString = invalidCharsString;
        this.pattern = pattern;
        this.folderInvalidPathResourceKey = folderInvalidPathResourceKey;
    }

    boolean forwardVisitStep() {
        final File folderFile = new File(fDisplayedFolder.get());
        String canonicalPathName;
        try {
            canonicalPathName = folderFile.getCanonicalPath().toLowerCase(Locale.getDefault());
        } catch (final IOException ioEx) {
            // If canonicalisation fails, the raw text is checked instead, without lower-casing, so
            // the pattern must accept that form too.
            canonicalPathName = fDisplayedFolder.get();
        }

        final boolean isValid = canonicalPathName != null && validPathChars(canonicalPathName);
        if (!isValid) {
            final String dialogTitle = ResourceKeys.FOLDER_ERROR.getString();
            final String dialogMessage = folderInvalidPathResourceKey.getString();
            final Object[] invalidChars = new Object[] { invalidCharsString };

            final MessageFormat invalidChars_formatter = new MessageFormat(dialogMessage);
            wizardUI.showErrorMessage(dialogTitle,
                    HtmlUtility.htmlize(invalidChars_formatter.format(invalidChars)));
        }
        return isValid;
    }

    private boolean validPathChars(final String canonical) {
        // matches requires the whole path to fit the pattern, not just a part of it.
        if (canonical.matches(pattern)) {
            return !canonical.endsWith(File.separator + "private");
        } else {
            return false;
        }
    }

}
