/*
 * Sends an acknowledge-purchase request to the billing service and reports the outcome through the
 * client's postToUiThread. call passes API version 9, the package name, the purchase token, and
 * extra params built from the request and the client's version name. If the call throws, an
 * AcknowledgeErrorRunnable is posted; otherwise the response code and debug message read from the
 * bundle are posted in an AcknowledgeSuccessRunnable. It returns null in both cases.
 */
package billing.client;

import android.os.Bundle;

import java.util.concurrent.Callable;

import billing.util.BillingHelper;

public class AcknowledgeCallable implements Callable {
  public final BillingClientImpl client;
  public final AcknowledgePurchaseParams request;
  public final AcknowledgePurchaseResponseListener listener;

  public AcknowledgeCallable(
          BillingClientImpl client, AcknowledgePurchaseParams request, AcknowledgePurchaseResponseListener listener) {
    this.client = client;
    this.request = request;
    this.listener = listener;
  }

  @Override
  public Object call() throws Exception {
    Bundle bundle;
    try {
      bundle =
          this.client.service.acknowledgePurchaseExtraParams(
              9,
              this.client.applicationContext.getPackageName(),
              request.getPurchaseToken(),
              BillingHelper.constructExtraParamsForAcknowledgePurchase(this.request, this.client.versionName));
    } catch (Exception ex) {
      this.client.postToUiThread(
          new AcknowledgeErrorRunnable(this, ex));
      // Returning here means the unassigned bundle is never read.
      return null;

    }

    int responseCode = BillingHelper.getResponseCodeFromBundle(bundle, "BillingClient");
    String debugMessage = BillingHelper.getDebugMessageFromBundle(bundle, "BillingClient");
    this.client.postToUiThread(
        new AcknowledgeSuccessRunnable(this, responseCode, debugMessage));
    return null;
  }
}
