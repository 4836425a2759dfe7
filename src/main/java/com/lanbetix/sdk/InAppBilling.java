/*
 * Wraps the Play Billing client for a native host. Purchase, consume, purchase-query and
 * product-detail requests are each wrapped in a runnable and passed to executeServiceRequest. That
 * method runs the runnable at once when the service is connected, and otherwise starts a
 * connection or waits for one. The constructor builds the client on the UI thread and starts the
 * first connection, and requests that arrive before it connects wait in pendingTasks. Purchase
 * updates go to the native side first and then, when automatic verification is on, to a background
 * ReceiptVerifier that posts the receipts to a server and reports the valid and invalid ones back.
 * Each purchase update ends with purchasesEnd, called either directly or after verification.
 */
package com.lanbetix.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's purchase listener, so onPurchasesUpdated receives the results
 * of flows launched by startPurchase.
 */
public class InAppBilling implements PurchasesUpdatedListener {
  private static String TAG = "IAB";

  private Activity        activity         = null;
  private BillingClient   billingClient    = null;
  /**
   * True only after a setup finished with an OK code; cleared when the service reports a
   * disconnect, after which the next request starts a new connection.
   */
  private boolean         serviceConnected = false;
  /**
   * Set while a startConnection call waits for onBillingSetupFinished; while it is set, requests
   * that may not start the service are queued instead.
   */
  private boolean         setupInProgress  = false;
  /**
   * Once set by disconnect it is never cleared here, so later disconnect calls only log a warning.
   */
  private boolean         deinitialising   = false;

  /**
   * Callback from a disconnect that arrived before the client was built; the initial setup
   * runnable runs it.
   */
  private Runnable              pendingEndCallback   = null;
  /**
   * Holds purchase tokens that consumeAsync has already sent; entries are never removed in this
   * class, so each token is sent for consumption at most once per instance.
   */
  private HashSet<String>       pendingOrderIds      = null;
  /**
   * Requests queued while setup was pending; the initial setup runnable runs them in order and
   * then clears the list, but only if that setup connected.
   */
  private ArrayList<Runnable>   pendingTasks         = null;
  
  /**
   * Read from the native side in the constructor; when false, onPurchasesUpdated skips the receipt
   * server and calls purchasesEnd directly.
   */
  private boolean               autoReceiptVerification     = true;

  // Native bridge
  private static native String getIAPVerificationURL();
  private static native boolean getAutoReceiptVerification();

  // Callbacks
  private static native void purchasesUpdateClient(int result, List resultItems);
  /**
   * Reports a batch of purchases with the verifier's verdict: valid is true for accepted receipts,
   * fail is true when verification could not be done at all, and automatic is copied from the
   * request.
   */
  private static native void purchasesUpdateVerification(List resultItems, boolean valid, boolean fail, boolean automatic);
  /**
   * Receives the detail list from querySkuDetailsAsync exactly as the library returned it, without
   * filtering.
   */
  private static native void receivedDataForProducts(List products);

  /**
   * Called with the token and response code from each consume response, whether it succeeded or
   * failed.
   */
  private static native void purchaseConsumeResponse(String purchaseToken, int result);

  /**
   * Tells the native side that handling of a purchase update is finished.
   */
  private static native void purchasesEnd();
  
