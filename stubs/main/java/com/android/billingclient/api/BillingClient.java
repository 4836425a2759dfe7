// Stand-in for the billing library's client. It talks to BillingStore, the store of this host,
// and answers SERVICE_DISCONNECTED while not connected. Listeners run at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean connected;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here; the library's build throws IllegalArgumentException when no
     * context is given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the library's build throws IllegalArgumentException unless pending
         * purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public boolean isReady() {
        return connected;
    }

    /**
     * Calls onBillingSetupFinished on the calling thread before returning, where the library binds
     * to the Play service and reports when the bind completes.
     */
    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        connected = true;
        BillingStore.connect(this);
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
        BillingStore.disconnect(this);
    }

    /** The store dropped the connection. */
    void dropConnection() {
        connected = false;
        if (stateListener != null) {
            stateListener.onBillingServiceDisconnected();
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!connected) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), BillingStore.details(params.skus, params.type));
    }

    /**
     * Settles the purchase and calls the purchases listener before returning, without any purchase
     * screen; the library shows one and reports through the listener later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        Purchase purchase = BillingStore.buy(params.skuDetails.getSku());
        if (purchase == null) {
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!connected) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
            return;
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), BillingStore.owned(params.productType));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!connected) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED));
            return;
        }
        listener.onAcknowledgePurchaseResponse(result(BillingStore.acknowledge(params.purchaseToken)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!connected) {
            listener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken);
            return;
        }
        listener.onConsumeResponse(result(BillingStore.consume(params.purchaseToken)), params.purchaseToken);
    }
}
