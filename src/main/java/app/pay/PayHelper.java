/*
 * Runs one VIP purchase session against BillingClientImpl. start() builds the client and binds. On
 * OK, onConnected asks for the product's details in the background and, on the same thread, checks
 * owned purchases, treating an owned VIP as a fresh success. Buy results come back through
 * onPurchasesUpdated, which acknowledges unacknowledged purchases and maps the response code to
 * one PayCallback method. callback must be set before start(), and release() may run only after
 * it, because both use their fields without a null check.
 */
package app.pay;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import app.core.pay.PayCallback;

import billing.client.AcknowledgePurchaseParams;
import billing.client.BillingCallback;
import billing.client.BillingClientImpl;
import billing.client.BillingResult;
import billing.client.BillingResults;
import billing.client.Purchase;
import billing.client.PurchasesUpdatedListener;
import billing.client.SkuDetails;
import billing.client.SkuDetailsResponseListener;

/**
 * Sells the one VIP product: loads its details, restores an owned purchase, runs the buy and
 * reports each outcome to the callback on the UI thread.
 */
public class PayHelper implements PurchasesUpdatedListener {
  public static final String VIP_PRODUCT_ID = "pool_vip";
  private static final String SKU_TYPE = "inapp";
  private static final String TAG = "PayHelper";

  public final Activity activity;
  public PayCallback callback;
  public BillingClientImpl client;

  public PayHelper(Activity activity) {
    this.activity = activity;
  }

  public static void log(PayHelper payHelper, String message) {
    // Prefixes the activity's class name, for example "MainActivity: billing service
    // disconnected", so log lines from different pay screens can be told apart.
    Log.d(TAG, payHelper.activity.getClass().getSimpleName() + ": " + message);
  }

  public void start() {
    client = new BillingClientImpl(activity, this);
    client.startConnection(new BillingCallback() {
      @Override
      public void onBillingResult(BillingResult billingResult) {
        // Any code other than OK, such as SERVICE_UNAVAILABLE when the bind fails, reaches the
        // screen as a network error.
        if (billingResult.getResponseCode() == BillingResults.OK.getResponseCode()) {
          onConnected();
        } else {
          log(PayHelper.this, "connection failed: " + billingResult.getDebugMessage());
          callback.onNetworkError();
        }
      }

      @Override
      public void onServiceDisconnected() {
        log(PayHelper.this, "billing service disconnected");
        callback.onNetworkError();
      }
    });
  }

  public void release() {
    client.endConnection();
  }

  public void purchase(SkuDetails skuDetails) {
    // Returns before the outcome is known. The result reaches onPurchasesUpdated through the
    // client's broadcast, even when no service is bound.
    client.launchBillingFlow(skuDetails);
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    int responseCode = billingResult.getResponseCode();
    log(this, "purchases updated: " + responseCode + " " + billingResult.getDebugMessage());
    // OK with a null or empty list is not a success. Code 0 matches neither the cancel code nor a
    // network code, so it ends in onPayFailed.
    if (responseCode == BillingResults.OK.getResponseCode() && purchases != null && !purchases.isEmpty()) {
      for (Purchase purchase : purchases) {
        // The acknowledge is started but not waited for. onPaySuccess follows at once, and
        // PurchaseAcknowledgeListener only logs how the acknowledge ended.
        if (!purchase.isAcknowledged()) {
          client.acknowledgePurchase(
              new AcknowledgePurchaseParams(purchase.getPurchaseToken()), new PurchaseAcknowledgeListener(this));
        }
      }
      callback.onPaySuccess();
    } else if (responseCode == BillingResults.USER_CANCELED.getResponseCode()) {
      callback.cancel();
    } else if (isNetworkError(responseCode)) {
      callback.onNetworkError();
    } else {
      callback.onPayFailed();
    }
  }

  private void onConnected() {
    // The details query runs on the client's executor, so this listener fires later, after the
    // owned-purchase check below has already finished.
    client.querySkuDetailsAsync(SKU_TYPE, Collections.singletonList(VIP_PRODUCT_ID), new SkuDetailsResponseListener() {
      @Override
      public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResults.OK.getResponseCode() && skuDetailsList != null && !skuDetailsList.isEmpty()) {
          callback.onSkusLoaded(skuDetailsList);
        } else if (isNetworkError(responseCode)) {
          callback.onNetworkError();
        } else {
          log(PayHelper.this, "product details not loaded: " + responseCode + " " + billingResult.getDebugMessage());
        }
      }
    });
    // Runs synchronously on this thread. A store error gives an empty list, so an unreachable
    // store simply leaves the user unpaid here.
    List<Purchase> owned = client.queryPurchases(SKU_TYPE);
    for (Purchase purchase : owned) {
      if (VIP_PRODUCT_ID.equals(purchase.getSku())) {
        // The whole owned list is passed on, so every unacknowledged purchase in it gets
        // acknowledged, not only the VIP one. The return prevents a second success call if the
        // product appears twice.
        onPurchasesUpdated(BillingResults.OK, owned);
        return;
      }
    }
  }

  private static boolean isNetworkError(int responseCode) {
    // Codes -3, -1 and 2. Any other code that is neither OK nor canceled counts as a payment
    // failure.
    return responseCode == BillingResults.SERVICE_UNAVAILABLE.getResponseCode()
        || responseCode == BillingResults.SERVICE_DISCONNECTED.getResponseCode()
        || responseCode == BillingResults.SERVICE_TIMEOUT.getResponseCode();
  }
}
