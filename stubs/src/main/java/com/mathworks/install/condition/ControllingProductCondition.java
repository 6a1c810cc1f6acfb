package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * Small working replacement of the install engine's condition that a controlling product is among
 * the products.
 */
public final class ControllingProductCondition implements Condition {

    @Override
    public boolean isSatisfied(final String arch, final Collection<Product> products) {
        for (final Product product : products) {
            if (product.isControlling()) {
                return true;
            }
        }
        return false;
    }
}
