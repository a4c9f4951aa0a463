/*
 * Fetches the user's purchases and hands them to an IUnityAndroidGetPurchasesHandler, either as a
 * JSON array string or as an error code. In-app purchases come from the client's queryPurchases,
 * which answers immediately. Subscriptions come from queryPurchaseHistoryAsync and arrive later in
 * onPurchaseHistoryResponse. Both kinds end at the same two handler methods, so the caller tells
 * them apart only by which query it issued.
 */
package com.alteza.sharedpayments;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

public class GetPurchasesCommand implements PurchaseHistoryResponseListener {
    private final BillingManager billingManager;
    private final IUnityAndroidGetPurchasesHandler handler;

    public GetPurchasesCommand(BillingManager billingManager, IUnityAndroidGetPurchasesHandler handler ){
        this.billingManager = billingManager;
        this.handler = handler;
    }

    public void queryInAppPurchases() {
        Log.d(BillingManager.TAG, "queryInAppPurchases");
        Purchase.PurchasesResult purchaseResult = billingManager.getBillingClient().queryPurchases(BillingClient.SkuType.INAPP);
        // Feeds the immediate result into the same callback used by the subscription query, so
        // both paths share its routing and logging.
        onPurchaseHistoryResponse(purchaseResult.getResponseCode(), purchaseResult.getPurchasesList());
    }    

    public void queryInAppPurchasesSynchronous() {
        Log.d(BillingManager.TAG, "queryInAppPurchasesSynchronous");
        Purchase.PurchasesResult purchaseResult = billingManager.getBillingClient().queryPurchases(BillingClient.SkuType.INAPP);

        // Same routing as onPurchaseHistoryResponse, but it calls the handler directly and skips
        // the purchase-count log.
        if (purchaseResult.getResponseCode() == BillingClient.BillingResponse.OK) {
            handler.queryPurchasesResult(BillingManager.purchasesToJson(purchaseResult.getPurchasesList()));
        } else {
            handler.queryPurchasesError(purchaseResult.getResponseCode());
        }
    }    
    
    /**
     * Queries purchase history rather than the cached purchase list, so results arrive
     * asynchronously in onPurchaseHistoryResponse.
     */
    public void querySubscriptionPurchases() {
        Log.d(BillingManager.TAG, "querySubscriptionPurchases");
        // get a list of subscription purchases and process them
        billingManager.getBillingClient().queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
    }


    @Override
    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
        Log.d(BillingManager.TAG, "onPurchaseHistoryResponse: Code" + responseCode);
        // Only OK delivers purchases; any other code goes to queryPurchasesError.
        if (responseCode != BillingClient.BillingResponse.OK) {
            handler.queryPurchasesError(responseCode);
        } else {
            Log.d(BillingManager.TAG, "onPurchaseHistoryResponse: Got " + purchasesList.size() + " purchases");
            handler.queryPurchasesResult(BillingManager.purchasesToJson(purchasesList));
        }
    }

}