  /**
   * Stores the activity and reads the verification settings synchronously, but builds the client
   * and starts its connection later on the UI thread. billingClient may therefore still be null
   * after the constructor returns, and requests made in that window are queued by
   * startServiceConnection.
   */
  public InAppBilling(Activity hostActivity) {
    Logging.logDebugWithTag(TAG, "Creating Billing client...");
    activity = hostActivity;

    pendingTasks                = new ArrayList<Runnable>();
    pendingOrderIds             = new HashSet<String>();
    
    autoReceiptVerification     = getAutoReceiptVerification();
    
    Logging.logDebugWithTag(TAG, "Verification URL: "+ getIAPVerificationURL() + "verify_google" + " AutoReceiptsV:"+autoReceiptVerification );

    hostActivity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Logging.logDebugWithTag(TAG, "Running billing client builder...");
        try {
          // Registers this object as the purchase listener and enables pending purchases.
          billingClient = BillingClient.newBuilder(activity)
              .setListener(InAppBilling.this)
              .enablePendingPurchases()
              .build();          
        } catch (Exception ex) {
          Logging.logError(TAG, "Exception building billing client: " + ex.getMessage());
          // On failure billingClient stays null and no connection starts, so queued requests and a
          // deferred disconnect callback are not run.
          return;
        }

        Logging.logDebugWithTag(TAG, "Starting billing setup.");

        // True lets this first call start the connection directly; the runnable runs when setup
        // finishes, whether it succeeded or not.
        startServiceConnection(new Runnable() {
          @Override
          public void run() {
            setupInProgress = false;
            if (serviceConnected) {
              Logging.logDebugWithTag(TAG, "Service connection setup complete. Ready: " + billingClient.isReady());
            } else {
              Logging.logWarningWithTag(TAG, "Service connection setup failed. Ready: " + billingClient.isReady());
              Logging.logWarning("In-app billing service connection setup failed");
            }

            // If we were waiting to deinitialise, action it now.
            if (deinitialising) {
              // Ends the connection only if setup succeeded; the stored callback runs either way,
              // so a disconnect deferred during construction still completes.
              if (serviceConnected) {
                Logging.logDebugWithTag(TAG, "Ending connection due to pending request...");
                billingClient.endConnection();
              } else {
                Logging.logWarningWithTag(TAG, "Pending request to ending connection not required: service connection not successfully started");
              }

              if (pendingEndCallback != null) {
                pendingEndCallback.run();
              }
            } else {
              // Perform pending tasks
              // This means we have been waiting for the service connection to be established
              if (pendingTasks.size() > 0 && serviceConnected) {
                Logging.logDebugWithTag(TAG, "Executing tasks now service connection has been established...");
                // Runs on the UI thread in queue order; each task calls the now-connected client
                // directly.
                for (int i = 0; i < pendingTasks.size(); i++) {
                  pendingTasks.get(i).run();
                }
                pendingTasks.clear();
              }
            }
          }
        }, "Initialisation", true);
      }
    });
  }

  /**
   * Every request in this class goes through this method. Example: a consume call made right after
   * construction finds serviceConnected false and billingClient null, so the request is queued. A
   * call made after a dropped connection finds serviceConnected false with the client already
   * built, so a new connection starts and the request runs from its setup callback.
   */
  private void executeServiceRequest(Runnable runnable, String taskName, boolean startServiceIfPending) {
    if (serviceConnected) {
      // Service is connected, so do the task
      Logging.logDebugWithTag(TAG, "Executing service request " + taskName + "...");
      runnable.run();
    } else {
      // The service is either connecting or hasn't yet been started.
      Logging.logDebugWithTag(TAG, "Starting service connection and deferring service request: " + taskName + "...");
      startServiceConnection(runnable,taskName,startServiceIfPending);
    }
  }

  /**
   * Starts a purchase without consuming any tokens first.
   */
  public void initiatePurchaseFlow(String sku, String oldSku) {
    startPurchase(sku,null,oldSku);
  }


  /**
   * Also reached from queryPurchases with purchases the user already owns. The native side always
   * gets the raw code and list first. Verification runs only for an OK result with at least one
   * purchase while automatic verification is on, so cancellations, errors and empty lists go
   * straight to purchasesEnd.
   */
  @Override
  public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    Logging.logDebugWithTag(TAG, "onPurchasesUpdated: " + result.toString());
    purchasesUpdateClient(result.getResponseCode(), purchases);

    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0
        && autoReceiptVerification) {
      // The verifier ends with purchasesEnd.
      ReceiptVerifier receiptVerifier = new ReceiptVerifier();
      // True marks the request as automatic; the verifier's onPostExecute runs on the UI thread
      // and ends with purchasesEnd.
      receiptVerifier.execute(new VerificationRequest(purchases, true));
    } else {
      purchasesEnd();
    }
  }


  
      
  /**
   * Only the first call has any effect. If the client is built, ending is posted to the UI thread
   * and the callback runs after it; otherwise the callback is stored for the setup runnable. On
   * repeat calls the callback is not run.
   */
  public void disconnect(Runnable callback) {
    if (!deinitialising) {
      deinitialising = true;
      if (billingClient != null) {
        Logging.logDebugWithTag(TAG, "Defering ending billing client connection");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (serviceConnected) {
              Logging.logDebugWithTag(TAG, "Ending Billing Client connection...");
              billingClient.endConnection();
            } else {
              Logging.logWarningWithTag(TAG, "Service not connected, no need to end connection");
            }

            callback.run();
          }
        });
      } else {
        // The service hasn't yet been initialised. Defer the end process until the
        // service is initialised.
        Logging.logDebugWithTag(TAG, "Billing Client connection ending pending complete setup");
        pendingEndCallback = callback;
      }
    } else {
      Logging.logWarningWithTag(TAG, "Can't disconnect as already deinitialising!");
    }
  }

  /**
   * While a setup is in progress or the client is not built yet, a request that may not start the
   * service waits in pendingTasks for the setup runnable. Otherwise the connection starts, and
   * executeOnSuccess runs once it is set up, whatever the outcome: it reads serviceConnected.
   */
  public void startServiceConnection(final Runnable executeOnSuccess, final String taskName, final boolean startServiceIfPending) {
    // Example: with setupInProgress true and startServiceIfPending false, the request is only
    // queued and no second startConnection is made.
    if (!startServiceIfPending && (setupInProgress || billingClient == null)) {
      Logging.logDebugWithTag(TAG, "Setup pending, queueing service request: " + taskName);
      pendingTasks.add(executeOnSuccess);
      return;
    }

    // Set before startConnection so that requests arriving during setup are queued rather than
    // starting another connection.
    setupInProgress = true;
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        Logging.logDebugWithTag(TAG, "Setup finished for " + taskName + ": " + billingResult.toString());
        // Only an OK code counts as connected; any other code leaves serviceConnected false.
        serviceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        setupInProgress = false;
        executeOnSuccess.run();
      }

      @Override
      public void onBillingServiceDisconnected() {
        Logging.logDebugWithTag(TAG, "Billing service disconnected");
        // Only clears the flag and attempts no reconnection; the next request through
        // executeServiceRequest starts one.
        serviceConnected = false;
      }
    });
  }

  /**
   * A token already waiting for its consumption is skipped.
   */
  public void consumeAsync(final String purchaseToken) {
    // A token is recorded before its request is sent and is never removed, so a second call with
    // the same token is skipped whatever the first outcome was.
    if (pendingOrderIds.contains(purchaseToken)) {
      Logging.logWarningWithTag(TAG, "Skipping consumption of purchase token as already in consumption queue: " + purchaseToken);
      return;
    }
    pendingOrderIds.add(purchaseToken);

    Runnable consumeRequest = new Runnable() {
      @Override
      public void run() {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
          @Override
          public void onConsumeResponse(BillingResult result, String token) {
            Logging.logDebugWithTag(TAG, "onConsumeResponse: " + token + " res: " + result.toString());
            // The response code is passed to the native side unchanged, failures included.
            purchaseConsumeResponse(token, result.getResponseCode());
          }
        });
      }
    };
    executeServiceRequest(consumeRequest, "ConsumeRequest", false);
  }

  /**
   * Queries only in-app purchases. A successful, non-empty result is fed into onPurchasesUpdated,
   * so owned purchases are reported and verified like new ones. An empty or failed result produces
   * no native callback at all, not even purchasesEnd.
   */
  public void queryPurchases() {
    Runnable queryPurchasesRequest = new Runnable() {
          @Override
          public void run() {            
            long time = System.currentTimeMillis();

            QueryPurchasesParams.Builder queryPurchasesParams = QueryPurchasesParams.newBuilder();
            queryPurchasesParams.setProductType(BillingClient.SkuType.INAPP); // only query for managed items
            QueryPurchasesParams allPurchasesParams = queryPurchasesParams.build();
            billingClient.queryPurchasesAsync(allPurchasesParams, new PurchasesResponseListener(){
              @Override
              public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList){
                Logging.logVerbose("Received Purchases Response "+ result.toString());
              if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("LDX","Skipped subscription purchases query since they are not supported");
              } else {
                Logging.logError(TAG, "queryPurchases got an error response code: " + result.getResponseCode());
              }
              // A non-OK code returns here without any native callback.
              if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK)
              {
                Logging.logWarningWithTag(TAG,"Billing client was null or result code ("+result.getResponseCode()+") was bad - quitting");
                return;
              }else{
                Log.d("LDX","Query IAP inventory was successful. Purchase Result size: "+purchasesList.size());   

                int numPurchases = purchasesList.size();
                if (numPurchases > 0) {
                  onPurchasesUpdated(result, purchasesList);
                }

                  }
                }
              });
          }
        };
        
    // Wait for the service to be connected before querying the purchased item list.
    executeServiceRequest(queryPurchasesRequest,"QueryPurchasesRequest",false);
  }

  /**
   * Builds a Purchase from the raw receipt JSON and signature and sends it through the same
   * verifier as automatic updates, marked automatic. If the Purchase constructor rejects the JSON,
   * purchasesEnd is still called, as it would be at the end of verification.
   */
  private static void verifyNonManagedPurchase(final String receipt, final String signature) {
    ArrayList<Purchase> purchases = null;
    try {
      purchases = new ArrayList<Purchase>();
      purchases.add(new Purchase(receipt, signature));

      VerificationRequest request = new VerificationRequest(purchases,true);
      ReceiptVerifier receiptVerifier = new ReceiptVerifier();
      receiptVerifier.execute(request);
    } catch (JSONException ex) {
      Logging.logError(TAG, "Bad receipt data for Verification: " + ex.getMessage());
      purchasesEnd();
    }
  }

  /**
   * Each token to consume is sent through consumeAsync, so duplicates are skipped. The detail
   * query and the billing flow do not wait for the consume responses.
   */
  public void startPurchase(final String productId, final ArrayList<String> purchaseTokensToConsume, final String oldSku) {

        Runnable purchaseRequest = new Runnable() {
          @Override
          public void run() {                                    
            if (purchaseTokensToConsume != null) {
              for (int i = 0; i < purchaseTokensToConsume.size(); i++) {
                consumeAsync(purchaseTokensToConsume.get(i));
              }
            }

            // The flow needs the product's details, so they are asked for first.
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
              @Override
              public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // Launches the flow for the first detail whose SKU equals productId. If none
                // matches or the list is null, only an error is logged and no purchase update
                // follows.
                for (int i = 0; skuDetailsList != null && i < skuDetailsList.size(); i++) {
                  if (skuDetailsList.get(i).getSku().equals(productId)) {
                    Logging.logDebugWithTag(TAG, "Launching billing flow: " + productId + " Replace old SKU: " + oldSku);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(i)).build();
                    billingClient.launchBillingFlow(activity, flowParams);
                    return;
                  }
                }
                Logging.logError(TAG, "Failed to find SKU ID: " + productId + " " + result.toString());
              }
            });
          }
        };
    // Wait for the service to be connected before starting the purchase.
    executeServiceRequest(purchaseRequest,"PurchaseRequest",false);
  }

  /**
   * type is passed straight to the query as the product type, such as one of the
   * BillingClient.SkuType strings.
   */
  public void querySkuDetailsAsync(final String type, final List<String> idList) {

    Logging.logDebugWithTag(TAG, "Fetching sku details for " + type + " products:");

    for (int i=0;i<idList.size();i++) {
      Logging.logDebugWithTag(TAG, i+": "+idList.get(i));
    }

    Runnable skuDetailsRequest = new Runnable() {
      @Override
      public void run() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(idList).setType(type);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
          @Override
          public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            Logging.logVerbose("Received SKU details response " + result.toString());
            // The whole list goes to the native side whatever the response code.
            receivedDataForProducts(skuDetailsList);
          }
        });
      }
    };
    // Wait for the service to be connected before asking for the details.
    executeServiceRequest(skuDetailsRequest, "SkuDetailsRequest", false);
  }

  /**
   * Pairs a purchase list with the automatic flag, which is carried through to every verification
   * callback for that batch.
   */
  private static class VerificationRequest {
    List<Purchase> purchases;
    boolean automatic;

    VerificationRequest(List<Purchase> purchaseList, boolean isAutomatic) {
      purchases = purchaseList;
      automatic = isAutomatic;
    }
  }

  /**
   * Holds the server's verdicts, keyed by order id.
   */
  private static class VerificationResult {
    HashMap<String,Boolean> validityByOrderId;

    VerificationResult(HashMap<String,Boolean> validity) {
      validityByOrderId = validity;
    }
  }

  /**
   * doInBackground does the HTTP work off the UI thread and stores the purchases, the automatic
   * flag and any exception in fields. onPostExecute reads those fields on the UI thread and splits
   * the purchases into valid and invalid batches. An instance handles one request, since an
   * AsyncTask can be executed only once.
   */
  private static class ReceiptVerifier extends AsyncTask<VerificationRequest, Void, VerificationResult> {
    private Exception     error      = null;
    private List<Purchase> purchases = null;
    private boolean automatic        = false;    

    /**
     * Reads the error body, if there is one, only to log it together with the response message; an
     * IO failure while reading it is logged and swallowed.
     */
    protected void logErrorStream(HttpURLConnection con) {
      if (con != null) {
        try {
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          if (con.getErrorStream() != null) {
            while (true) {
              int l = con.getErrorStream().read(buffer);
              if (l == -1) { break; }
              output.write(buffer, 0, l);
            }
          }

          Logging.logError(TAG, "Response:" + con.getResponseMessage() + " Error output:" + output.toString());
        } catch(IOException ex) {
          Logging.logError(TAG, "Failed to read error response!");
        }
      }
    }

    @Override
    protected VerificationResult doInBackground(VerificationRequest... params) {
      VerificationResult     result    = null;
      HttpURLConnection      con       = null;

      VerificationRequest request = params[0];

      purchases = request.purchases;
      automatic = request.automatic;
      
      String proj = Core.s_sdkInstance.getProjectID();
      String bundleID = Core.s_sdkInstance.packageName;

      // A null purchase list, a missing project ID or a missing package name returns null without
      // setting error, so onPostExecute reports the incomplete-input case.
      if (purchases == null) {            
        return result;
      }
      else if (proj == null || proj.length() == 0) {
        Logging.logError(TAG, "No Project ID available to verify purchase");
        return null;
      }
      else if (bundleID == null || bundleID.length() == 0) {
        Logging.logError(TAG, "No Package name available to verify purchase");
        return null;
      }

      // Builds a form body: receipts is a JSON array of objects with id, receipt and signature,
      // followed by projectID and bundleID. Example for two purchases:
      // receipts=[{…},{…}]&projectID=…&bundleID=….
      String query = new String("receipts=[");
      for (int i=0; i<purchases.size(); i++) {
        query += "{\"id\":\"" + purchases.get(i).getOrderId() + "\",";
        // Quotes inside the receipt JSON are backslash-escaped so that the receipt can sit inside
        // a JSON string.
        query += "\"receipt\":\"" + purchases.get(i).getOriginalJson().replaceAll("\"", "\\\\\"") + "\",";
        // Plus signs in the base64 signature are percent-encoded, because form decoding reads a
        // bare plus as a space.
        query += "\"signature\":\"" + purchases.get(i).getSignature().replaceAll("\\+", "%2B") + "\"}";
        if (i < purchases.size()-1) {
          query += ",";
        }
      }
      query += "]";
      query += "&projectID="+proj+"";
      query += "&bundleID="+bundleID+"";

      Logging.logDebugWithTag(TAG, "IAP Verification POST body: " + query);

      try {
        // The endpoint is the native base URL with verify_google appended, the same URL the
        // constructor logs.
        URL url = new URL(getIAPVerificationURL()+"verify_google");
        con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("charset", "utf-8");
        con.setRequestProperty("Content-Length", Integer.toString(query.length()));

        OutputStream stream = con.getOutputStream();
        stream.write(query.getBytes("UTF8"));

        InputStream inputStream = new BufferedInputStream(con.getInputStream());
        ByteArrayOutputStream bufferrr = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
          int readLen = inputStream.read(buffer);
          if (readLen == -1) { break; }
          bufferrr.write(buffer, 0, readLen);
        }

        Logging.logDebugWithTag(TAG, "Verify purchase response: " + bufferrr.toString("UTF-8"));

        // Fill up a hashmap with the validation results.
        HashMap<String,Boolean> map = new HashMap<String,Boolean>();
        // The response must be a JSON array of objects with id and valid. A missing key or any
        // other shape throws JSONException, which is handled like a network failure.
        JSONArray respList = new JSONArray(bufferrr.toString("UTF-8"));
        for (int i=0; i<respList.length(); i++) {
          JSONObject o = respList.getJSONObject(i);
          map.put(o.getString("id"),o.getBoolean("valid"));
        }
        result = new VerificationResult(map);
      } catch (IOException ex) {
        Logging.logError(TAG, "IOException:"+ex.toString());
        error = ex;
        logErrorStream(con);
      } catch (JSONException ex) {
        Logging.logError(TAG, "JSONException:"+ex.toString());
        error = ex;
        logErrorStream(con);
      } finally {
        if (con != null) {
          con.disconnect();
        }
      }

      return result;
    }

    @Override
    protected void onPostExecute(VerificationResult result) {

      // An error outweighs any partial result, and the whole batch is reported as failed with fail
      // set to true.
      if (error != null) {
        // There was an error with the verification.
        // Report this as a verification fail.
        Logging.logWarningWithTag(TAG, "Failed to validate purchases due to exception!");
        purchasesUpdateVerification(purchases, false, true, automatic);
      } else {
        // Successful HTTP call (invalid receipts are *NOT* an HTTP error)
        // Check that the valid responses look correct
        if (result != null && result.validityByOrderId != null) {
          ArrayList<Purchase> goodPurchases = new ArrayList<Purchase>();
          ArrayList<Purchase> badPurchases = new ArrayList<Purchase>();
          String orderId;
          Boolean valid;

          // Resolve verification results with the listed receipts
          Logging.logDebugWithTag(TAG, "Validated purchases...");
          for (int i=0; i < purchases.size(); i++) {
            orderId = purchases.get(i).getOrderId();
            // Purchases the server left out are only logged and appear in neither batch.
            if (result.validityByOrderId.containsKey(orderId)) {
              valid = result.validityByOrderId.get(orderId);
              if (valid) {
                goodPurchases.add(purchases.get(i));
              } else {
                badPurchases.add(purchases.get(i));
              }
            } else {
              Logging.logWarningWithTag(TAG, "Validated result did not contain a result for order: " + orderId + "!");
            }
          }

          if (goodPurchases.size() > 0) {
            purchasesUpdateVerification(goodPurchases,true,false,automatic);
          }
          if (badPurchases.size() > 0) {
            purchasesUpdateVerification(badPurchases,false,false,automatic);
          }
        } else {
          // Incomplete input was supplied for verification.
          Logging.logWarningWithTag(TAG, "Failed to validate purchases due to incomplete input!");
          // Reached when doInBackground returned null without an exception, for example when the
          // project ID or package name was missing.
          purchasesUpdateVerification(purchases,false,true,automatic);
        }
      }

      // Dealt with verification. Let the native side finish the transaction now.
      purchasesEnd();
    }
  }
}
