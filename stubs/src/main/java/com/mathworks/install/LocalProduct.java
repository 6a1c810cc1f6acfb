package com.mathworks.install;

import com.mathworks.instutil.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Small working replacement of the install engine's product: a product read from archives (its
 * components, for installing) or from an install record (its installed files, for uninstalling).
 * It starts selected and allowed to overwrite.
 */
final class LocalProduct implements AvailableProduct {
    private final int number;
    private final String name;
    private final String version;
    private final boolean controlling;
    private final Set<Integer> requiredProducts;
    private final String architecture;
    private final List<ProductArchive> components = new ArrayList<>();
    private final Set<String> files = new LinkedHashSet<>();
    private volatile boolean selected = true;
    private volatile boolean overwrite = true;

    LocalProduct(final int number, final String name, final String version, final boolean controlling,
                 final Set<Integer> requiredProducts, final String architecture) {
        this.number = number;
        this.name = name;
        this.version = version;
        this.controlling = controlling;
        this.requiredProducts = Collections.unmodifiableSet(requiredProducts);
        this.architecture = architecture;
    }

    LocalProduct(final ProductArchive archive, final String architecture) {
        this(archive.getNumber(), archive.getName(), archive.getVersion(), archive.isControlling(),
                archive.getRequiredProducts(), architecture);
        components.add(archive);
    }

    /**
     * Parses comma-separated product numbers; blank text gives none.
     */
    static Set<Integer> parseNumbers(final String text) {
        final Set<Integer> numbers = new LinkedHashSet<>();
        for (final String item : text.split(",")) {
            if (!item.trim().isEmpty()) {
                numbers.add(Integer.parseInt(item.trim()));
            }
        }
        return numbers;
    }

    @Override
    public int getProductNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getNameAndVersion() {
        return name + ' ' + version;
    }

    @Override
    public boolean isControlling() {
        return controlling;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setOverwrite(final boolean overwrite) {
        this.overwrite = overwrite;
    }

    @Override
    public boolean canInstall() {
        return selected && overwrite;
    }

    @Override
    public String getArchitecture() {
        return architecture;
    }

    Set<Integer> getRequiredProducts() {
        return requiredProducts;
    }

    boolean isSameProduct(final Product product) {
        return number == product.getProductNumber()
                && VersionUtils.compareVersionNumbers(version, product.getVersion()) == 0;
    }

    List<ProductArchive> getComponents() {
        return components;
    }

    /**
     * Adds the product to the list, or its components that are new to the same product in the list.
     */
    static void addTo(final List<LocalProduct> products, final LocalProduct product) {
        for (final LocalProduct known : products) {
            if (known.isSameProduct(product)) {
                for (final ProductArchive archive : product.components) {
                    if (known.components.stream().noneMatch(component ->
                            component.getFile().getAbsoluteFile().equals(archive.getFile().getAbsoluteFile()))) {
                        known.components.add(archive);
                    }
                }
                return;
            }
        }
        products.add(product);
    }

    /**
     * The bytes of the files of all components.
     */
    long getByteSize() {
        return components.stream().mapToLong(ProductArchive::getByteSize).sum();
    }

    /**
     * The installed files, relative to the installation folder with / separators (live set).
     */
    Set<String> getFiles() {
        return files;
    }
}
