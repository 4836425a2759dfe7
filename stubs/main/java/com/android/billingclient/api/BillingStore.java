// Stand-in for the app store behind the billing client. It answers unpaid: only a test's own
// call adds products (addProduct) or makes a product's purchase flows paid (markPaid). Paid
// purchases stay owned until consumed. State lives in the process; reset() clears it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BillingStore {

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Set<String> paidSkus = new HashSet<String>();
    private static final Map<String, Purchase> ownedByToken = new LinkedHashMap<String, Purchase>();
    private static final Map<String, String> typeByToken = new LinkedHashMap<String, String>();
    private static final Set<String> acknowledged = new HashSet<String>();
    private static final List<BillingClient> connectedClients = new ArrayList<BillingClient>();
    private static int orders;

    public static synchronized void addProduct(String sku, String type) {
        try {
            catalogue.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", type).toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes every later purchase flow of this product paid. */
    public static synchronized void markPaid(String sku) {
        paidSkus.add(sku);
    }

    public static synchronized boolean isAcknowledged(String purchaseToken) {
        return acknowledged.contains(purchaseToken);
    }

    /** Drops every client's connection, as the store does when its service goes away. */
    public static void dropConnections() {
        List<BillingClient> clients;
        synchronized (BillingStore.class) {
            clients = new ArrayList<BillingClient>(connectedClients);
            connectedClients.clear();
        }
        for (BillingClient client : clients) {
            client.dropConnection();
        }
    }

    public static synchronized void reset() {
        catalogue.clear();
        paidSkus.clear();
        ownedByToken.clear();
        typeByToken.clear();
        acknowledged.clear();
        connectedClients.clear();
    }

    static synchronized void connect(BillingClient client) {
        connectedClients.add(client);
    }

    static synchronized void disconnect(BillingClient client) {
        connectedClients.remove(client);
    }

    static synchronized List<SkuDetails> details(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : skus) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    /** The purchase of a paid product, now owned; null when the buyer does not pay. */
    static synchronized Purchase buy(String sku) {
        if (!catalogue.containsKey(sku) || !paidSkus.contains(sku)) {
            return null;
        }
        try {
            String token = UUID.randomUUID().toString();
            // The signature is a random UUID, unlike the Play store's Base64 RSA signature over
            // the JSON receipt, so a check against the app's public key cannot pass.
            Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.0000-" + (++orders))
                    .put("productId", sku).put("purchaseToken", token).put("purchaseState", 1).toString(),
                    UUID.randomUUID().toString());
            ownedByToken.put(token, purchase);
            typeByToken.put(token, catalogue.get(sku).getType());
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> found = new ArrayList<Purchase>();
        for (Map.Entry<String, Purchase> owned : ownedByToken.entrySet()) {
            if (typeByToken.get(owned.getKey()).equals(type)) {
                found.add(owned.getValue());
            }
        }
        return found;
    }

    static synchronized int acknowledge(String purchaseToken) {
        if (!ownedByToken.containsKey(purchaseToken)) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        // Nothing here refunds a purchase that is left unacknowledged, unlike the Play store,
        // which refunds it after three days.
        acknowledged.add(purchaseToken);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int consume(String purchaseToken) {
        typeByToken.remove(purchaseToken);
        return ownedByToken.remove(purchaseToken) == null
                ? BillingClient.BillingResponseCode.ITEM_NOT_OWNED : BillingClient.BillingResponseCode.OK;
    }
}
