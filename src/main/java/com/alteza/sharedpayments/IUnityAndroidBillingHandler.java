/*
 * Receives connection setup, disconnect and purchase-update events from BillingManager.
 */
package com.alteza.sharedpayments;

public interface IUnityAndroidBillingHandler {
    void setupFinished(int responseCode);
    void disconnected();

    void purchasesUpdated(int responseCode, String purchasesJson);

}
