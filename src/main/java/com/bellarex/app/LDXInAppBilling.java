/*
 * Bridges Google Play Billing to native code for one-time products. A single BillingClient, built
 * with this object as its purchase listener, serves every call, and each request goes through
 * executeWhenConnected. That method runs the request at once when connected, or starts a
 * connection and runs it after a successful setup. Product details must be fetched with
 * querySkuDetailsAsync before launchPurchaseFlow can find a product. Purchases from the purchase
 * flow and from queryPurchases both end in onPurchasesUpdated, which reports them to native code.
 * Acknowledge and consume calls share one set of tokens that have already been sent.
 */
package com.bellarex.app;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LDXInAppBilling implements PurchasesUpdatedListener {

    private static native void purchasesComplete(List<Purchase> InPurchases);
    private static native void purchasesFailedVerification(List<Purchase> InPurchases, boolean InWellformed);
    private static native void purchasesFailed(int InResultCode, List<Purchase> InPurchases);
    private static native void receivedDataForProducts(List<SkuDetails> InProductDetails);

    private Activity activity = null;
    private BillingClient billingClient = null;
    /**
     * Set true on a successful setup and false when the service disconnects; executeWhenConnected
     * reads it to decide whether to connect first.
     */
    private boolean connected = false;
    /**
     * Null until a product details response arrives, then replaced wholesale by each later
     * response.
     */
    private List<SkuDetails> skuDetailsList;

    /**
     * Holds tokens already handed to acknowledge or consume; nothing in this class removes them,
     * so each token is sent at most once per instance.
     */
    private HashSet<String> pendingTokens = null;

    public LDXInAppBilling(Activity mainActivity) {
        Log.d("LDX", "Creating Billing client.");
        activity = mainActivity;
        pendingTokens = new HashSet<String>();

        // Passing this object as the listener routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        Log.d("LDX", "Starting billing setup.");
//      Start setup. This is asynchronous and the specified listener will be called once setup completes.
        startConnection(new Runnable() {
            @Override public void run() {
                Log.d("LDX", "Service connection complete");
                // Service connection is established
            }
        });
    }

    /**
     * If setup fails, the request is never run and only a warning is logged. Each call made while
     * disconnected starts its own connection attempt.
     */
    private void executeWhenConnected( Runnable request ) {
        if (connected) {

            Log.d("LDX", "Executing service request...");
            request.run();
        } else {
            Log.d("LDX", "Can't execute request as not connected!");
            // Start the connection and run the request once it is established.
            startConnection( request );
        }
    }

    public void startConnection(final Runnable onConnected) {
        Log.d("LDX", "Starting Service Connection...");
//      Start setup. This is asynchronous and the specified listener will be called once setup completes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // connected is set before onConnected runs, so a request that itself calls
                // executeWhenConnected runs directly instead of reconnecting.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("LDX", "Setup finished. Billing is now available");
                    connected = true;

                    if( onConnected != null )
                        onConnected.run();

                } else {
                    Log.w("LDX", "Billing is unavailable on this device. Response code: " + billingResult.getResponseCode());
                }
                Log.d("LDX", "Billing service connection complete");
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("LDX", "Billing Service Disconnected");
                // Only clears the flag; the connection is restored on the next request.
                connected = false;
            }
        });
    }

    /**
     * Looks the product up by id in skuDetailsList and launches the Play purchase screen, and the
     * result arrives later in onPurchasesUpdated. If the details were never fetched or the id is
     * missing, only an error is logged and native code hears nothing.
     */
    public void launchPurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String purchaseToken) {
        executeWhenConnected( new Runnable() {
            @Override
            public void run() {
                Log.d("LDX", "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null) + "SKU ID:" + skuId);

                // The SKU details are only known once querySkuDetailsAsync has returned them.
                for( int i = 0; skuDetailsList != null && i < skuDetailsList.size(); i++ ) {
                    if( skuDetailsList.get(i).getSku().equals(skuId) ) {

                        Log.d("LDX", "Launching billing flow: " + skuDetailsList.get(i).getSku());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(i)).build();
                        // The purchase screen is shown over the activity that was given to the
                        // constructor.
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                        return;
                    }
                }

                Log.e("LDX", "Failed to find SKU ID:" + skuId);
            }});
    }

    /**
     * Forwards with no old SKU list, so the log in launchPurchaseFlow reports no replacement.
     */
    public void initiatePurchaseFlow(final String skuId, final String oldSkuId) {
        launchPurchaseFlow( skuId, null, oldSkuId );
    }

    /**
     * skus must not be null, because its size is read before any request is made.
     */
    public void querySkuDetailsAsync(final String InProductType, final List<String> skus ) {
        Log.d("LDX", "Fetching sku details for products:");
        for( int skuIdx = 0; skuIdx < skus.size(); skuIdx++ )
            Log.d("LDX", skuIdx + ": " + skus.get(skuIdx));

        final SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result.
                Log.d("LDX", "Received SKU Response " + billingResult.toString());
                // Native code is told before the list is saved, and it receives the library's list
                // as is.
                receivedDataForProducts(skuDetailsList);
                // Save for purchases
                LDXInAppBilling.this.skuDetailsList = skuDetailsList;
            }
        };

        executeWhenConnected(new Runnable() {
            @Override public void run() {
                // An empty id list is answered at once with an empty list instead of a query, so
                // native code always gets a reply once connected.
                if( skus.size() > 0 ) {
                    // Only one-time products are queried.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), listener);
                }
                else {
                    Log.d("LDX", "No SKU details to request");
                    // Report an empty list when there is nothing to request
                    List<SkuDetails> emptySkuDetails = new ArrayList<SkuDetails>();
                    receivedDataForProducts(emptySkuDetails);
                }
            }
        });
    }

    /**
     * Restores one-time purchases the user already owns: any purchases found are fed to
     * onPurchasesUpdated exactly as if the purchase flow had just produced them.
     */
    public void queryPurchases() {
        executeWhenConnected( new Runnable() {
            @Override
            public void run() {
                System.currentTimeMillis();

                // Query one-time purchases and report any that are found.
                QueryPurchasesParams.Builder purchases = QueryPurchasesParams.newBuilder();
                QueryPurchasesParams.Builder queryBuilder = purchases.setProductType(BillingClient.SkuType.INAPP);
                QueryPurchasesParams queryParams = queryBuilder.build();
                billingClient.queryPurchasesAsync( queryParams, new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
                    {
                        Log.d("LDX", "Received Purchases Response " + billingResult.toString());

                        int billingResponseCode = billingResult.getResponseCode();
                        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                            Log.d("LDX", "Skipped subscription purchases query since they are not supported");
                        } else {
                            Log.w("LDX", "queryPurchases() got an error response code: " + billingResponseCode);
                        }

                        // Any result other than OK ends here without telling native code.
                        if (billingClient == null || billingResponseCode != BillingClient.BillingResponseCode.OK) {
                            Log.w("LDX", "Billing client was null or result code (" + billingResponseCode + ") was bad - quitting");
                            return;
                        }

                        Log.d("LDX", "Query IAP inventory was successful. Purchase Result size: " + purchases.size());

                        // An OK result with an empty list reports nothing, so native code gets no
                        // callback at all.
                        if (purchases.size() > 0) {
                            // A fresh OK result is built because onPurchasesUpdated chooses
                            // between complete and failed by this code.
                            BillingResult responseBillingResult = (BillingResult.newBuilder()).setResponseCode(BillingClient.BillingResponseCode.OK).build();
                            onPurchasesUpdated( responseBillingResult, purchases );
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks a purchase as acknowledged without consuming it; the listener only logs, so native
     * code never learns the outcome.
     */
    public void acknowledgeAsync(String purchaseToken)
    {
        // The set is shared with consumeAsync, so a token acknowledged here is later skipped by
        // consumeAsync, and the reverse also holds.
        if( pendingTokens.contains(purchaseToken) )
        {
            Log.w("LDX", "Skipping acknowledge of purchase token as already in consumption queue: " + purchaseToken);
            return;
        }
        pendingTokens.add(purchaseToken);

        final AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
            {
                Log.d("LDX", "onAsyncResponse: " + purchaseToken + " res: " + billingResult);
            }
        };

        executeWhenConnected( new Runnable() { @Override public void run() {
            AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            billingClient.acknowledgePurchase(params, listener);
        }});
    }

    /**
     * Consumes a purchase so the product can be bought again; as with acknowledgeAsync, the
     * response is only logged.
     */
    public void consumeAsync(String purchaseToken)
    {
        if( pendingTokens.contains(purchaseToken) )
        {
            Log.w("LDX", "Skipping consumption of purchase token as already in consumption queue: " + purchaseToken);
            return;
        }
        pendingTokens.add(purchaseToken);

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d("LDX", "onConsumeResponse: " + purchaseToken + " res: " + billingResult );
            }
        };

        executeWhenConnected( new Runnable() { @Override public void run() {
            ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            billingClient.consumeAsync(consumeParams, listener);
        }});
    }

    // Called by the billing client when purchases are updated, and by queryPurchases with any purchases it found.
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
        if( purchases != null )
            for( int i = 0; i < purchases.size(); i++ )
            {
                Log.d("LDX", "Purchase Updated " + i + ": " + purchases.get(i).toString() + " : " + result.getDebugMessage() );
            }

        // On OK, every purchase goes to purchasesComplete with no signature check here, and its
        // JSON and signature are only logged. Any other code, such as a user cancel, goes to
        // purchasesFailed with that code and the list as received.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase data = purchases.get(i);
                Log.d( "LDX", "Purchase:" + "\n" + data.getOriginalJson() );
                Log.d( "LDX", "Purchase Signature:" + "\n" + data.getSignature() );
            }

            Log.d("LDX", "onPurchasesUpdated Ok, verification disabled, purchase completing...");
            purchasesComplete(purchases);
        } else {
            Log.w("LDX", "onPurchasesUpdated: Failed! Response code: " + result.getResponseCode());
            purchasesFailed( result.getResponseCode(), purchases );
        }
    }
}
