package com.mathworks.internal.dws.client.v3;

/**
 * Stand-in for the download service's list of numbers (a component's sizes on disk).
 */
public final class ArrayOfLong {
    private final long[] item;

    public ArrayOfLong(final long... item) {
        this.item = item;
    }

    public long[] getItem() {
        return item;
    }
}
