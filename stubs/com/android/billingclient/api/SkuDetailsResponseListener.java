// Stand-in for the Play Billing Library's SkuDetailsResponseListener (1.x API): the game ships the real library.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
