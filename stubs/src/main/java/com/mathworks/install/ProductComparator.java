package com.mathworks.install;

import com.mathworks.instutil.VersionUtils;

import java.util.Comparator;

/**
 * Small working replacement of the install engine's product order: by name ignoring case, then by
 * product number, then the newest version first, so that of several versions of one product the
 * latest comes first.
 */
public final class ProductComparator implements Comparator<Product> {

    @Override
    public int compare(final Product first, final Product second) {
        int result = first.getName().compareToIgnoreCase(second.getName());
        if (result == 0) {
            result = Integer.compare(first.getProductNumber(), second.getProductNumber());
        }
        if (result == 0) {
            result = VersionUtils.compareVersionNumbers(second.getVersion(), first.getVersion());
        }
        return result;
    }
}
