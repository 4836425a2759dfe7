/*
 * Robolectric tests that drive InAppBilling from a separate thread, the way the engine calls it,
 * and check what reaches the engine through the callbacks that Engine records. Each test starts
 * from a new host process, with product "a" in the BillingStore, a started activity, and a local
 * HttpServer that answers receipt verification on /verify_google; Engine.iapVerificationUrl points
 * at that server. Core and billing are initialised on an engine thread through onEngineThread,
 * which keeps the main looper running so that work the SDK posts there still happens. The fields
 * status and verdict choose the verifier's reply, and lastBody keeps what it was last sent.
 */
package com.lanbetix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bellarex.app.LDXNativeActivity;
import com.sun.net.httpserver.HttpServer;

import host.Engine;
import host.HostStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** com.lanbetix.sdk billing, called from the engine's thread, with receipt verification. */
@RunWith(RobolectricTestRunner.class)
public class SdkBillingTest {

    private LDXNativeActivity activity;
    private HttpServer server;
    /**
     * HTTP status the verifier sends back; it is sent even when it is 500, along with a normal
     * reply body.
     */
    private volatile int status = 200;
    /**
     * Spliced into the reply as the "valid" value, so "true" or "false"; the word "no json" makes
     * the reply a bare {} instead.
     */
    private volatile String verdict = "true";
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile like the
     * two fields above.
     */
    private volatile String lastBody;

