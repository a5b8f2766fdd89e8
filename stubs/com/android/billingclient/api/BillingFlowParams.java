/*
 * Stand-in for the Play Billing library (see README): the real billing service lives in the Play
 * Store app, which these machines lack. It answers unpaid.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    /**
     * Kept but never readable here, where the library offers getSku.
     */
    private final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
