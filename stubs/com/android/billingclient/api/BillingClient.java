// Stand-in for the Play Billing Library's BillingClient (1.x API): the game ships the real library
// and Google Play does the billing. Only the members that com.alteza.sharedpayments calls, with the
// library's constant values. Nobody pays: a purchase flow ends USER_CANCELED unless a test's own
// markPaid call has marked that SKU paid. Listeners are answered at once, on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private final Set<String> paidSkus = new HashSet<>();
    /** Owned purchases: SKU type, then purchase token. */
    private final Map<String, Map<String, Purchase>> owned = new HashMap<>();
    private final List<SkuDetails> catalogue = new ArrayList<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** A test's own call: purchase flows for this SKU are paid from now on. */
    public void markPaid(String sku) {
        paidSkus.add(sku);
    }

    /** A test's own call: the store lists this product. */
    public void addProduct(SkuDetails product) {
        catalogue.add(product);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, whereas the real client can
     * answer other codes and report a later disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The feature argument is ignored: while ready, every feature reads as supported, unlike the
     * real client, which answers per feature.
     */
    public int isFeatureSupported(String feature) {
        return ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        Map<String, Purchase> ownedOfType = owned.computeIfAbsent(params.getSkuType(), type -> new LinkedHashMap<>());
        for (Purchase purchase : ownedOfType.values()) {
            if (purchase.getSku().equals(params.getSku())) {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        if (!paidSkus.contains(params.getSku())) {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.OK;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("productId", params.getSku())
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", SkuType.SUBS.equals(params.getSkuType()))
                    .toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedOfType.put(purchase.getPurchaseToken(), purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, purchases);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        Map<String, Purchase> ownedOfType = owned.getOrDefault(skuType, new LinkedHashMap<>());
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedOfType.values()));
    }

    /**
     * Gives only the purchases owned now, so consumed ones drop out; the real purchase history
     * keeps the latest purchase of each SKU even after it is consumed.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        Purchase.PurchasesResult result = queryPurchases(skuType);
        listener.onPurchaseHistoryResponse(result.getResponseCode(), result.getPurchasesList());
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        if (!ready) {
            listener.onConsumeResponse(BillingResponse.SERVICE_DISCONNECTED, purchaseToken);
        } else if (owned.values().stream().anyMatch(ownedOfType -> ownedOfType.remove(purchaseToken) != null)) {
            listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
        } else {
            listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails product : catalogue) {
            if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku())) {
                details.add(product);
            }
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, details);
    }
}
