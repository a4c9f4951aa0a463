/*
 * Looks up store listing details for a set of product ids and returns them to an
 * IUnityAndroidSkuDetailsHandler, either as a JSON array string or as an error code. The caller
 * picks in-app or subscription products with an integer code and sends the ids as one
 * newline-separated string. querySkuDetailsAsync turns these into library parameters. The client
 * later answers through onSkuDetailsResponse, which serializes each entry.
 */
package com.alteza.sharedpayments;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkuDetailsCommand implements SkuDetailsResponseListener {

    private final BillingManager billingManager;
    private final IUnityAndroidSkuDetailsHandler handler;

    public GetSkuDetailsCommand(BillingManager billingManager, IUnityAndroidSkuDetailsHandler handler ){
        this.billingManager = billingManager;
        this.handler = handler;
    }

    /**
     * Integer codes the caller passes as skuType; querySkuDetailsAsync maps them to the library's
     * string SkuType values.
     */
    public static final int SKU_TYPE_INAPP = 1;
    public static final int SKU_TYPE_SUBS = 2;

    // newlineSeparatedSkus are ids that are separated by a \n character
    public void querySkuDetailsAsync(int skuType, String newlineSeparatedSkus ) {
        Log.d(BillingManager.TAG, "querySkuDetailsAsync: " + skuType + ", " + newlineSeparatedSkus);

        final SkuDetailsParams.Builder skuDetailsBuilder  = SkuDetailsParams.newBuilder();

        // Any other skuType value matches no case and leaves the type unset on the builder.
        switch(skuType) {
            case SKU_TYPE_INAPP:
                skuDetailsBuilder.setType(BillingClient.SkuType.INAPP);
                break;
            case SKU_TYPE_SUBS:
                skuDetailsBuilder.setType(BillingClient.SkuType.SUBS);
                break;
        }

        // Splits on single newlines: "gem_small\ngem_large" becomes two ids. A trailing newline
        // adds nothing, but a blank line in the middle yields an empty id.
        skuDetailsBuilder.setSkusList(Arrays.asList(newlineSeparatedSkus.split("\n")));
        // Requires BillingManager.connect to have run; the answer comes back to this object.
        billingManager.getBillingClient().querySkuDetailsAsync(skuDetailsBuilder.build(), this);
    }


    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        Log.d(BillingManager.TAG, "onSkuDetailsResponse: " + responseCode);
        // Only OK is a success; every other code is passed to skuDetailsError.
        switch (responseCode){
            case BillingClient.BillingResponse.OK:
                handler.skuDetailsResponse(skuDetailsToJson(skuDetailsList));
                break;
            default:
                handler.skuDetailsError(responseCode);
                break;
        }


    }

    @NonNull
    private static String skuDetailsToJson(List<SkuDetails> skuDetailsList) {
        JSONArray skuDetailsArr = new JSONArray();
        // A null list yields "[]". An entry whose serialization throws is left out, while the
        // others are kept.
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                JSONObject skuDetailObj = new JSONObject();
                try {
                    serializeSkuDetails(skuDetails, skuDetailObj);
                    skuDetailsArr.put(skuDetailObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return skuDetailsArr.toString();
    }

    private static void serializeSkuDetails(SkuDetails skuDetails, JSONObject skuDetailObj) throws JSONException {
        skuDetailObj.put("sku", skuDetails.getSku());
        skuDetailObj.put("type", skuDetails.getType());
        skuDetailObj.put("title", skuDetails.getTitle());
        skuDetailObj.put("description", skuDetails.getDescription());
        skuDetailObj.put("price", skuDetails.getPrice());
        // Micro-units: a price of 1.99 is sent as 1990000, while the display string stays in
        // "price".
        skuDetailObj.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
        skuDetailObj.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
        // The keys from here on carry trial, introductory-price and period data; they are written
        // for every entry, whatever its type.
        skuDetailObj.put("freeTrialPeriod", skuDetails.getFreeTrialPeriod());
        skuDetailObj.put("introductoryPrice", skuDetails.getIntroductoryPrice());
        skuDetailObj.put("introductoryPriceAmountMicros", skuDetails.getIntroductoryPriceAmountMicros());
        skuDetailObj.put("introductoryPriceCycles", skuDetails.getIntroductoryPriceCycles());
        skuDetailObj.put("introductoryPricePeriod", skuDetails.getIntroductoryPricePeriod());
        skuDetailObj.put("subscriptionPeriod", skuDetails.getSubscriptionPeriod());
    }
}
