/*
 * Selection model over the installer's available products, where several entries can share a
 * product number. The "latest" set is the first entry for each product number, in the order the
 * installer returns them. The "local" set is the entries whose download size is zero. Every
 * selection change updates the products in place and then calls each registered observer's
 * update().
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.Installer;
import com.mathworks.installwizard.command.DownloadManager;
import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.model.ProductModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

final class AvailableProductModel implements ProductModel<AvailableProduct> {

    private final Installer install;
    private final DownloadManager downloadManager;

    /**
     * Notified in registration order after each selection change.
     */
    private final Collection<WizardObserver> observers = new ArrayList<>();

    AvailableProductModel(final Installer install,
                          final DownloadManager downloadManager) {
        this.install = install;
        this.downloadManager = downloadManager;
    }

    @Override
    public Collection<AvailableProduct> getAvailable() {
        return Arrays.asList(install.getAvailableProducts());
    }

    public void toggleSelectAll() {
        // If every latest entry is selected, all are cleared. Otherwise the selection becomes
        // exactly the latest entries, and any other entry is deselected.
        if (allLatestSelected()) {
            unselectAll();
        } else {
            setAllLatestSelected();
        }
        notifyObservers();
    }

    @Override
    public void toggleSelect(AvailableProduct product) {
        // setSelected already notifies, so observers receive update() twice for each toggle.
        setSelected(product, !product.isSelected());
        notifyObservers();
    }

    @Override
    public boolean isAnyControllingProductSelected() {
        return install.isAnyControllingProductSelected();
    }

    @Override
    public boolean isAnyDownloadableProductAvailable() {
        for (AvailableProduct product : install.getAvailableProducts()) {
            if (downloadManager.getDownloadSize(product) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSelected(AvailableProduct product, boolean isSelected) {
        // Deselecting touches only this entry. Selecting clears the other entries with the same
        // product number: with two entries for number 7, selecting the second deselects the first.
        if (!isSelected) {
            product.setSelected(false);
        } else {
            for (AvailableProduct availableProduct : install.getAvailableProducts()) {
                if (availableProduct.getProductNumber() == product.getProductNumber()) {
                    availableProduct.setSelected(availableProduct.equals(product));
                }
            }
        }
        notifyObservers();
    }

    public void selectAllLatest() {
        setAllLatestSelected();
        notifyObservers();
    }

    public void selectAllLocal() {
        unselectAll();
        // Selects the first local entry for each product number, after clearing every selection.
        for (AvailableProduct product : getLatestLocalAvailableProducts()) {
            product.setSelected(true);
        }
        notifyObservers();
    }

    private AvailableProduct[] getLatestLocalAvailableProducts() {
        return getLatestProducts(getLocalAvailableProducts());
    }

    private void notifyObservers() {
        for (WizardObserver observer : observers) {
            observer.update();
        }
    }

    public void addObserver(WizardObserver observer) {
        observers.add(observer);
    }

    public boolean multipleProductVersionsAvailable() {
        // True when a product number appears more than once, for example five entries that cover
        // four numbers.
        return getLatestAvailableProducts().length != getAvailable().size();
    }

    public boolean isAnyLocalProductAvailable() {
        return getLocalAvailableProducts().length > 0;
    }

    private AvailableProduct[] getLocalAvailableProducts() {
        final Collection<AvailableProduct> products = new ArrayList<>();
        for (AvailableProduct product : install.getAvailableProducts()) {
            // Only an exact download size of 0 counts as local.
            if (downloadManager.getDownloadSize(product) == 0) {
                products.add(product);
            }
        }
        return products.toArray(new AvailableProduct[products.size()]);
    }

    public boolean anySelected() {
        for (AvailableProduct product : install.getAvailableProducts()) {
            if (product.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public boolean allLatestSelected() {
        // Returns true when there are no products.
        for (AvailableProduct product : getLatestAvailableProducts()) {
            if (!product.isSelected()) {
                return false;
            }
        }
        return true;
    }

    private void setAllLatestSelected() {
        unselectAll();
        for (AvailableProduct product : getLatestAvailableProducts()) {
            product.setSelected(true);
        }
    }

    private AvailableProduct[] getLatestAvailableProducts() {
        return getLatestProducts(install.getAvailableProducts());
    }

    private static AvailableProduct[] getLatestProducts(AvailableProduct[] availableProducts) {
        // LinkedHashMap keeps first-seen order, so [A#1, B#2, C#1] yields [A, B] and the later C
        // is dropped.
        final Map<Integer, AvailableProduct> productByNumber = new LinkedHashMap<>();
        for (AvailableProduct p : availableProducts) {
            if (!productByNumber.containsKey(p.getProductNumber())) {
                productByNumber.put(p.getProductNumber(), p);
            }
        }
        final Collection<AvailableProduct> uniqueProducts = productByNumber.values();
        return uniqueProducts.toArray(new AvailableProduct[uniqueProducts.size()]);
    }

    private void unselectAll() {
        for (AvailableProduct product : install.getAvailableProducts()) {
            product.setSelected(false);
        }
    }

}
