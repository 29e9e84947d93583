/*
 * Runs after a successful acknowledge call: it builds a BillingResult from the code and message,
 * then writes a confirmation log line through the listener's PayHelper.
 */
package billing.client;

import app.pay.PayHelper;
import app.pay.PurchaseAcknowledgeListener;

public class AcknowledgeSuccessRunnable implements Runnable {
  public final AcknowledgeCallable owner;
  public final int responseCode;
  public final String message;

  public AcknowledgeSuccessRunnable(
          AcknowledgeCallable owner, int responseCode, String message) {
    this.owner = owner;
    this.responseCode = responseCode;
    this.message = message;
  }

  @Override
  public void run() {
    AcknowledgePurchaseResponseListener listener = owner.listener;
    BillingResult.Builder builder = BillingResult.newBuilder();
    builder.responseCode = responseCode;
    builder.debugMessage = message;
    builder.build();
    // Requires the listener to be a PurchaseAcknowledgeListener, whose payHelper receives the log
    // line.
    PayHelper.log(((PurchaseAcknowledgeListener) listener).payHelper, "WOO! purchase confirmed and send to GP!");
  }
}
