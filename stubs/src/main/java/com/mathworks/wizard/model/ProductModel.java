package com.mathworks.wizard.model;

import java.util.Collection;

/**
 * Stand-in for the wizard framework: the products a product selection panel offers and their
 * selection.
 */
public interface ProductModel<T> {
    Collection<T> getAvailable();

    void toggleSelect(T product);

    void setSelected(T product, boolean selected);

    boolean isAnyControllingProductSelected();

    boolean isAnyDownloadableProductAvailable();

    boolean anySelected();
}
