package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for the download service's list of strings (ids of components or relationships).
 */
public final class ArrayOfString {
    private final String[] item;

    public ArrayOfString(final String... item) {
        this.item = item;
    }

    public String[] getItem() {
        return item;
    }
}
