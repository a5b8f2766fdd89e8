/*
 * Stand-in for the Play Billing library (see README): the real billing service lives in the Play
 * Store app, which these machines lack. It answers unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
