/*
 * Gives the acknowledge listener a SERVICE_TIMEOUT result; the client argument is not kept.
 */
package billing.client;

import app.pay.PurchaseAcknowledgeListener;

public class ListenerNotifier implements Runnable {
  public final AcknowledgePurchaseResponseListener listener;

  public ListenerNotifier(BillingClientImpl client, AcknowledgePurchaseResponseListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    AcknowledgePurchaseResponseListener listener = this.listener;
    ((PurchaseAcknowledgeListener) listener).onAcknowledgePurchaseResponse(BillingResults.SERVICE_TIMEOUT);
  }
}
