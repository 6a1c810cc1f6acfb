package com.mathworks.install.condition;

import com.mathworks.install.Product;

import java.util.Collection;

/**
 * Small working replacement of the install engine's product conditions: satisfied when a product
 * with the condition's number is among the products. The numbers are those the configuration names
 * and MATLAB 1; those from 1001 on are this replacement's own.
 */
public enum ProductConditions implements Condition {
    MATLAB(1),
    LICENSE_MANAGER(0),
    MATLAB_COMPILER(28),
    XPC_TARGET(56),
    EXCEL_BUILDER(67),
    MATLAB_DISTRIBUTED_COMPUTING_ENGINE(94),
    DOT_NET_BUILDER(106),
    SIMULINK_VERIFICATION_AND_VALIDATION(1001),
    GAUGES_BLOCKSET(1002),
    DISTRIBUTED_COMPUTING_TOOLBOX(1003),
    DATA_ACQUISITION_TOOLBOX(1004);

    private final int productNumber;

    ProductConditions(final int productNumber) {
        this.productNumber = productNumber;
    }

    @Override
    public boolean isSatisfied(final String arch, final Collection<Product> products) {
        for (final Product product : products) {
            if (product.getProductNumber() == productNumber) {
                return true;
            }
        }
        return false;
    }
}
