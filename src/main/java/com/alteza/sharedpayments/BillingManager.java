/*
 * Wraps a single Play Billing client for a Unity game and forwards every billing event to an
 * IUnityAndroidBillingHandler. connect builds the client on first use against the current Unity
 * activity and starts the connection. Setup and disconnect results come back through this object's
 * listener methods. Purchase flows started here report their outcome later through
 * onPurchasesUpdated, as a JSON array string. The command classes in this package borrow the
 * client through getBillingClient, so connect has to run before them.
 */
package com.alteza.sharedpayments;

import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler API for Google Play Billing Library holding the billingClient
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Log tag shared by all classes in this package, so their messages appear under one filter.
     */
    public static final String TAG = "Unity";

    /**
     * Null until the first connect; after that it is kept and reused across reconnects.
     */
    private BillingClient billingClient;
    private final IUnityAndroidBillingHandler unityBillingHandler;

    public BillingManager(IUnityAndroidBillingHandler handler) {
        unityBillingHandler = handler;
    }

    /**
     * False both before connect has created a client and while that client is not connected.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    public void connect(){
        Log.d(BillingManager.TAG, "connecting billing");
        // The client is built only once, so calling connect again after a disconnect restarts the
        // same client, with this object still its purchase listener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).setListener(this).build();
        }
        // The connection is asynchronous: its outcome arrives later in onBillingSetupFinished or
        // onBillingServiceDisconnected, not as a return value.
        billingClient.startConnection(this);
    }

    public void endConnection()
    {
        // Does nothing if connect was never called; the client object is kept, so a later connect
        // reuses it.
        if(billingClient != null)
         billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.d(BillingManager.TAG, "setup Finished: " + responseCode);
        // The raw response code is passed on unchanged; the handler decides whether it means
        // success.
        unityBillingHandler.setupFinished(responseCode);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(BillingManager.TAG, "Disconnected");
        // Reconnecting is left to the handler; nothing in this class retries.
        unityBillingHandler.disconnected();
    }

    /**
     * May return null before connect; every command class dereferences the result directly.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Implementation of PurchasesUpdatedListener; this is the callback that's hooked up in the
     * BillingClient's newBuilder method. It will be invoked when purchases are updated.
     * @param responseCode Code based on BillingClient.BillingResponse enum
     * @param purchases List of purchases that have been updated
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        Log.d(BillingManager.TAG, "Purchases Updated: " + responseCode);
        // Purchases are serialized here, so the handler receives a single JSON string; a null list
        // arrives as "[]".
        unityBillingHandler.purchasesUpdated(responseCode, purchasesToJson(purchases));
    }

    /**
     * Returns only the code for launching the flow; whether the purchase went through is reported
     * afterwards via onPurchasesUpdated.
     */
    public int startInAppPurchase(String sku, String accountId) {

        Log.d(BillingManager.TAG, "StartInAppPurchase: " + sku);

        // get the purchase flow started
        return billingClient.launchBillingFlow(
                UnityPlayer.currentActivity,
                BillingFlowParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSku(sku)
                        .setAccountId(accountId)
                        .build());
    }

    public int startSubscriptionPurchase(String sku, String accountId) {

        Log.d(BillingManager.TAG, "StartSubscriptionPurchase: " + sku);
        // If the device's store lacks subscription support, that non-OK code is returned as is and
        // no purchase screen is launched.
        int result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (result == BillingClient.BillingResponse.OK) {
            // get the subscription flow started
            result = billingClient.launchBillingFlow(UnityPlayer.currentActivity,
                  BillingFlowParams.newBuilder()
                          .setType(BillingClient.SkuType.SUBS)
                          .setSku(sku)
                          .setAccountId(accountId)
                          .build());
        }
        return result;
    }

    /**
     * Builds a JSON array with one object per purchase. A null list gives "[]". A purchase whose
     * serialization throws is skipped, while the rest are still added. GetPurchasesCommand also
     * uses this method.
     */
    static String purchasesToJson(@Nullable List<Purchase> purchases) {
        JSONArray result = new JSONArray();

        if (purchases != null) {
                for (Purchase purchase : purchases) {
                    JSONObject purchaseObj = new JSONObject();
                    try {
                        serializePurchase(purchase, purchaseObj);
                        result.put(purchaseObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
        return result.toString();
    }

    /**
     * These key names are the JSON contract the receiving side reads, so renaming one changes it.
     * purchaseTime is written as a number and autoRenewing as a boolean.
     */
    static void serializePurchase(Purchase purchase, JSONObject purchaseObj) throws JSONException {
        purchaseObj.put("sku", purchase.getSku());
        purchaseObj.put("orderId", purchase.getOrderId());
        purchaseObj.put("packageName", purchase.getPackageName());
        purchaseObj.put("purchaseTime", purchase.getPurchaseTime());
        purchaseObj.put("purchaseToken", purchase.getPurchaseToken());
        purchaseObj.put("signature", purchase.getSignature());
        purchaseObj.put("originalJson", purchase.getOriginalJson());
        purchaseObj.put("autoRenewing", purchase.isAutoRenewing());
    }

}
