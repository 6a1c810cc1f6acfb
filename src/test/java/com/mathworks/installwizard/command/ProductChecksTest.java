/*
 * Tests DependencyCheckerImpl's checks for required and controlling products, and
 * CheckOverwritesStep's handling of selected products already installed. Product doubles record
 * each setOverwrite call in a map keyed by product number. An Installer double reports base and
 * kit as selected, extra as only available, and the installed and incompatible products each test
 * passes. The step runs with a Ui double whose yes/no answer decides the overwrites, and the tests
 * check the recorded messages, the step's result and the flags.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.AvailableProduct;
import com.mathworks.install.Installer;
import com.mathworks.install.Product;
import com.mathworks.installwizard.command.CommandDoubles.Ui;
import com.mathworks.installwizard.resources.ResourceKeys;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The product checks: missing required and controlling products, and the overwrite checks of the
 * selected products against the destination folder.
 */
public class ProductChecksTest {
    /**
     * Kept for the whole test method, so a flag set by an earlier check call stays until a later
     * call sets it again.
     */
    private final Map<Integer, Boolean> overwrites = new HashMap<>();
    private final DependencyChecker checker = new DependencyCheckerImpl();
    /**
     * Only base is controlling, and its version "1.10" is the one the version-comparison case
     * below tests.
     */
    private final AvailableProduct base = product(1, "1.10", true);
    private final AvailableProduct kit = product(2, "2.0", false);
    private final AvailableProduct extra = product(3, "1.0", false);
    private final Product[] dependencies = {base, kit};

    @Test
    public void requiredProductIsSatisfiedBySameNumberAtEqualOrNewerVersionAndControllingOnesAreSingledOut() {
        assertArrayEquals(dependencies, checker.checkMissingRequiredProducts(dependencies, new Product[0]));
        // Product 1 at "1.9" does not satisfy "1.10", so versions are compared part by part,
        // because as plain strings "1.9" would sort after "1.10". Product 3 at 2.0 does not stand
        // in for kit, product 2, so both dependencies are still missing.
        assertArrayEquals(dependencies, checker.checkMissingRequiredProducts(dependencies,
                new Product[]{product(1, "1.9", true), product(3, "2.0", false)}));
        // Kit at a newer "2.0.1" and base at the equal "1.10" satisfy both, whatever their order
        // in the array.
        assertArrayEquals(new Product[0], checker.checkMissingRequiredProducts(dependencies,
                new Product[]{product(2, "2.0.1", false), product(1, "1.10", true)}));
        // Of the two dependencies only base is controlling, so only it is reported as missing.
        assertArrayEquals(new Product[]{base}, checker.checkMissingControllingProducts(dependencies, new Product[0]));
        assertArrayEquals(new Product[0], checker.checkMissingControllingProducts(dependencies, new Product[]{base}));
    }

    @Test
    public void installedSelectedProductsAreOverwrittenOnlyWhenTheUserSaysYes() {
        final String question = "getResponseToYesNoQuestion " + ResourceKeys.OVERWRITE_TITLE.getString() + ": ";
        final Ui yes = new Ui(true);
        // With yes, one question lists base and then kit joined through ANOTHER_PRODUCT, and all
        // three products are flagged for overwrite.
        assertTrue(check(yes, null, base, kit));
        assertEquals(singletonList(question + ResourceKeys.OVERWRITE_MESSAGE.getString(base.getNameAndVersion()
                + ResourceKeys.ANOTHER_PRODUCT.getString(kit.getNameAndVersion()))), yes.shown);
        assertEquals(Arrays.asList(true, true, true), overwrites());

        final Ui no = new Ui(false);
        // With no and only base installed, base is flagged false while kit and extra, which are
        // not installed, stay true.
        assertTrue(check(no, null, base));
        assertEquals(singletonList(question + ResourceKeys.OVERWRITE_MESSAGE.getString(base.getNameAndVersion())), no.shown);
        assertEquals(Arrays.asList(false, true, true), overwrites());

        final Ui noneLeft = new Ui(false);
        // Answering no when every selected product is installed leaves nothing to install. The
        // step then fails, and the error is the second message, after the question.
        assertFalse(check(noneLeft, null, base, kit));
        assertEquals("showErrorMessage " + ResourceKeys.OVERWRITE_TITLE_NOPRODUCTS.getString() + ": "
                + ResourceKeys.OVERWRITE_MESSAGE_NOPRODUCTS.getString(), noneLeft.shown.get(1));

        final Ui nothingInstalled = new Ui(false);
        // With nothing installed, no question is asked and every product is flagged true,
        // replacing the false values left by the call before.
        assertTrue(check(nothingInstalled, null));
        assertEquals(emptyList(), nothingInstalled.shown);
        assertEquals(Arrays.asList(true, true, true), overwrites());
    }

    @Test
    public void incompatibleProductsStopTheWizardBeforeAnyQuestion() {
        final Ui ui = new Ui(true);
        // An incompatible product fails the step with its error even though the Ui would answer
        // yes, and no overwrite question follows.
        assertFalse(check(ui, kit, base));
        assertEquals(singletonList("showErrorMessage " + ResourceKeys.OVERWRITE_TITLE_WARNING.getString() + ": "
                + ResourceKeys.OVERWRITE_MESSAGE_INCOMPATIBLE.getString(kit.getNameAndVersion())), ui.shown);
    }

    /**
     * A product whose flag was never set reads as null here.
     */
    private List<Boolean> overwrites() {
        return Arrays.asList(overwrites.get(1), overwrites.get(2), overwrites.get(3));
    }

    /**
     * Runs the step with base and kit selected (extra only available) over a folder that holds the
     * installed products, maybe one for another architecture, and none at a newer version.
     */
    private boolean check(final Ui ui, final AvailableProduct incompatible, final AvailableProduct... installed) {
        // Any Installer method not listed throws with its name, so the test fails if the step
        // calls something else.
        final Installer installer = CommandDoubles.fake(Installer.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getAvailableProducts":
                    return new AvailableProduct[]{base, kit, extra};
                case "getSelectedAvailableProducts":
                    return new AvailableProduct[]{base, kit};
                case "getSelectedProductsAlreadyInstalled":
                    return installed;
                case "getIncompatibleProducts":
                    return incompatible == null ? new AvailableProduct[0] : new AvailableProduct[]{incompatible};
                // No installed product is ever newer, so that branch of the step stays out of
                // these tests.
                case "folderContainsNewerVersion":
                    return false;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
        return new CheckOverwritesStep(installer, CommandDoubles.folder("/folder"), ui.ui).forwardVisitStep();
    }

    /**
     * A product double "Product n" that records its overwrite flag by number.
     */
    private AvailableProduct product(final int number, final String version, final boolean controlling) {
        // equals compares by identity, so a double equals only itself. Every unlisted method, such
        // as getNameAndVersion, answers "Product n version", for example "Product 1 1.10".
        return CommandDoubles.fake(AvailableProduct.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getProductNumber":
                    return number;
                case "getVersion":
                    return version;
                case "isControlling":
                    return controlling;
                case "setOverwrite":
                    overwrites.put(number, (Boolean) args[0]);
                    return null;
                case "equals":
                    return proxy == args[0];
                default:
                    return "Product " + number + " " + version;
            }
        });
    }
}
