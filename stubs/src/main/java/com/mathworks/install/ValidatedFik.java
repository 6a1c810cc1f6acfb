package com.mathworks.install;

/**
 * Small working replacement of the install engine's validated File Installation Key. The engine
 * never makes one ({@link InstallerBuilder#validateFik} refuses every key); only a test's own call
 * of the constructor does.
 */
public final class ValidatedFik {
    private final String key;
    private final boolean canActivate;
    private final Integer[] updatableProducts;

    public ValidatedFik(final String key, final boolean canActivate, final Integer... updatableProducts) {
        this.key = key;
        this.canActivate = canActivate;
        this.updatableProducts = updatableProducts;
    }

    public String get() {
        return key;
    }

    public boolean canActivate() {
        return canActivate;
    }

    public Integer[] getUpdatableProducts() {
        return updatableProducts;
    }
}
