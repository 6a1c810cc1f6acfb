package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.Installer;
import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.WizardUI;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Checks the selected products against what the destination folder already holds: products
 * installed there for another architecture stop the wizard, a newer version there is warned about,
 * and the user decides whether the products already there are installed again (if none is left to
 * install, the wizard goes back).
 */
final class CheckOverwritesStep extends CheckIfOverwriteImpossibleStep {
    /**
     * More products than this are cut off with the "and others" wording.
     */
    private static final int PRODUCT_LIMIT = 5;

    CheckOverwritesStep(final Installer installer,
                        final DefaultedModel<String> folderModel,
                        final WizardUI wizardUI) {
        super(installer, folderModel, wizardUI);
    }

    @Override
    boolean forwardVisitStep() {
        final File folder = new File(folderModel.get());
        final AvailableProduct[] incompatibleProducts = installer.getIncompatibleProducts(folder);
        // Checked first, so the user is asked nothing about a folder the products cannot go into.
        if (incompatibleProducts.length > 0) {
            wizardUI.showErrorMessage(ResourceKeys.OVERWRITE_TITLE_WARNING.getString(),
                                      ResourceKeys.OVERWRITE_MESSAGE_INCOMPATIBLE.getString(buildProductList(Arrays.asList(incompatibleProducts))));
            return false;
        }

        final List<AvailableProduct> installedProducts = Arrays.asList(installer.getSelectedProductsAlreadyInstalled(folder));
        for (final AvailableProduct product : installedProducts) {
            // A single declined warning stops the whole step; the remaining products are not
            // checked.
            if (installer.folderContainsNewerVersion(product, folder) &&
                    !wizardUI.showWarningMessage(ResourceKeys.OVERWRITE_TITLE_WARNING.getString(),
                                                 ResourceKeys.OVERWRITE_MESSAGE_VERSION.getString(product.getNameAndVersion()))) {
                return false;
            }
        }

        // When nothing is installed there, no question is asked and buildProductList never gets an
        // empty list.
        final boolean overwrite = installedProducts.isEmpty() ||
                wizardUI.getResponseToYesNoQuestion(ResourceKeys.OVERWRITE_TITLE.getString(),
                                                    ResourceKeys.OVERWRITE_MESSAGE.getString(buildProductList(installedProducts)),
                                                    MessageType.QUESTION);
        // Every product is set again, so an answer given for another folder does not linger.
        for (final AvailableProduct product : installer.getAvailableProducts()) {
            // Products not yet in the folder are always written; those already there only if the
            // user said yes.
            product.setOverwrite(overwrite || !installedProducts.contains(product));
        }
        // The user said no and every selected product is already there, so nothing is left to
        // install.
        if (!overwrite && installedProducts.size() == installer.getSelectedAvailableProducts().length) {
            wizardUI.showErrorMessage(ResourceKeys.OVERWRITE_TITLE_NOPRODUCTS.getString(),
                                      ResourceKeys.OVERWRITE_MESSAGE_NOPRODUCTS.getString());
            return false;
        }
        return true;
    }

    /**
     * The names joined by the resources' separator, for example "A, B, C", and past the limit
     * followed by the resources' "and others".
     */
    private static String buildProductList(final List<AvailableProduct> products) {
        // Needs at least one product. With seven products, the first five names are listed and
        // then "and others".
        final StringBuilder list = new StringBuilder(products.get(0).getNameAndVersion());
        for (int i = 1; i < products.size() && i < PRODUCT_LIMIT; i++) {
            list.append(ResourceKeys.ANOTHER_PRODUCT.getString(products.get(i).getNameAndVersion()));
        }
        if (products.size() > PRODUCT_LIMIT) {
            list.append(ResourceKeys.OVER_PRODUCT_LIMIT.getString());
        }
        return list.toString();
    }
}
