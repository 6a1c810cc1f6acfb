package com.mathworks.install;

/**
 * Small working replacement of the install engine's offered product: a product that can be chosen
 * for installing (in the uninstaller: for removing). It starts selected and allowed to overwrite.
 */
public interface AvailableProduct extends Product {
    boolean isSelected();

    void setSelected(boolean selected);

    void setOverwrite(boolean overwrite);

    /**
     * True when the product is selected and allowed to overwrite.
     */
    boolean canInstall();

    String getArchitecture();
}
