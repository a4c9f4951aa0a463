/*
 * Every callback is recorded in calls as one string, its name followed by its arguments. Each
 * billing call here answers before it returns, so the last entry is always the result to check.
 * lastArray parses the JSON part of that entry, and buyPaid runs a successful purchase and returns
 * its token. setUp connects and then clears the list, so each test starts empty, without the
 * setupFinished entry.
 */
package com.alteza.sharedpayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives the billing classes as Unity's C# side does, recording each callback as Unity gets it. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest implements IUnityAndroidBillingHandler, IUnityAndroidConsumeHandler,
        IUnityAndroidGetPurchasesHandler, IUnityAndroidSkuDetailsHandler {

    /**
     * Callbacks in arrival order; tests compare the newest entry or, after a clear, the whole
     * list.
     */
    private final List<String> calls = new ArrayList<>();
    private BillingManager manager;

    @Override public void setupFinished(int responseCode) { calls.add("setupFinished " + responseCode); }
    @Override public void disconnected() { calls.add("disconnected"); }
    @Override public void purchasesUpdated(int responseCode, String purchasesJson) { calls.add("purchasesUpdated " + responseCode + " " + purchasesJson); }
    @Override public void consumeError(int responseCode) { calls.add("consumeError " + responseCode); }
    @Override public void consumeSuccess(String token) { calls.add("consumeSuccess " + token); }
    @Override public void queryPurchasesError(int responseCode) { calls.add("queryPurchasesError " + responseCode); }
    @Override public void queryPurchasesResult(String purchasesJson) { calls.add("queryPurchasesResult " + purchasesJson); }
    @Override public void skuDetailsResponse(String skuDetailsJson) { calls.add("skuDetailsResponse " + skuDetailsJson); }
    @Override public void skuDetailsError(int code) { calls.add("skuDetailsError " + code); }

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new BillingManager(this);
        manager.connect();
        // Without this clear, "setupFinished 0" from the connect above would be the first entry of
        // every test.
        calls.clear();
    }

    private String lastCall() {
        // Throws IndexOutOfBoundsException if no callback has been recorded yet.
        return calls.get(calls.size() - 1);
    }

    /** The JSON array that the last callback carried after its prefix. */
    private JSONArray lastArray(String prefix) throws Exception {
        // The call itself is the failure message, so a mismatch shows what actually arrived. For
        // "purchasesUpdated 0 [...]" and the prefix "purchasesUpdated 0 ", the substring left is
        // the JSON array.
        assertTrue(lastCall(), lastCall().startsWith(prefix));
        return new JSONArray(lastCall().substring(prefix.length()));
    }

    private String buyPaid(String sku, boolean subscription) throws Exception {
        // Without markPaid, the flow ends canceled and the returned array would be empty.
        manager.getBillingClient().markPaid(sku);
        // Both purchase starts must return 0 (OK); the purchase itself arrives through
        // purchasesUpdated.
        assertEquals(0, subscription ? manager.startSubscriptionPurchase(sku, "acct-1") : manager.startInAppPurchase(sku, "acct-1"));
        return lastArray("purchasesUpdated 0 ").getJSONObject(0).getString("purchaseToken");
    }

    @Test
    public void connectReportsSetupAndReadiness() {
        // Uses a fresh manager because the one from setUp is already connected.
        BillingManager fresh = new BillingManager(this);
        assertFalse(fresh.isReady());
        fresh.connect();
        assertEquals("setupFinished 0", lastCall());
        assertTrue(fresh.isReady());
        // endConnection only clears readiness; the disconnected callback comes only when
        // onBillingServiceDisconnected is called, as it is on the next line.
        fresh.endConnection();
        assertFalse(fresh.isReady());
        fresh.onBillingServiceDisconnected();
        assertEquals("disconnected", lastCall());
    }

    @Test
    public void inAppPurchaseIsCanceledUnlessPaid() throws Exception {
        assertEquals(0, manager.startInAppPurchase("gems_100", "acct-1"));
        // An unpaid flow still returns 0, but the callback carries USER_CANCELED (1), and its null
        // purchase list is reported as the empty array "[]".
        assertEquals("purchasesUpdated 1 []", lastCall());

        buyPaid("gems_100", false);
        JSONObject purchase = lastArray("purchasesUpdated 0 ").getJSONObject(0);
        assertEquals("gems_100", purchase.getString("sku"));
        assertEquals(UnityPlayer.currentActivity.getPackageName(), purchase.getString("packageName"));
        assertFalse(purchase.getString("orderId").isEmpty());
        assertTrue(purchase.getLong("purchaseTime") > 0);
        // The signature is the empty string the billing client gives each purchase.
        assertEquals("", purchase.getString("signature"));
        // originalJson holds the client's raw purchase JSON, so its token must match the parsed
        // one.
        assertEquals(purchase.getString("purchaseToken"), new JSONObject(purchase.getString("originalJson")).getString("purchaseToken"));
        assertFalse(purchase.getBoolean("autoRenewing"));

        // Buying a SKU that is already owned returns ITEM_ALREADY_OWNED (7) directly.
        assertEquals(7, manager.startInAppPurchase("gems_100", "acct-1"));
    }

    @Test
    public void subscriptionIsBoughtAsSubs() throws Exception {
        assertEquals(0, manager.startSubscriptionPurchase("vip_month", "acct-1"));
        assertEquals("purchasesUpdated 1 []", lastCall());

        buyPaid("vip_month", true);
        assertTrue(lastArray("purchasesUpdated 0 ").getJSONObject(0).getBoolean("autoRenewing"));
        new GetPurchasesCommand(manager, this).queryInAppPurchases();
        // The subscription is owned under the subs type, so an in-app query lists nothing.
        assertEquals("queryPurchasesResult []", lastCall());

        manager.endConnection();
        // Once disconnected, the start returns -1 (SERVICE_DISCONNECTED).
        assertEquals(-1, manager.startSubscriptionPurchase("vip_month", "acct-1"));
    }

    @Test
    public void consumeRemovesTheOwnedPurchase() throws Exception {
        String token = buyPaid("gems_100", false);
        ConsumePurchaseCommand consume = new ConsumePurchaseCommand(manager, this);
        consume.consumeInAppPurchase(token);
        // Consuming removes the token from the owned purchases, so the query that follows is
        // empty.
        assertEquals("consumeSuccess " + token, lastCall());
        new GetPurchasesCommand(manager, this).queryInAppPurchases();
        assertEquals("queryPurchasesResult []", lastCall());

        consume.consumeInAppPurchase(token);
        // The second consume of the same token finds nothing and reports ITEM_NOT_OWNED (8).
        assertEquals("consumeError 8", lastCall());
    }

    @Test
    public void ownedPurchasesAreListedByType() throws Exception {
        String gems = buyPaid("gems_100", false);
        String vip = buyPaid("vip_month", true);
        GetPurchasesCommand query = new GetPurchasesCommand(manager, this);

        // Each query lists only its own type: gems for in-app, vip for subs.
        query.queryInAppPurchases();
        assertEquals(gems, lastArray("queryPurchasesResult ").getJSONObject(0).getString("purchaseToken"));
        // The synchronous variant reports through the same queryPurchasesResult callback.
        query.queryInAppPurchasesSynchronous();
        assertEquals(gems, lastArray("queryPurchasesResult ").getJSONObject(0).getString("purchaseToken"));
        query.querySubscriptionPurchases();
        JSONArray subscriptions = lastArray("queryPurchasesResult ");
        assertEquals(1, subscriptions.length());
        assertEquals(vip, subscriptions.getJSONObject(0).getString("purchaseToken"));

        manager.endConnection();
        // Cleared here so that the three disconnected queries can be compared as the whole list.
        calls.clear();
        query.queryInAppPurchases();
        query.queryInAppPurchasesSynchronous();
        query.querySubscriptionPurchases();
        assertEquals(List.of("queryPurchasesError -1", "queryPurchasesError -1", "queryPurchasesError -1"), calls);
    }

    @Test
    public void skuDetailsListAskedProductsInTheCatalogue() throws Exception {
        for (String sku : new String[] {"a", "b"}) {
            // Both products are in-app and identical except for their id and title; the catalogue
            // keeps them in the order they were added.
            manager.getBillingClient().addProduct(new SkuDetails(new JSONObject()
                    .put("productId", sku).put("type", "inapp").put("title", "Gems " + sku)
                    .put("description", "A pile of gems").put("price", "$1.99").put("price_amount_micros", 1990000)
                    .put("price_currency_code", "USD").put("freeTrialPeriod", "P3D").put("introductoryPrice", "$0.99")
                    .put("introductoryPriceAmountMicros", "990000").put("introductoryPriceCycles", "1")
                    .put("introductoryPricePeriod", "P1W").put("subscriptionPeriod", "P1M").toString()));
        }
        GetSkuDetailsCommand command = new GetSkuDetailsCommand(manager, this);

        // "unknown" is not in the catalogue and is left out, so two entries come back, in
        // catalogue order.
        command.querySkuDetailsAsync(GetSkuDetailsCommand.SKU_TYPE_INAPP, "a\nb\nunknown");
        JSONArray details = lastArray("skuDetailsResponse ");
        assertEquals(2, details.length());
        assertEquals("b", details.getJSONObject(1).getString("sku"));
        // The expected JSON renames the store keys: productId becomes sku, price_amount_micros
        // becomes priceAmountMicros, and price_currency_code becomes priceCurrencyCode. The
        // introductory values stay strings as they were given, and key order is part of the
        // comparison.
        assertEquals("{\"sku\":\"a\",\"type\":\"inapp\",\"title\":\"Gems a\",\"description\":\"A pile of gems\","
                + "\"price\":\"$1.99\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\",\"freeTrialPeriod\":\"P3D\","
                + "\"introductoryPrice\":\"$0.99\",\"introductoryPriceAmountMicros\":\"990000\",\"introductoryPriceCycles\":\"1\","
                + "\"introductoryPricePeriod\":\"P1W\",\"subscriptionPeriod\":\"P1M\"}", details.getJSONObject(0).toString());

        command.querySkuDetailsAsync(GetSkuDetailsCommand.SKU_TYPE_SUBS, "a\nb");
        // Both products are in-app, so a subs query for the same ids gives an empty array.
        assertEquals("skuDetailsResponse []", lastCall());

        manager.endConnection();
        command.querySkuDetailsAsync(GetSkuDetailsCommand.SKU_TYPE_INAPP, "a\nb");
        // A query after endConnection reports skuDetailsError with -1.
        assertEquals("skuDetailsError -1", lastCall());
    }
}
