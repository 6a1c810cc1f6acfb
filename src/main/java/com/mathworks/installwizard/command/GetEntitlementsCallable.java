/*
 * Gives the base class the entitlement request and the action taken on success. The request uses
 * the session token from its model and the fixed controlling-product list, and success replaces
 * the entitlement model's value. The base class supplies the release and operating system and
 * deals with failures, so this class only ever sees a successful answer.
 */
package com.mathworks.installwizard.command;

import com.mathworks.internal.mwaws.client.v5.ActivationService;
import com.mathworks.internal.mwaws.client.v5.ArrayOfString;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.internal.mwaws.client.v5.MWAGetEntitlementsResponse;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.WizardUI;

import java.rmi.RemoteException;

/**
 * Fetches the entitlements of the signed-in account for the controlling products and stores them
 * in the entitlement model; an answer without any stores an empty array.
 */
final class GetEntitlementsCallable extends AbstractGetEntitlementsCallable
{
    /**
     * One shared empty array, so readers of the model get an empty array instead of null when
     * there are no entitlements.
     */
    private static final MWAEntitlement[] EMPTY_ENTITLEMENT_ARRAY = new MWAEntitlement[0];

    /**
     * Read on each request, not at construction, so a token set after this object is built is
     * used.
     */
    private final Model<String> token;
    private final ActivationService activationService;
    private final ArrayOfString controllingProducts;
    private final Model<MWAEntitlement[]> entitlements;

    GetEntitlementsCallable(final WizardUI wizardUI,
                            final ExceptionHandler exceptionHandler,
                            final String clientString,
                            final Model<String> token,
                            final ActivationService activationService,
                            final ArrayOfString controllingProducts,
                            final Model<MWAEntitlement[]> entitlements)
    {
        super(wizardUI, exceptionHandler, clientString);
        this.token = token;
        this.activationService = activationService;
        this.controllingProducts = controllingProducts;
        this.entitlements = entitlements;
    }

    @Override
    protected MWAGetEntitlementsResponse doCall(final String appName, final String version, final String os) throws RemoteException
    {
        // The base class passes app name, version and os in that order; here they are reordered to
        // fit the service call, with os before the app name.
        return activationService.getEntitlementsByControllingProduct(token.get(), controllingProducts, os, appName, version);
    }

    @Override
    protected void apply(final MWAGetEntitlementsResponse response)
    {
        // The wrapper from getEntitlements is used directly, so a successful answer must include
        // it; only the inner array may be null.
        final MWAEntitlement[] found = response.getEntitlements().getEntitlement();
        // Set on every success, so entitlements from an earlier request are replaced.
        entitlements.set(found == null ? EMPTY_ENTITLEMENT_ARRAY : found);
    }
}
