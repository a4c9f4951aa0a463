// Stand-in for the Play Billing Library's PurchasesUpdatedListener (1.x API): the game ships the real library.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
