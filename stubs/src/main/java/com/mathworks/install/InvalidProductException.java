package com.mathworks.install;

import java.util.Collection;

/**
 * Small working replacement of the install engine's error for archives that could not be added:
 * unreadable archives and expected products that were not found.
 */
public class InvalidProductException extends Exception {
    private final String namesOfInvalidProducts;

    public InvalidProductException(final Collection<String> namesOfInvalidProducts) {
        this(String.join(", ", namesOfInvalidProducts));
    }

    private InvalidProductException(final String namesOfInvalidProducts) {
        super(namesOfInvalidProducts);
        this.namesOfInvalidProducts = namesOfInvalidProducts;
    }

    /**
     * The names, separated by commas.
     */
    public String getNamesOfInvalidProducts() {
        return namesOfInvalidProducts;
    }
}
