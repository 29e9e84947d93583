/*
 * Reports a failed acknowledge call: it logs the exception and gives the listener
 * SERVICE_DISCONNECTED, whatever kind of exception it was.
 */
package billing.client;

import app.pay.PurchaseAcknowledgeListener;

import billing.util.BillingHelper;

public class AcknowledgeErrorRunnable implements Runnable {
  public final AcknowledgeCallable owner;
  public final Exception exception;

  public AcknowledgeErrorRunnable(
          AcknowledgeCallable owner, Exception exception) {
    this.owner = owner;
    this.exception = exception;
  }

  @Override
  public void run() {
    BillingHelper.logWarn(
        "BillingClient",
        new StringBuilder("Error acknowledge purchase; ex: ").append(exception).toString());
    ((PurchaseAcknowledgeListener) owner.listener).onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
  }
}