    @Before
    public void start() throws Exception {
        HostStart.newProcess();
        BillingStore.addProduct("a", "inapp");
        activity = HostStart.start();
        // Port 0 lets the system pick a free port, which is read back below to build the
        // verification URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler is registered only for /verify_google under the base URL, so lastBody is set
        // only when receipts are posted to that path.
        server.createContext("/verify_google", exchange -> {
            // The form body is URL-decoded so that the tests can match the plain receipts text,
            // such as receipts=[{"id":"GPA....
            lastBody = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            // Takes the first receipt id from the body so the reply names the same receipt; when
            // no id is found, the reply carries an empty one.
            Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(lastBody);
            // Example: with the id GPA.0000-1 and verdict "true", the reply is
            // [{"id":"GPA.0000-1","valid":true}].
            byte[] reply = (verdict.equals("no json") ? "{}"
                    : "[{\"id\":\"" + (id.find() ? id.group(1) : "") + "\",\"valid\":" + verdict + "}]").getBytes();
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        Engine.iapVerificationUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        onEngineThread(() -> {
            Core.init(activity);
            Core.s_sdkInstance.initInAppBilling(activity);
        });
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the calls on a thread of the engine's, while the main looper goes on. */
    private static void onEngineThread(Runnable calls) throws InterruptedException {
        // The worker runs the calls while this thread runs the main looper; both are needed
        // because the SDK posts part of its work to the main looper.
        Thread thread = new Thread(calls);
        thread.start();
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper();
            // Polls every 10 ms, so main-looper work posted by the worker runs while the worker is
            // still alive.
            thread.join(10);
        }
        // One more pass runs anything the worker posted just before it ended.
        ShadowLooper.idleMainLooper();
    }

    private static InAppBilling billing() {
        // Read again on every call because deinit and init replace the instance.
        return Core.s_sdkInstance.m_inAppBilling;
    }

    @Test
    public void setupRunsWaitingRequestsAfterIt() throws Exception {
        // Starts over from a new process, with "a" stocked again as in start, so this test can run
        // the init itself on a plain thread without the looper running.
        HostStart.newProcess();
        BillingStore.addProduct("a", "inapp");
        Thread engine = new Thread(() -> {
            Core.init(activity);
            Core.s_sdkInstance.initInAppBilling(activity);
            billing().querySkuDetailsAsync("inapp", Arrays.asList("a"));
        });
        engine.start();
        // Joins without idling the main looper, so nothing the SDK posted there has run yet.
        engine.join();
        // No product data yet: the query issued right after init waits for a setup that has not
        // finished.
        assertEquals(Collections.emptyList(), Engine.calls("receivedDataForProducts"));
        // Running the main looper finishes setup, which then runs the waiting query.
        ShadowLooper.idleMainLooper();
        assertTrue((Boolean) ReflectionHelpers.getField(billing(), "serviceConnected"));
        List<?> details = (List<?>) Engine.calls("receivedDataForProducts").get(0).get(0);
        assertEquals("a", ((SkuDetails) details.get(0)).getSku());
    }

    @Test
    public void unpaidPurchaseEnds() throws Exception {
        // "a" was never marked paid, so the store buys nothing and the stub billing client reports
        // USER_CANCELED (1) with no purchases.
        onEngineThread(() -> billing().initiatePurchaseFlow("a", null));
        assertEquals(Arrays.asList(1, null), Engine.calls("purchasesUpdateClient").get(0));
        // After the first recorded call, the update is followed at once by the end, with no
        // verification call for an unpaid purchase.
        assertEquals(Arrays.asList("purchasesUpdateClient", "purchasesEnd"), Engine.names().subList(1, 3));
    }

    /**
     * count is how many purchases the test has made, this one included; it is handed to
     * Engine.await for each of the three callbacks.
     */
    private List<Object> buyPaidAndVerify(int count) throws Exception {
        onEngineThread(() -> billing().initiatePurchaseFlow("a", null));
        List<Object> update = Engine.await("purchasesUpdateClient", count);
        assertEquals(0, update.get(0));
        List<Object> verification = Engine.await("purchasesUpdateVerification", count);
        // The verification callback gets the same purchases list that the update callback
        // received.
        assertEquals(update.get(1), verification.get(0));
        Engine.await("purchasesEnd", count);
        // Returns the three flags after that list: a valid reply gives [true, false, true], an
        // invalid one gives [false, false, true], and {} or HTTP 500 gives [false, true, true].
        return verification.subList(1, 4);
    }

    @Test
    public void paidPurchaseIsVerified() throws Exception {
        BillingStore.markPaid("a");
        assertEquals(Arrays.asList(true, false, true), buyPaidAndVerify(1));
        // The receipt id is the order id that BillingStore gives out, which begins with "GPA.".
        assertTrue(lastBody.startsWith("receipts=[{\"id\":\"GPA."));
        // The project id and the package name are sent as the last form fields.
        assertTrue(lastBody.endsWith("&projectID=ldx-project&bundleID=" + activity.getPackageName()));

        verdict = "false";
        assertEquals(Arrays.asList(false, false, true), buyPaidAndVerify(2));
        verdict = "no json";
        assertEquals(Arrays.asList(false, true, true), buyPaidAndVerify(3));
        verdict = "true";
        // A well-formed "valid" body still fails under status 500, so the status is checked and
        // not only the body.
        status = 500;
        assertEquals(Arrays.asList(false, true, true), buyPaidAndVerify(4));
    }

    @Test
    public void consume() throws Exception {
        BillingStore.markPaid("a");
        buyPaidAndVerify(1);
        // The purchase token is taken from the purchase list of the first update callback.
        String token = ((Purchase) ((List<?>) Engine.calls("purchasesUpdateClient").get(0).get(1)).get(0)).getPurchaseToken();
        onEngineThread(() -> {
            billing().consumeAsync(token);
            // A token that the store never issued is answered with ITEM_NOT_OWNED (8).
            billing().consumeAsync("not owned");
        });
        // Both responses arrive in call order, each with its token and its code.
        assertEquals(Arrays.asList(Arrays.asList(token, 0), Arrays.asList("not owned", BillingClient.BillingResponseCode.ITEM_NOT_OWNED)),
                Engine.calls("purchaseConsumeResponse"));
    }

    @Test
    public void deinitThenInitMakesANewBilling() throws Exception {
        InAppBilling first = billing();
        // Keeps the old client so that the test can check deinit ended its connection.
        BillingClient client = ReflectionHelpers.getField(first, "billingClient");
        onEngineThread(() -> {
            Core.s_sdkInstance.deinitInAppBilling();
            Core.s_sdkInstance.initInAppBilling(activity);
        });
        assertFalse(client.isReady());
        // After the re-init, no old billing instance is left in expiredInAppBilling.
        assertEquals(0, Core.s_sdkInstance.expiredInAppBilling.size());
        assertNotSame(first, billing());
        assertTrue((Boolean) ReflectionHelpers.getField(billing(), "serviceConnected"));
    }
}
