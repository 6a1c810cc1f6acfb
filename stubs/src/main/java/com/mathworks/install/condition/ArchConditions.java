package com.mathworks.install.condition;

import com.mathworks.install.Product;
import com.mathworks.instutil.Arch;

import java.util.Collection;

/**
 * Small working replacement of the install engine's arch conditions: satisfied when the arch string
 * is one of the condition's archs, whatever the products.
 */
public enum ArchConditions implements Condition {
    WINDOWS(Arch.WIN32, Arch.WIN64),
    WIN32(Arch.WIN32),
    WIN64(Arch.WIN64);

    private final Arch[] archs;

    ArchConditions(final Arch... archs) {
        this.archs = archs;
    }

    @Override
    public boolean isSatisfied(final String arch, final Collection<Product> products) {
        for (final Arch candidate : archs) {
            if (candidate.getString().equalsIgnoreCase(arch)) {
                return true;
            }
        }
        return false;
    }
}
