package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * Small working replacement of the install engine's condition on the arch string and the products
 * being installed.
 */
public interface Condition {
    boolean isSatisfied(String arch, Collection<Product> products);
}
