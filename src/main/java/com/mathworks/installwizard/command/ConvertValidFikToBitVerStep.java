/*
 * Maps each updatable product number of the validated key to one download-service entry, in the
 * same order, and stores the array in the model that the update check reads.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.InstallerBuilder;
import com.mathworks.install.ValidatedFik;
import com.mathworks.internal.dws.client.v3.BitVer;
import com.mathworks.wizard.model.Model;

/**
 * Turns the validated key's list of updatable products into the download service's product
 * entries.
 */
final class ConvertValidFikToBitVerStep extends AbstractCommandStep
{
    private final Model<ValidatedFik> validFik;
    private final Model<BitVer[]> bitVers;

    ConvertValidFikToBitVerStep(final InstallerBuilder installerBuilder,
                                final Model<ValidatedFik> validFik,
                                final Model<BitVer[]> bitVers)
    {
        this.validFik = validFik;
        this.bitVers = bitVers;
    }

    boolean forwardVisitStep()
    {
        // The key must already be validated: the model's value is used here with no null check.
        final Integer[] updatableProducts = validFik.get().getUpdatableProducts();
        final BitVer[] converted = new BitVer[updatableProducts.length];
        for (int i = 0; i < updatableProducts.length; i++) {
            // One entry per product number, index for index. Three numbers give three entries, and
            // an empty list gives an empty array.
            converted[i] = new BitVer(updatableProducts[i]);
        }
        bitVers.set(converted);
        // There is no failing case, so the wizard always goes forward.
        return true;
    }
}
