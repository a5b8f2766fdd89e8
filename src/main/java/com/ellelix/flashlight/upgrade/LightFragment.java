/*
 * Wraps a BillingClient in a fragment with no view, whose host activity must implement
 * LightFragmentListener. The first report comes from onActivityCreated and each later one from
 * onPurchasesUpdated. Both go through reportStatus, which rebuilds the owned set from a fresh
 * purchase query rather than from the list a callback delivers.
 */
package com.ellelix.flashlight.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Headless fragment for the in-app upgrades. It asks the billing service what the user owns and
 * reports it to its host activity once, after the host's onCreate, and again when a purchase
 * answer comes in: always pro first, then ultimate, because the host may act on the second report.
 */
public class LightFragment extends Fragment implements PurchasesUpdatedListener {

    public interface LightFragmentListener {
        void onProStatusChanged(boolean isPro);

        void onUltimateStatusChanged(boolean isUltimate);
    }

    private LightFragmentListener listener;
    private BillingClient billingClient;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // LightFragmentListener, so the fragment fails when it is attached rather than at its
        // first report.
        listener = (LightFragmentListener) context;
        // The fragment itself is the purchase listener, so answers to launchBillingFlow arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reportStatus();
    }

    /**
     * Starts the purchase of sku ("pro", "ultimate" or "pro_to_ultimate"); the statuses are
     * reported again when the billing service answers.
     */
    public void purchase(Activity activity, String sku) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Neither the response code nor the list is read; the statuses always come from the query,
        // so a flow that buys nothing reports the unchanged ownership again.
        reportStatus();
    }

    private void reportStatus() {
        Set<String> owned = new HashSet<>();
        for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            owned.add(purchase.getSku());
        }
        listener.onProStatusChanged(owned.contains("pro"));
        // Owning either ultimate or the pro_to_ultimate upgrade counts as ultimate, so a user who
        // bought pro and then the upgrade gets true in both reports.
        listener.onUltimateStatusChanged(owned.contains("ultimate") || owned.contains("pro_to_ultimate"));
    }
}
