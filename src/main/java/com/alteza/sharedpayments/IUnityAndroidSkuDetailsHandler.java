/*
 * Receives GetSkuDetailsCommand results as a JSON string or as an error code.
 */
package com.alteza.sharedpayments;

public interface IUnityAndroidSkuDetailsHandler {
    void skuDetailsResponse(String skuDetailsJson);
    void skuDetailsError(int code);
}
