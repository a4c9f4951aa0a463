/*
 * Consumes an in-app purchase by its token through the billing client and reports the asynchronous
 * result to an IUnityAndroidConsumeHandler, either as the error code or as the consumed token.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeResponseListener;

public class ConsumePurchaseCommand implements ConsumeResponseListener {
    final BillingManager billingManager;
    final IUnityAndroidConsumeHandler handler;

    public ConsumePurchaseCommand(BillingManager billingManager, IUnityAndroidConsumeHandler handler) {
        this.billingManager = billingManager;
        this.handler = handler;
    }

    public void consumeInAppPurchase(String token) {
        Log.d(BillingManager.TAG, "consumeInAppPurchase: " + token);
        // Requires BillingManager.connect to have run; this object receives the callback.
        billingManager.getBillingClient().consumeAsync(token, this);
    }

    @Override
    public void onConsumeResponse(int responseCode, String token) {
        Log.d(BillingManager.TAG, "onConsumeResponse: " + responseCode);
        // Any code other than OK counts as a failure.
        if (responseCode != BillingClient.BillingResponse.OK) {
            handler.consumeError(responseCode);
        } else {
            handler.consumeSuccess(token);
        }
    }

}
