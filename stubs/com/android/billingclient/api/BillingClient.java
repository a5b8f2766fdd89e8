/*
 * Stand-in for the Play Billing library (see README): the real billing service lives in the Play
 * Store app, which these machines lack. It answers unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Nothing is owned and every purchase ends unpaid. Only a test may record an item as owned, with
 * recordOwned; the record belongs to the application it is made for.
 */
public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponse {
        public static final int USER_CANCELED = 1;
    }

    private static final Map<Context, List<Purchase>> owned = new WeakHashMap<>();

    private final Context application;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.application = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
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

        /**
         * A builder with no listener builds here, where the Play Billing library's build() throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** For tests only: records sku as owned by the application of context. */
    public static void recordOwned(Context context, String sku) {
        owned.computeIfAbsent(context.getApplicationContext(), key -> new ArrayList<>()).add(new Purchase(sku));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored and every recorded sku is returned, where the library returns only
        // purchases of the requested type.
        return new Purchase.PurchasesResult(new ArrayList<>(owned.getOrDefault(application, new ArrayList<>())));
    }

    /** There is no store to pay in, so the flow ends at once as cancelled, with nothing bought. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
    }
}
