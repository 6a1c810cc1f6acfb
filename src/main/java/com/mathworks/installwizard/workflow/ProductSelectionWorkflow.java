/*
 * Branch for a custom install. The product selection panel works on a product model and a table
 * format built over that same model. Three checks follow against the folder model: overwrites,
 * product dependencies and controlling products. The branch key joins the folder with each
 * available product's name, version and selected flag. The custom options branch gets the
 * installer, the folder as a File, the context, the key, the install options for the current
 * selection and the download manager.
 */
package com.mathworks.installwizard.workflow;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.ProductModel;
import com.mathworks.wizard.model.ProductTableFormat;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

/**
 * Custom install branch: the user selects the products, the selection is checked against the
 * folder (overwrites, required and controlling products), then the custom options follow.
 */
final class ProductSelectionWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final DownloadManager downloadManager;
    private final Installer installer;
    private final ValidatedFik validatedFik;
    private final InstallWizardContext context;
    /**
     * Shared with the typical path's checks. evaluateWorkflow and createNewBranch both read the
     * folder as it stands at that moment.
     */
    private final DefaultedModel<String> folderModel;
    private final FileSystem fileSystem;
    private final ProductModel<AvailableProduct> productModel;
    private final ProductTableFormat<AvailableProduct> productTableFormat;

    ProductSelectionWorkflow(final InstallModelFactory modelFactory,
                             final InstallCommandStepFactory commandStepFactory,
                             final InstallWorkflowFactory workflowFactory,
                             final Properties properties,
                             final DownloadManager downloadManager,
                             final Installer installer,
                             final ValidatedFik validatedFik,
                             final InstallWizardContext context,
                             final DefaultedModel<String> folderModel,
                             final FileSystem fileSystem) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.downloadManager = downloadManager;
        this.installer = installer;
        this.validatedFik = validatedFik;
        this.context = context;
        this.folderModel = folderModel;
        this.fileSystem = fileSystem;
        // The product model applies the product.* properties to the selection.
        this.productModel = modelFactory.createProductModel(installer, downloadManager);
        // The table format is built on the same product model as the panel, so the table shows
        // that model's selection.
        this.productTableFormat = modelFactory.createProductTableFormat(productModel, downloadManager);
    }

    @Override
    protected void construct(final PanelStepBuilder panelStepBuilder, final InstallCommandStepFactory commandStepFactory) {
        addStep(panelStepBuilder.buildProductSelectionStep(productModel, productTableFormat, fileSystem));
        // As on the typical path, once the products to install are known.
        addStep(commandStepFactory.createCheckOverwritesStep(folderModel, installer));
        // Both product checks get the installer, the folder and the download manager. So they work
        // on the selection that the panel left in the installer.
        addStep(commandStepFactory.createCheckProductDependenciesStep(installer, folderModel, downloadManager));
        addStep(commandStepFactory.createCheckControllingProductsStep(installer, folderModel, downloadManager));
    }

    /**
     * The folder, then each product's name and selection, so another selection gives a new branch
     * with the options of that selection.
     */
    @Override
    protected String evaluateWorkflow(final InstallWizardProperties installWizardProperties) {
        // Example: with folder F and products A (selected) and B (not selected), the key is
        // "FAtrueBfalse". A change of folder or of any flag changes the string.
        final StringBuilder result = new StringBuilder(folderModel.get());
        // Every available product is walked, not only the selected ones. So deselecting a product
        // changes the key just as selecting one does.
        for (final AvailableProduct product : installer.getAvailableProducts()) {
            result.append(product.getNameAndVersion()).append(product.isSelected());
        }
        return result.toString();
    }

    @Override
    protected Workflow createNewBranch(final InstallWorkflowFactory installWorkflowFactory, final Properties properties) {
        // The install options are asked for when the branch is made, so they match the selection
        // that the key recorded.
        return installWorkflowFactory.createCustomOptionsWorkflow(installer, new File(folderModel.get()), context, properties,
                                                                  validatedFik, installer.getInstallOptionsForCurrentProductSelection(),
                                                                  downloadManager);
    }
}
