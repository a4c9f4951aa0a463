// Stand-in for the Play Billing Library's PurchaseHistoryResponseListener (1.x API): the game ships the real library.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
