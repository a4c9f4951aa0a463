/*
 * Receives GetPurchasesCommand results as a purchases JSON string or as an error code.
 */
package com.alteza.sharedpayments;

interface IUnityAndroidGetPurchasesHandler {
    void queryPurchasesError(int responseCode);
    void queryPurchasesResult(String purchasesJson);
}
