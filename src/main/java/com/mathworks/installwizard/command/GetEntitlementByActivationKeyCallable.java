/*
 * Fetches a single entitlement from the activation web service by activation key and stores it in
 * a shared model. doCall reads the token and key models at call time. It normalizes the key
 * through the scrubber and sends it with the fixed controlling-product list. apply then copies a
 * single matching entitlement into the entitlement model, and getResult hands the response's
 * result code to the base class. The token and key models are read only inside doCall, so they
 * must be filled before the call runs, not before construction.
 */
package com.mathworks.installwizard.command;

import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.internal.mwaws.client.v5.ArrayOfString;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.internal.mwaws.client.v5.MWAGetEntitlementsResponse;
import com.mathworks.mlwebservices.ActivationKeyScrubber;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;

final class GetEntitlementByActivationKeyCallable extends AbstractGetEntitlementsCallable
{
    private final Model<String> token;
    private final Model<String> activationKey;
    private final Model<MWAEntitlement> entitlement;
    private final ActivationService activationService;
    private final ArrayOfString controllingProducts;
    /**
     * Unlike the other fields this one is not final, though nothing in this class reassigns it
     * after the constructor.
     */
    private ActivationKeyScrubber activationKeyScrubber;

    GetEntitlementByActivationKeyCallable(WizardUI wizardUI,
                                          ExceptionHandler exceptionHandler,
                                          String clientString,
                                          ActivationService activationService,
                                          Model<String> token,
                                          ArrayOfString controllingProducts,
                                          Model<String> activationKey,
                                          Model<MWAEntitlement> entitlement,
                                          ActivationKeyScrubber activationKeyScrubber)
    {
        super(wizardUI, exceptionHandler, clientString);
        this.token = token;
        this.activationKey = activationKey;
        this.entitlement = entitlement;
        this.activationService = activationService;
        this.controllingProducts = controllingProducts;
        this.activationKeyScrubber = activationKeyScrubber;
    }

    @Override
    protected MWAGetEntitlementsResponse doCall(String appName, String version, String os) throws RemoteException
    {
        // The raw key is reformatted before sending, so the service receives the scrubber's form
        // of the key rather than the exact text held in the model.
        String formattedActivationKey = activationKeyScrubber.formatActivationKey(activationKey.get());
        return this.activationService.getEntitlementByControllingProductAndActivationKey(
                this.token.get(),
                this.controllingProducts,
                formattedActivationKey,
                os, appName, version);
    }

    @Override
    protected void apply(MWAGetEntitlementsResponse response)
    {
        final MWAEntitlement[] entitlements = response.getEntitlements().getEntitlement();
        // The model is set only when there is exactly one non-null entitlement; a null or empty
        // array, two or more entries, or a single null entry all leave the previous value in
        // place.
        if (entitlements != null && entitlements.length == 1 && entitlements[0] != null)
        {
            entitlement.set(entitlements[0]);
        }
    }

    @Override
    protected int getResult(final MWAGetEntitlementsResponse response)
    {
        return response.getResult();
    }
}
