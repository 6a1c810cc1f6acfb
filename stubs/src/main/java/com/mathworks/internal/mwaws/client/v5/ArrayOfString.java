package com.mathworks.internal.mwaws.client.v5;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the licence server's list of strings (the controlling products of a request).
 */
public final class ArrayOfString {
    private final List<String> item = new ArrayList<>();

    public void addItem(final String value) {
        item.add(value);
    }
}
