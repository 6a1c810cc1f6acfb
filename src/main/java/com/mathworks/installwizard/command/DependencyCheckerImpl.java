/*
 * Checks each dependency against the satisfiers by linear search, so the work grows with the
 * product of the two array lengths. The controlling-product check reuses the required-product
 * check and filters its result.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.Product;
import com.mathworks.instutil.VersionUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A dependency is satisfied by a product of the same product number at an equal or newer version.
 */
public final class DependencyCheckerImpl implements DependencyChecker {

    public Product[] checkMissingRequiredProducts(final Product[] dependencies, final Product[] satisfiers) {
        final Collection<Product> missingProducts = new ArrayList<Product>();
        for (final Product dependency : dependencies) {
            if (!isSatisfied(dependency, satisfiers)) {
                // Kept in the order of the dependencies array; a dependency listed twice and not
                // met appears twice.
                missingProducts.add(dependency);
            }
        }
        return missingProducts.toArray(new Product[missingProducts.size()]);
    }

    public Product[] checkMissingControllingProducts(final Product[] dependencies, final Product[] satisfiers) {
        final Collection<Product> missingControllingProducts = new ArrayList<Product>();
        for (final Product missingProduct : checkMissingRequiredProducts(dependencies, satisfiers)) {
            if (missingProduct.isControlling()) {
                missingControllingProducts.add(missingProduct);
            }
        }
        // Empty, never null, when nothing is missing or no missing product is controlling.
        return missingControllingProducts.toArray(new Product[missingControllingProducts.size()]);
    }

    private static boolean isSatisfied(final Product dependency, final Product[] satisfiers) {
        for (final Product satisfier : satisfiers) {
            // Example: a dependency with number 5 at version 2.1 is met by a satisfier 5 at 2.1 or
            // 3.0, but not by 5 at 2.0, or by 6 at any version.
            if (satisfier.getProductNumber() == dependency.getProductNumber() &&
                    VersionUtils.compareVersionNumbers(satisfier.getVersion(), dependency.getVersion()) >= 0) {
                return true;
            }
        }
        // With an empty satisfiers array, every dependency is reported as missing.
        return false;
    }
}
