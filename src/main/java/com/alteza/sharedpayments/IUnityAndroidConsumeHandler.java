/*
 * Receives the outcome from ConsumePurchaseCommand: an error code or the consumed token.
 */
package com.alteza.sharedpayments;

interface IUnityAndroidConsumeHandler {
    void consumeError(int responseCode);
    void consumeSuccess(String token);
}
