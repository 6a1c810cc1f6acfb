package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for the download service's product entry of a key: one product number that the
 * validated key may get updates for.
 */
public final class BitVer {
    private final int productNumber;

    public BitVer(final int productNumber) {
        this.productNumber = productNumber;
    }

    public int getProductNumber() {
        return productNumber;
    }
}
