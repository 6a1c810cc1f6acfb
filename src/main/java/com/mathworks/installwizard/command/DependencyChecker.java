package com.mathworks.installwizard.command;

import com.mathworks.install.Product;

/**
 * Finds the products that the products to be installed need but that neither the install nor the
 * destination folder provides.
 */
public interface DependencyChecker {
    /**
     * The dependencies met by no satisfier; an empty array when all are met.
     */
    Product[] checkMissingRequiredProducts(Product[] dependencies, Product[] satisfiers);

    /**
     * The missing required products that are controlling products.
     */
    Product[] checkMissingControllingProducts(Product[] dependencies, Product[] satisfiers);
}
