// Stand-in for the Play Billing Library's BillingFlowParams (1.x API): the game ships the real library.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        /** The account is not checked here: nobody pays. */
        public Builder setAccountId(String accountId) {
            // The id is dropped; the library's builder keeps it.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
