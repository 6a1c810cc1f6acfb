package com.mathworks.install;

/**
 * Small working replacement of the install engine's product: what a product archive or an install
 * record says about one product.
 */
public interface Product {
    int getProductNumber();

    String getName();

    String getVersion();

    String getNameAndVersion();

    boolean isControlling();
}
