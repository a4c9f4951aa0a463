// Stand-in for the Play Billing Library's ConsumeResponseListener (1.x API): the game ships the real library.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
