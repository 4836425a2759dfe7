/*
 * Drives LDXInAppBilling, taken from a freshly started activity, through product queries,
 * purchases, acknowledgement, consumption and reconnection, and checks what it reports back
 * through the calls Engine records. Each test starts a new process and registers products a and b
 * in BillingStore, so no test sees another's purchases. Results are read from the last recorded
 * call of a given name, so each check must run right after the request that produced it. The
 * asserts show that queries and the purchase flow have reported before their calls return.
 */
package com.bellarex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import host.Engine;
import host.HostStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** In-app billing through LDXInAppBilling. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private LDXInAppBilling billing;

    @Before
    public void start() {
        HostStart.newProcess();
        // Both products are in-app items, and neither is paid for until markPaid is called on it.
        BillingStore.addProduct("a", "inapp");
        BillingStore.addProduct("b", "inapp");
        // The billing object is read from the started activity's private m_inAppBilling field, so
        // it is the same client the activity connected.
        billing = ReflectionHelpers.getField(HostStart.start(), "m_inAppBilling");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> lastList(String name, int index) {
        // Each entry is one recorded call's argument list, oldest first, and index picks the
        // argument. An empty record throws IndexOutOfBoundsException, so callers may ask only
        // after such a call was made.
        List<List<Object>> calls = Engine.calls(name);
        return (List<T>) calls.get(calls.size() - 1).get(index);
    }

    private static String productOf(Purchase purchase) throws Exception {
        // The product id comes out of the purchase's original JSON under the productId key.
        return new JSONObject(purchase.getOriginalJson()).getString("productId");
    }

    private Purchase buyPaid() {
        // Product a must be paid for and its details fetched before the flow starts. Without the
        // details, the flow launches nothing, as unpaidPurchaseFails shows.
        BillingStore.markPaid("a");
        billing.querySkuDetailsAsync("inapp", Arrays.asList("a"));
        billing.initiatePurchaseFlow("a", null);
        List<Purchase> purchases = lastList("purchasesComplete", 0);
        assertEquals(1, purchases.size());
        return purchases.get(0);
    }

    @Test
    public void productDetails() {
        billing.querySkuDetailsAsync("inapp", Arrays.asList("a", "b"));
        List<String> skus = new ArrayList<String>();
        for (Object details : lastList("receivedDataForProducts", 0)) {
            skus.add(((SkuDetails) details).getSku());
        }
        assertEquals(Arrays.asList("a", "b"), skus);

        // An empty SKU list still produces a receivedDataForProducts call, carrying an empty list.
        billing.querySkuDetailsAsync("inapp", Collections.<String>emptyList());
        assertEquals(Collections.emptyList(), lastList("receivedDataForProducts", 0));
    }

    @Test
    public void unpaidPurchaseFails() {
        billing.initiatePurchaseFlow("a", null);
        // Its details never came: nothing is launched.
        assertEquals(Arrays.asList("cacheClasses"), Engine.names());

        // Once the details are fetched but a is unpaid, the flow runs and fails, and
        // purchasesFailed gets 1 and null.
        billing.querySkuDetailsAsync("inapp", Arrays.asList("a"));
        billing.initiatePurchaseFlow("a", null);
        assertEquals(Arrays.asList(Arrays.asList(1, null)), Engine.calls("purchasesFailed"));
    }

    @Test
    public void paidPurchaseIsReportedAndOwned() throws Exception {
        Purchase purchase = buyPaid();
        assertEquals("a", productOf(purchase));
        // queryPurchases reports owned items through the same purchasesComplete name, so a second
        // call appears, carrying the token just bought.
        billing.queryPurchases();
        assertEquals(2, Engine.calls("purchasesComplete").size());
        assertEquals(purchase.getPurchaseToken(), ((Purchase) lastList("purchasesComplete", 0).get(0)).getPurchaseToken());
    }

    @Test
    public void consumeAndAcknowledge() {
        String token = buyPaid().getPurchaseToken();
        billing.acknowledgeAsync(token);
        assertTrue(BillingStore.isAcknowledged(token));

        // A second purchase of the same product gets its own token. Consuming that one leaves only
        // the acknowledged first purchase owned.
        String other = buyPaid().getPurchaseToken();
        billing.consumeAsync(other);
        billing.queryPurchases();
        List<Purchase> owned = lastList("purchasesComplete", 0);
        assertEquals(1, owned.size());
        assertEquals(token, owned.get(0).getPurchaseToken());

        // The repeat consumption is not sent again: the newest LDX log line starts with Skipping
        // consumption.
        billing.consumeAsync(other);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LDX");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("Skipping consumption"));
    }

    @Test
    public void requestWhileDisconnectedReconnects() {
        // Dropping the connections clears connected. The next query reconnects first, then still
        // delivers b's details.
        BillingStore.dropConnections();
        assertEquals(false, ReflectionHelpers.getField(billing, "connected"));
        billing.querySkuDetailsAsync("inapp", Arrays.asList("b"));
        assertEquals(true, ReflectionHelpers.getField(billing, "connected"));
        assertEquals("b", ((SkuDetails) lastList("receivedDataForProducts", 0).get(0)).getSku());
    }
}
