// Stand-in for the Play Billing Library's BillingClientStateListener (1.x API): the game ships the real library.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
    void onBillingServiceDisconnected();
}
